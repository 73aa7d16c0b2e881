/*
 * Edits one note whose text comes either from the "ifbroswerpad" preferences (key "content" plus
 * the stored Size) or from a file whose path is read from the "RECENTLIST" preferences. On the
 * first onResume the text is loaded on a background thread; the editor is then cleared with
 * suppressChange set, so the text watcher posts NoteRefreshTask, and bindViews runs 100 ms later.
 * Saving, pasting, exporting and finding run on worker threads and post their results back through
 * a main-looper Handler, with the shared busy flag keeping them apart. The editor text is compared
 * with savedText to decide whether the save warning appears, and saveMode records whether it was
 * raised by leaving (1) or by opening the preferences note (2).
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.listeners.FindNextClick;
import app.listeners.SearchClickListener;
import app.listeners.RecentListCleaner;
import app.listeners.NoteRefreshTask;
import app.listeners.HighlightSearchRunnable;
import app.listeners.SearchClearTouchListener;
import app.listeners.ClearTextTouchListener3;
import app.listeners.NoteSearchWatcher;
import app.listeners.ReplaceTextWatcher;
import app.listeners.MynoteActionListener;
import app.listeners.StartLoadClick;
import app.listeners.ReplaceAllClickListener;
import app.listeners.NoteClickListener;
import app.listeners.NoteSearchTask;
import app.listeners.HideOnTouchListener;
import app.listeners.NoteTouchListener;
import app.listeners.NoteClickListener2;
import app.listeners.NoteClickListener3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The fields are public because SaveLoadTask and PostSaveUpdate read and write them directly, and
 * every listener and task object is handed this activity.
 */
public class mynote extends AppCompatActivity {
    // Layout views
    public ProgressBar progressBar;
    public EditText editor;
    public LinearLayout searchButtonsLayout;
    public LinearLayout saveWarnLayout;
    public TextView statusView;

    public Menu optionsMenu;
    public MenuItem searchItem;
    public MenuItem pasteItem;
    public MenuItem saveItem;
    public MenuItem openItem;

    public SearchView searchView;

    public Spinner sizeSpinner = null;
    public ArrayAdapter sizeAdapter;
    /**
     * Index into the font size spinner; the size in sp is 8 + 2 × index, so the default 4 gives
     * 16. It is stored under "ifposition".
     */
    public int fontPosition = 4;

    /**
     * Snapshot of the editor text, taken before saving, searching, pasting, exporting and closing
     * the replace panel; SaveLoadTask writes this value, not the live editor.
     */
    public String currentText = "";
    /**
     * Text last loaded or saved; whenever the editor differs from it, back and open show the save
     * warning instead of going on.
     */
    public String savedText = "";
    /**
     * Clipboard text, trimmed; it stays "" when the clipboard has no text.
     */
    public String clipboardText = "";

    /**
     * Selection end of the editor; for a preferences note it is stored under "CurrentPosition".
     */
    public int cursorPosition = 0;
    /**
     * Read from "Istatus" in "RECENTLIST", with -1 when absent; values 3 and 4 make the open item
     * visible.
     */
    public int browserStatus = -1;

    /**
     * Empty means the note lives in preferences; otherwise SaveLoadTask overwrites this file when
     * usingPrefs is false.
     */
    public String filePath = "";
    /**
     * True when the note's text is stored in the "ifbroswerpad" preferences; SaveLoadTask then
     * commits the text there instead of writing filePath.
     */
    public boolean usingPrefs = true;

    // App states
    public boolean firstResume = true;
    /**
     * Set by whichever background job runs and cleared by its main-thread follow-up; SaveLoadTask,
     * the paste task, export and startFind do their work only while it is false.
     */
    public boolean busy = false;
    /**
     * One-shot flag: the next afterTextChanged clears it and posts NoteRefreshTask instead of
     * updating the status line. It starts true so the first programmatic setText("") triggers the
     * refresh.
     */
    public boolean suppressChange = true;
    /**
     * Set when a query is submitted so a second submit is ignored; this class clears it only when
     * the text is empty or reading it fails.
     */
    public boolean searchInProgress = false;
    /**
     * True while the toolbar search is expanded; handleBack then collapses the search instead of
     * leaving.
     */
    public boolean searchOpen = false;
    /**
     * Which SaveLoadTask mode the visible save warning stands for: 1 is set by handleBack, 2 by
     * the open item.
     */
    public int saveMode = 0;

    /**
     * Tracks whether the soft keyboard is taken as hidden; hideKeyboard and closing the search set
     * it true, opening or typing in the search sets it false.
     */
    public boolean keyboardShown = true;
    /**
     * Always stored lowercased, so matching is case-insensitive as long as the searched text is
     * lowercased too.
     */
    public String searchQuery = "";
    public int matchIndex = 0;
    /**
     * Match offsets of the last search; cleared on each new submit and when back raises the save
     * warning, with matchIndex reset to 0.
     */
    public final ArrayList<Integer> matchPositions = new ArrayList<>();

    /**
     * Cursor and replaceIndex are reset to this each time the replace panel opens.
     */
    public static final int INITIAL_POSITION = 0;

    /**
     * Views of the font and replace panels stay null until their menu item is first chosen, when
     * they are looked up once.
     */
    public RelativeLayout fontLayout = null;
    public LinearLayout replaceLayout = null;
    public Layout textLayout;
    public EditText replaceEdit;
    public EditText findEdit;
    public Button replaceButton;
    public Button replaceAllButton;
    public Button findNextButton;
    public ScrollView scrollView;

    public String placeholderText = "";
    public boolean unusedToggle = false;
    public int replaceIndex = 0;
    public int unusedIndexA = 0;
    public int unusedIndexB = 0;
    public boolean unusedFlagB = false;
    public String unusedTextB = "";

    public SpannableString spannable;
    public int tempIndex = 0;
    public int tempCount = 0;
    public boolean pendingFlag = false;
    public String pendingText = "";

    /**
     * Replaced on each paste; the worker thread fills it and the main-thread runnable reads it, so
     * an empty builder means the paste did nothing.
     */
    public StringBuilder textBuilder = new StringBuilder();

    public static final int DEFAULT_INDEX = 0;

    // Search (HighlightSearchRunnable): the note text with every match highlighted.
    public SpannableString highlightedText;

    // Replace panel (FindReplaceTask, NoteSearchWatcher): the last match found by a replace step,
    // the text after it (lowercased) and whether the step replaced the match before it.
    public int matchStart = 0;
    public int matchEnd = 0;
    public String textAfterCursor = "";
    public boolean textReplaced = false;

    // Find next in the replace panel (NoteSearchTask): the text and cursor it searched, the text
    // after the cursor (lowercased), the match found there (retryA to retryB), and whether the
    // query is only found before the cursor.
    public String tempText = "";
    public int floatEnd = 0;
    public String tempLowClean = "";
    public int retryA = 0;
    public int retryB = 0;
    public boolean backHightMovedFlag = false;
    public boolean founded = false;

    /**
     * Copies the configuration with fontScale 1.0 so the system font size setting does not scale
     * this screen; applyOverrideConfiguration has to be called before the resources are first
     * used, which is why it is done here and not in onCreate.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (newBase != null) {
            try {
                Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
                configuration.fontScale = 1.0f;
                applyOverrideConfiguration(configuration);
            } catch (Exception ignored) { }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editor.setText(savedInstanceState.getString("editor"));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("editor", savedText);
        savedInstanceState.clear();
    }

    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_note);

        Toolbar toolbar = findViewById(R.id.toolbarNote);
        setSupportActionBar(toolbar);

        // An empty "Path" makes the first onResume load the preferences note; a non-empty one is
        // treated as a file to load.
        SharedPreferences prefs = getSharedPreferences("RECENTLIST", 0);
        browserStatus = prefs.getInt("Istatus", -1);
        filePath = prefs.getString("Path", "");

        try {
            ActionBar actionBar = getSupportActionBar();
            // A custom TextView replaces the action bar title; the resource font is applied only
            // on API 26 and above, where Resources.getFont exists, and any failure leaves the bold
            // default.
            TextView titleView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(params);
            titleView.setGravity(8388611);
            titleView.setTextSize(18.0f);
            titleView.setTextColor(Color.parseColor("#747373"));
            titleView.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    titleView.setTypeface(getResources().getFont(R.font.inkfree));
                } catch (Exception ignored) { }
            }
            titleView.setSingleLine();
            titleView.setText(getString(R.string.appname));
            titleView.setAllCaps(true);
            if (actionBar != null) {
                actionBar.setDisplayOptions(16);
                actionBar.setCustomView(titleView);
            }
            toolbar.setNavigationIcon(R.drawable.ic_left);
        } catch (Exception ignored) { }

        statusView = findViewById(R.id.statusView);
        editor = findViewById(R.id.editdata);

        // Keeps the status line in step with the editor: it shows the byte size of the text in the
        // default charset, prefixed by the file path when the note is a file.
        editor.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Programmatic clears in onResume, the open item and PostSaveUpdate set the flag
                // first, so their change schedules NoteRefreshTask 70 ms later; later user edits
                // only refresh the size.
                if (suppressChange) {
                    suppressChange = false;
                    new Handler(getMainLooper()).postDelayed(new NoteRefreshTask(mynote.this), 70L);
                } else {
                    try {
                        if (usingPrefs || filePath.isEmpty()) {
                            statusView.setText(MainActivity.formatFileSize(text.getBytes().length));
                        } else {
                            statusView.setText(filePath + " [" + MainActivity.formatFileSize(text.getBytes().length) + "]");
                        }
                    } catch (Exception ignored) { }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // While the keyboard is taken as hidden, any edit focuses the editor and asks for
                // the soft keyboard implicitly.
                if (!keyboardShown) {
                    editor.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
                    keyboardShown = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Thread.setDefaultUncaughtExceptionHandler covers every thread of the process, so the
        // worker threads started here also end in MainActivity.CrashRestarter.
        Thread.setDefaultUncaughtExceptionHandler(new MainActivity.CrashRestarter(mynote.this));
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onResume() {
        // Loading happens once per activity instance; later resumes keep the edited text instead
        // of reloading it.
        if (firstResume) {
            firstResume = false;
            Handler handler = new Handler(getMainLooper());
            // The progress bar is looked up here, not in onCreate, so code that runs before the
            // first onResume sees null; callers wrap its use in try.
            progressBar = findViewById(R.id.progrNoteload);
            try {
                progressBar.setVisibility(View.VISIBLE);
                statusView.setText(getString(R.string.downtoast));
            } catch (Exception ignored) { }

            Runnable initTask = new Runnable() {
                @Override
                public void run() {
                    // Starts as a file note; only the branch for an empty path switches to
                    // preferences.
                    usingPrefs = false;
                    // Preferences note: the text key is "content" plus Size, where Size defaults
                    // to 1, so a fresh install reads "content1" and gets "" when it is absent.
                    if (filePath == null || filePath.isEmpty()) {
                        SharedPreferences prefs = getSharedPreferences("ifbroswerpad", 0);
                        cursorPosition = prefs.getInt("CurrentPosition", 0);
                        fontPosition = prefs.getInt("ifposition", 4);
                        int fileSize = prefs.getInt("Size", 1);
                        savedText = prefs.getString("content" + fileSize, "");
                        usingPrefs = true;
                        filePath = "";
                    } else if (!filePath.startsWith("file://")) {
                        savedText = MainActivity.readFileAsString(filePath);
                    }

                    // Back on the main thread the editor is cleared with suppressChange still set,
                    // which posts NoteRefreshTask at 70 ms; the bindViews post at 100 ms is
                    // scheduled just after it, so the refresh is due first.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (suppressChange) {
                                editor.setText("");  // with suppressChange set, afterTextChanged posts NoteRefreshTask
                            }
                            new Handler(getMainLooper()).postDelayed(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void run() {
                                    try {
                                        bindViews(mynote.this);
                                    } catch (Exception ignored) { }
                                }
                            }, 100L);
                        }
                    });
                }
            };
            new Thread(initTask).start();
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * setOptionalIconsVisible is a restricted support-library call that shows item icons in the
     * overflow menu; the IDs found here are the items hidden and shown by the replace panel.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menunote, menu);
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        optionsMenu = menu;

        searchItem = menu.findItem(R.id.searchnote);
        pasteItem = menu.findItem(R.id.NotePaste);
        saveItem = menu.findItem(R.id.Savetext);
        openItem = menu.findItem(R.id.openmynote);

        // Any other status keeps the open item's visibility from the menu resource.
        if (browserStatus == 3 || browserStatus == 4) {
            openItem.setVisible(true);
        }

        searchView = (SearchView) searchItem.getActionView();
        // A maximum width of Integer.MAX_VALUE lets the expanded search view fill the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Expanding the search hides the save warning and marks the search open so that back
        // collapses it first.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOpen = true;
                keyboardShown = false;
                if (saveWarnLayout != null) {
                    saveWarnLayout.setVisibility(View.GONE);
                }
            }
        });

        // Closing the search hides the result buttons and restores the size status; returning
        // false lets SearchView perform its default collapse.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public boolean onClose() {
                try {
                    searchButtonsLayout.setVisibility(View.GONE);
                } catch (Exception ignored) { }

                try {
                    if (usingPrefs || filePath.isEmpty()) {
                        statusView.setText(MainActivity.formatFileSize(currentText.getBytes().length));
                    } else {
                        statusView.setText(filePath + " [" + MainActivity.formatFileSize(currentText.getBytes().length) + "]");
                    }
                } catch (Exception ignored) { }

                searchOpen = false;
                keyboardShown = true;
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A null query or a search already running does nothing; the query is lowercased
                // before it is handed on.
                if (query != null && !searchInProgress) {
                    searchInProgress = true;
                    try {
                        hideKeyboard();
                    } catch (Exception ignored) { }

                    searchQuery = query.toLowerCase();
                    statusView.setText("");
                    matchPositions.clear();
                    matchIndex = 0;
                    try {
                        // An empty note ends the search at once and clears the flag so another
                        // submit is accepted.
                        currentText = editor.getText().toString();
                        if (currentText == null || currentText.isEmpty()) {
                            searchInProgress = false;
                            return false;
                        }
                        try {
                            progressBar.setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {

                        }

                        try {
                            Handler handler = new Handler(getMainLooper());
                            // The editor is disabled before the worker thread starts so the text
                            // cannot change while HighlightSearchRunnable works on its snapshot.
                            editor.setEnabled(false);
                            HighlightSearchRunnable highlightTask = new HighlightSearchRunnable(
                                    mynote.this, currentText, searchQuery, handler);
                            new Thread(highlightTask).start();
                        } catch (Exception ignored) { }
                    } catch (Exception ignored) {
                        searchInProgress = false;
                        return false;
                    }
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    if (newText.isEmpty() && searchButtonsLayout != null
                            && searchButtonsLayout.getVisibility() == View.VISIBLE) {
                        try {
                            searchButtonsLayout.setVisibility(View.GONE);
                        } catch (Exception ignored) { }
                    }
                    keyboardShown = false;
                } catch (Exception ignored) { }
                return true;
            }
        });

        return true;
    }

    /**
     * Only a preferences note stores its cursor here, with a synchronous commit; the text itself
     * is not saved on destroy.
     */
    @SuppressLint("ApplySharedPref")
    @Override
    public void onDestroy() {
        if (editor != null && usingPrefs) {
            try {
                cursorPosition = editor.getSelectionEnd();
                SharedPreferences.Editor prefsEditor = getSharedPreferences("ifbroswerpad", 0).edit();
                prefsEditor.putInt("CurrentPosition", cursorPosition);
                prefsEditor.commit();
            } catch (Exception ignored) { }
        }
        super.onDestroy();
    }

    /**
     * Home and back share handleBack; Save runs SaveLoadTask in mode 0, which saves without
     * leaving or loading.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack();
        } else if (item.getItemId() == R.id.Savetext) {
            if (saveWarnLayout != null) {
                saveWarnLayout.setVisibility(View.GONE);
            }
            runSaveTask(0);
        } else if (item.getItemId() == R.id.NotePaste) {
            if (saveWarnLayout != null) {
                saveWarnLayout.setVisibility(View.GONE);
            }

            // clipboard.getText() can return null, and the resulting exception leaves
            // clipboardText as "", so an empty clipboard starts no thread.
            final Handler handler = new Handler(getMainLooper());
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                clipboardText = clipboard.getText().toString().trim();
            } catch (Exception e) {
                clipboardText = "";
            }

            if (!clipboardText.isEmpty()) {
                Runnable pasteTask = new Runnable() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void run() {
                        // The worker splits the text at the selection end and inserts the
                        // clipboard there; for "abcd" with the cursor at 2 and "XY" it builds
                        // "abXYcd" with the cursor at 4. When busy is set the builder stays empty.
                        String beforeCursor;
                        String afterCursor;
                        textBuilder = new StringBuilder();
                        cursorPosition = 0;
                        if (!busy) {
                            try {
                                busy = true;
                                cursorPosition = editor.getSelectionEnd();
                                currentText = editor.getText().toString();
                                beforeCursor = currentText.substring(0, cursorPosition);
                                afterCursor = currentText.substring(cursorPosition);
                                textBuilder.append(beforeCursor).append(clipboardText).append(afterCursor);
                                cursorPosition += clipboardText.length();
                            } catch (Exception ignored) { }
                        }

                        // An empty result changes nothing, a result over 645120 characters only
                        // shows the limit message, and otherwise the editor gets the new text with
                        // the cursor after the pasted part or, when that offset is 0 or the end,
                        // at the end.
                        handler.post(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                try {
                                    busy = false;
                                    currentText = textBuilder.toString();
                                    if (currentText.length() > 0 && currentText.length() <= 645120) {
                                        editor.setText(currentText);
                                        if (cursorPosition > 0 && cursorPosition < currentText.length()) {
                                            editor.setSelection(cursorPosition);
                                        } else {
                                            editor.setSelection(currentText.length());
                                        }
                                    } else if (currentText.length() > 645120) {
                                        statusView.setVisibility(View.VISIBLE);
                                        statusView.setText(getString(R.string.limit));
                                    }
                                } catch (Exception ignored) { }
                            }
                        });
                    }
                };
                new Thread(pasteTask).start();
            }
        } else if (item.getItemId() == R.id.expottnote) {
            // Without the storage permission a request with code 200 is made and this tap writes
            // nothing; the item has to be chosen again once permission is granted.
            boolean canWrite = true;
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        "android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
                canWrite = false;
            }

            if (canWrite && !busy) {
                busy = true;
                try {
                    currentText = editor.getText().toString();
                    if (!currentText.isEmpty()) {
                        // The file gets a name of "IfbrowserNotes" plus the current time in the
                        // pattern yyMMddhhmmss, in the Ifbrowser folder of external storage, which
                        // is created when missing.
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddhhmmss", Locale.getDefault());
                        String fileName = "IfbrowserNotes" + sdf.format(calendar.getTimeInMillis());
                        String dirPath = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
                        File directory = new File(dirPath);
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                        String fullPath = dirPath + fileName + ".txt";
                        String text = currentText;
                        try {
                            File file = new File(fullPath);
                            FileOutputStream stream = new FileOutputStream(file);
                            OutputStreamWriter writer = new OutputStreamWriter(stream);
                            writer.append(text);
                            writer.close();
                            stream.flush();
                            stream.close();
                        } catch (Exception ignored) { }
                        // The status line shows the path once the write has been attempted, and
                        // the keyboard is hidden.
                        statusView.setText(">>" + fullPath);
                        hideKeyboard();
                    }
                    busy = false;
                } catch (Exception ignored) { }
            }
        } else if (item.getItemId() == R.id.openmynote) {
            // Unsaved changes raise the save warning in mode 2; otherwise the preferences note is
            // loaded on a worker thread in the same way as onResume, and the editor is cleared so
            // NoteRefreshTask shows it.
            String currentContent = editor.getText().toString();
            editor.requestFocus();
            if (!currentContent.equals(savedText) && saveWarnLayout != null) {
                saveMode = 2;
                saveWarnLayout.setVisibility(View.VISIBLE);
            } else {
                suppressChange = true;
                final Handler handler = new Handler(getMainLooper());
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setText(getString(R.string.downtoast));
                } catch (Exception ignored) { }

                Runnable loadPrefsTask = new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences prefs = getSharedPreferences("ifbroswerpad", 0);
                        cursorPosition = prefs.getInt("CurrentPosition", 0);
                        fontPosition = prefs.getInt("ifposition", 4);
                        int fileSize = prefs.getInt("Size", 1);
                        savedText = prefs.getString("content" + fileSize, "");
                        usingPrefs = true;
                        filePath = "";

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (suppressChange) {
                                    editor.setText("");  // with suppressChange set, afterTextChanged posts NoteRefreshTask
                                }
                            }
                        });
                    }
                };
                new Thread(loadPrefsTask).start();
            }
        } else if (item.getItemId() == R.id.replace) {
            cursorPosition = INITIAL_POSITION;
            replaceIndex = INITIAL_POSITION;
            if (replaceLayout == null) {
                textLayout = editor.getLayout();
                scrollView = findViewById(R.id.scrollaa);
                replaceLayout = findViewById(R.id.LayReplace);
                replaceEdit = findViewById(R.id.ereplace);
                findEdit = findViewById(R.id.efind);
                replaceButton = findViewById(R.id.btnreplace);
                replaceAllButton = findViewById(R.id.btnreplaceall);
                findNextButton = findViewById(R.id.btnfindnext);

                replaceEdit.setOnTouchListener(new SearchClearTouchListener(mynote.this));
                findEdit.setOnTouchListener(new ClearTextTouchListener3(mynote.this));
                findEdit.addTextChangedListener(new NoteSearchWatcher(mynote.this));
                replaceEdit.addTextChangedListener(new ReplaceTextWatcher(mynote.this));
                findViewById(R.id.closem).setOnClickListener(new MynoteActionListener(mynote.this));
                replaceButton.setOnClickListener(new StartLoadClick(mynote.this));
                replaceAllButton.setOnClickListener(new ReplaceAllClickListener(mynote.this));
                findNextButton.setOnClickListener(new NoteClickListener(mynote.this));
            }

            // Search, paste and save are hidden while the panel is open; closeReplace shows them
            // again.
            if (searchItem != null) searchItem.setVisible(false);
            if (pasteItem != null) pasteItem.setVisible(false);
            if (saveItem != null) saveItem.setVisible(false);
            if (saveWarnLayout != null) saveWarnLayout.setVisibility(View.GONE);

            replaceLayout.setVisibility(View.VISIBLE);
            // A query from the toolbar search is copied into the find field with the cursor at its
            // end; without one, the find field's text becomes the query, lowercased.
            if (searchQuery == null || searchQuery.isEmpty()) {
                searchQuery = findEdit.getText().toString().toLowerCase();
            } else {
                findEdit.setText(searchQuery);
                findEdit.setSelection(searchQuery.length());
            }
            findEdit.requestFocus();
            statusView.setText("");
            // The replace, replace-all and find-next buttons are enabled only for a non-empty
            // query.
            setReplaceButtonsEnabled(searchQuery.length() > 0);
        } else if (item.getItemId() == R.id.fontsize) {
            // The spinner is built once; selecting index p sets the size 8 + 2p, and the 8 to 32
            // check accepts indexes 0 to 12, so index 4 gives 16 and is stored under "ifposition".
            try {
                if (sizeSpinner == null) {
                    fontLayout = findViewById(R.id.lmfont);
                    sizeSpinner = findViewById(R.id.spinnersize);
                    sizeAdapter = ArrayAdapter.createFromResource(this,
                            R.array.itemsiz, R.layout.ordersort);
                    sizeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    sizeSpinner.setAdapter(sizeAdapter);
                    findViewById(R.id.ibclosef).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fontLayout.setVisibility(View.GONE);
                        }
                    });
                    sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            int fontSize = 8 + 2 * position;
                            if (fontSize >= 8 && fontSize <= 32) {
                                try {
                                    editor.setTextSize(fontSize);
                                    fontPosition = position;
                                    SharedPreferences.Editor prefsEditor = getSharedPreferences("ifbroswerpad", 0).edit();
                                    prefsEditor.putInt("ifposition", position);
                                    prefsEditor.commit();
                                } catch (Exception ignored) { }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Set after the listener is attached, so the stored index is what the spinner
                    // shows.
                    sizeSpinner.setSelection(fontPosition);
                }
                fontLayout.setVisibility(View.VISIBLE);
            } catch (Exception ignored) { }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores the menu items, hides the keyboard opened for the replace field and re-reads the
     * editor into currentText; with updateText the status shows the size, as after any edit.
     */
    @SuppressLint("SetTextI18n")
    public final void closeReplace(boolean updateText) {
        try {
            searchOpen = false;
            keyboardShown = true;
            if (searchItem != null) searchItem.setVisible(true);
            if (pasteItem != null) pasteItem.setVisible(true);
            if (saveItem != null) saveItem.setVisible(true);

            if (replaceEdit != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(replaceEdit.getWindowToken(), 0);
            }

            replaceLayout.setVisibility(View.GONE);
            currentText = editor.getText().toString();
            statusView.setTextColor(Color.rgb(65, 105, 225));

            if (updateText) {
                if (usingPrefs || filePath.isEmpty()) {
                    statusView.setText(MainActivity.formatFileSize(currentText.getBytes().length));
                } else {
                    statusView.setText(filePath + " [" + MainActivity.formatFileSize(currentText.getBytes().length) + "]");
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Enables or disables the three replace buttons together and recolours them; before the
     * replace panel's views are looked up the buttons are null and the call changes nothing.
     */
    public final void setReplaceButtonsEnabled(boolean enabled) {
        if (searchQuery != null) {
            try {
                if (enabled) {
                    replaceButton.setEnabled(true);
                    replaceAllButton.setEnabled(true);
                    findNextButton.setEnabled(true);
                    replaceButton.setTextColor(Color.parseColor("#1E8FE6"));
                    replaceAllButton.setTextColor(Color.parseColor("#1E8FE6"));
                    findNextButton.setTextColor(Color.parseColor("#1E8FE6"));
                } else {
                    replaceButton.setEnabled(false);
                    replaceAllButton.setEnabled(false);
                    findNextButton.setEnabled(false);
                    replaceButton.setTextColor(Color.parseColor("#D5D4D4"));
                    replaceAllButton.setTextColor(Color.parseColor("#D5D4D4"));
                    findNextButton.setTextColor(Color.parseColor("#D5D4D4"));
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * Back is handled in this order: an open replace panel is closed, an open search is collapsed,
     * unsaved changes raise the save warning in mode 1, and only then does RecentListCleaner run.
     * Before bindViews has run, saveWarnLayout is null and back goes straight to
     * RecentListCleaner.
     */
    @SuppressLint("SetTextI18n")
    public final void handleBack() {
        if (replaceLayout != null && replaceLayout.getVisibility() == View.VISIBLE) {
            closeReplace(true);
        } else {
            try {
                if (!searchOpen) {
                    String content = editor.getText().toString();
                    editor.requestFocus();
                    hideKeyboard();
                    if (!content.equals(savedText) && saveWarnLayout != null) {
                        try {
                            if (usingPrefs || filePath.isEmpty()) {
                                statusView.setText(MainActivity.formatFileSize(content.getBytes().length));
                            } else {
                                statusView.setText(filePath + " [" + MainActivity.formatFileSize(content.getBytes().length) + "]");
                            }
                        } catch (Exception ignored) { }

                        // Clearing the matches and hiding the result buttons keeps stale search
                        // results from showing behind the warning.
                        try {
                            matchPositions.clear();
                            matchIndex = 0;
                            if (searchButtonsLayout != null && searchButtonsLayout.getVisibility() == View.VISIBLE) {
                                searchButtonsLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception ignored) { }

                        saveMode = 1;
                        saveWarnLayout.setVisibility(View.VISIBLE);
                    } else {
                        Handler handler = new Handler(getMainLooper());
                        RecentListCleaner recentTask = new RecentListCleaner(mynote.this, handler);
                        new Thread(recentTask).start();
                    }
                } else {
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                }
            } catch (Exception ignored) { }
        }
    }

    /**
     * Focuses the editor so its window token is valid for hiding the keyboard, then marks the
     * keyboard as hidden.
     */
    public final void hideKeyboard() {
        try {
            editor.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
            keyboardShown = true;
        } catch (Exception ignored) { }
    }

    // Saves the note on a background thread; mode is handed to SaveLoadTask
    public final void runSaveTask(int mode) {
        // The cursor and text are copied on the main thread before the worker starts, because
        // SaveLoadTask saves currentText and cursorPosition rather than reading the editor; for
        // example mode 1 ends in PostSaveUpdate calling startSave.
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ignored) { }

        cursorPosition = editor.getSelectionEnd();
        currentText = editor.getText().toString();
        Handler handler = new Handler(getMainLooper());
        SaveLoadTask saveLoadTask = new SaveLoadTask(mynote.this, mode, handler);
        new Thread(saveLoadTask).start();
    }

    // Binds the save warning and search result views once the note is loaded
    public static void bindViews(mynote activity) {
        // Until this runs, saveWarnLayout and searchButtonsLayout are null, so the warning cannot
        // appear and code that uses them checks for null or catches the error.
        activity.searchButtonsLayout = activity.findViewById(R.id.serachbuttons);
        activity.saveWarnLayout = activity.findViewById(R.id.savewarn);

        Button yesBtn = activity.findViewById(R.id.btnCCL);
        Button noBtn = activity.findViewById(R.id.btnOOL);

        activity.findViewById(R.id.topLay).setOnTouchListener(new HideOnTouchListener(activity));
        activity.editor.setOnTouchListener(new NoteTouchListener(activity));
        yesBtn.setOnClickListener(new NoteClickListener2(activity));
        noBtn.setOnClickListener(new NoteClickListener3(activity));

        // Menu group 0 is enabled only after the note has loaded.
        try {
            if (activity.optionsMenu != null) {
                activity.optionsMenu.setGroupEnabled(0, true);
            }
        } catch (Exception ignored) {

        }

        // The next and previous result buttons step through the matches found by the toolbar
        // search.
        activity.findViewById(R.id.nextresult).setOnClickListener(
                new FindNextClick(activity));
        activity.findViewById(R.id.prevresult).setOnClickListener(
                new SearchClickListener(activity));
    }

    // Starts NoteSearchTask for the current query unless another task is busy
    public static void startFind(mynote activity) {
        // Does nothing while another job holds busy or when the query is empty; otherwise it takes
        // busy before the thread starts so a second call is refused.
        if (!activity.busy && !activity.searchQuery.isEmpty()) {
            activity.busy = true;
            Handler handler = new Handler(activity.getMainLooper());
            if (activity.progressBar != null)
                activity.progressBar.setVisibility(View.VISIBLE);
            NoteSearchTask searchTask = new NoteSearchTask(activity, handler);
            new Thread(searchTask).start();
        }
    }

    // Runs RecentListCleaner on a background thread
    public static void startSave(mynote activity) {
        // Writes nothing itself: it starts RecentListCleaner on a new thread. PostSaveUpdate calls
        // it after a mode 1 save, and handleBack runs the same cleaner directly when nothing is
        // unsaved.
        try {
            Handler handler = new Handler(activity.getMainLooper());
            RecentListCleaner recentTask = new RecentListCleaner(activity, handler);
            new Thread(recentTask).start();
        } catch (Exception ignored) {
        }
    }
}
