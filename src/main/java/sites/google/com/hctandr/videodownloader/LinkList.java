/*
 * Runs the screen that lists speed dials (page 0), bookmarks (page 1) and history (page 2) in a
 * swipeable pager, tracked by currentTab. Each list is kept twice: a *Store list holding every
 * loaded entry, and a *View list that the page adapters show and that search filters. Lists load
 * lazily on worker threads (LinkListLoader, LinkListLoadTask2, LinkListLoadTask3, LoadDataTask),
 * which post results back through main-looper Handlers. loadingInProgress locks the tabs, menu and
 * swiping until finishLoading releases them. Bookmarks and speed dials are saved as indexed
 * SharedPreferences keys with a SIZE count, history as paged text files. Backup and restore go
 * through an encrypted single file whose sections are split apart in onActivityResult.
 */
package sites.google.com.hctandr.videodownloader;

import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import app.listeners.BackPagerSaver;
import app.listeners.BackupRunnable;
import app.listeners.CipherHelper;
import app.listeners.DialogCancelListener;
import app.listeners.DownloadConfirmListener;
import app.listeners.DownloadItem2;
import app.listeners.EditTextClearListener;
import app.listeners.EmptyDialogClick;
import app.listeners.HistoryAdapter3;
import app.listeners.LinkAdapter;
import app.listeners.LinkListDialogListener;
import app.listeners.LinkListLoadTask2;
import app.listeners.LinkListLoadTask3;
import app.listeners.LinkListLoader;
import app.listeners.LinkListLoader2;
import app.listeners.LinkListSaver;
import app.listeners.LoadDataTask;
import app.listeners.SavedItem;
import app.listeners.SelectAllTask;
import app.listeners.VisitedAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.crypto.spec.IvParameterSpec;

/**
 * Most fields are public because helper tasks and listeners in app.listeners take this activity
 * and read or change them directly. Change fields only on the main thread unless a worker task
 * already does so.
 */
public class LinkList extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    public TextView speedDialTab;
    public TextView warningText;
    public TextView bookmarksActions;
    public TextView historiesActions;
    public TextView speedDialActions;
    /**
     * Holds the "Adhost1" value from the "AD_HOST1" preferences, read once in onCreate; the same
     * preferences object is handed to LoadDataTask.
     */
    public int adHostSetting;
    public LinkAdapter speedDialAdapter;
    public CheckBox selectAllBox;
    /**
     * Set by the speed dial, bookmark and history click handlers just before startUrlLoad starts a
     * saver task.
     */
    public String selectedUrl;
    public MenuItem deleteItem;
    public MenuItem restoreItem;
    public MenuItem searchItem;
    public MenuItem backupItem;
    public EditText titleEdit;
    /**
     * Source of the speed dial shortcuts read by loadSpeedDials; the writers (saveHomeShortcuts,
     * addHomeShortcut) open the same "URLHOMESHORTCUT" file again by name.
     */
    public SharedPreferences homeShortcutPrefs;
    /**
     * Source of the bookmark entries read by loadBookmarks; loadBookmarks also removes bad keys
     * through it.
     */
    public SharedPreferences urlListPrefs;
    public SearchView searchView;
    public TabPagerAdapter pagerAdapter;
    public LockableViewPager viewPager;
    public VisitedAdapter bookmarkAdapter;
    public HistoryAdapter3 historyAdapter;
    public TextView clearHistoryButton;
    public TextView statusText;
    public TextView bookmarksTab;
    public TextView historiesTab;

    /**
     * Used by readFile and writeFile only when their flag asks for it. It stays null if the
     * constructor hit NoSuchAlgorithmException, and then backup files are read and written as
     * plain text.
     */
    public final CipherHelper cipher;

    /**
     * Filtered copy shown by bookmarkAdapter; the select-all box is checked when
     * selectedBookmarkCount equals this list's size.
     */
    public final ArrayList<SavedItem> bookmarkView = new ArrayList<>();
    public final ArrayList<SavedItem> historyView = new ArrayList<>();
    /**
     * Every bookmark entry loaded, newest at index 0; addBookmark inserts here and saveBookmarks
     * writes this list, not the filtered view.
     */
    public final ArrayList<SavedItem> bookmarkStore = new ArrayList<>();
    /**
     * Every history entry loaded, sorted newest first by loadHistory; saveHistory writes this list
     * to the page files.
     */
    public final ArrayList<SavedItem> historyStore = new ArrayList<>();

    public String historiesLabel = "";
    public String speedDialLabel = "";
    public String bookmarksLabel = "";

    /**
     * Written as "isvaforuprequireupdte" into "Settings" by handleBack. addBookmark sets it to 1
     * and clearAllHistory ORs in 2, so a clear on a value of 0 gives 2 and a clear after a
     * bookmark gives 3.
     */
    public int updateState = 0;
    /**
     * Set by finishLoading and cleared before a restore; onCreateOptionsMenu shows the menu items
     * only when it is set, because the menu can be built while a load is still running.
     */
    public boolean menuReady = false;

    /**
     * Filtered copy shown by speedDialAdapter in the grid of page 0.
     */
    public final ArrayList<DownloadItem2> speedDialView = new ArrayList<>();
    /**
     * Starts with the six built-in entries added by loadSpeedDials, followed by the user's
     * shortcuts; saveHomeShortcuts skips those first six.
     */
    public final ArrayList<DownloadItem2> speedDialStore = new ArrayList<>();
    /**
     * These three position lists are cleared by clearSearch and reloadLists whenever a filter is
     * dropped.
     */
    public final ArrayList<Integer> bookmarkPositions = new ArrayList<>();
    public final ArrayList<Integer> historyPositions = new ArrayList<>();
    public final ArrayList<Integer> speedDialPositions = new ArrayList<>();

    /**
     * History lines re-serialized by parseHistory when its outonly flag is set.
     */
    public StringBuilder temporaryReloadHistories = new StringBuilder();
    /**
     * Bookmark text appended by loadBookmarks when its allselectable flag is set, in the form
     * name, time, newline, URL, newline.
     */
    public StringBuilder temporaryBookmarks = new StringBuilder();
    /**
     * Speed dial text appended by loadSpeedDials when its allselectable flag is set, as name and
     * URL on separate lines.
     */
    public StringBuilder temporarySpeedDials = new StringBuilder();

    /**
     * Selection counters are kept within 0 and the store size by the click handlers, and are reset
     * to 0 by reloadLists, handleBack and the delete panel's cancel button.
     */
    public int selectedBookmarkCount = 0;
    public int selectedHistoryCount = 0;

    /**
     * Looked up once by showDeletePanel and then reused; handleBack checks for null before hiding
     * them.
     */
    public LinearLayout addUrlLayout = null;
    public TableLayout addUrlTable = null;

    /**
     * The code in this class sets and clears these three flags together, so selection mode covers
     * all three tabs at once.
     */
    public boolean speedDialSelectMode = false;
    public boolean bookmarkSelectMode = false;
    public boolean historySelectMode = false;
    /**
     * True while the delete confirmation panel is open; list clicks and long clicks do nothing
     * while it is set.
     */
    public boolean addUrlShown = false;
    public boolean needUpdateUrlBlock = false;
    /**
     * Read from the "Gotopager" bundle of the launching intent. It picks LinkListSaver or
     * BackPagerSaver in startUrlLoad, and the preference file that handleBack writes.
     */
    public boolean callFromPager = false;
    public boolean needUpdateHistoryInMain = false;
    /**
     * Set while the delete panel is open; the home button and back key then skip handleBack, and
     * the search item stays hidden.
     */
    public boolean addUrlBusy = false;
    /**
     * Current filter text; the empty string means no filter, and clearSearch re-filters every
     * adapter with it.
     */
    public String searchQuery = "";
    public boolean keepState = false;
    /**
     * Set when a bookmark or history click opens a URL; while it is set, further clicks in those
     * lists do not start a second load.
     */
    public boolean openingUrl = false;
    // set while an adapter filters its list; a filter call made meanwhile is dropped
    public boolean backupPending = false;
    // whether LinkListLoadTask added the bookmark (false: the URL was a bookmark already)
    public boolean bookmarkAdded = false;

    public String mynoteContent = "";
    /**
     * Folder shown in the backup dialog, built from externalStorageRoot followed by "/Ifbrowser/".
     */
    public String backupFolderPath = "";
    public String externalStorageRoot = "";
    public boolean backupInProgress = false;
    /**
     * The restored* fields hold the parts of a picked backup file after onActivityResult has cut
     * it at its section markers.
     */
    public String restoredMainText = "";
    public String restoredHistoryText = "";
    public String restoredHomeText = "";
    public String restoredAdHostText = "";
    public String restoredInputText = "";

    public boolean firstRunFlag = true;
    public int savedBookmarkCount = 0;
    public int savedHistoryCount = 0;
    public int savedSpeedDialCount = 0;
    public int currentBookmarkCount = 0;
    public int currentHistoryCount = 0;
    public int currentSpeedDialCount = 0;
    public boolean refreshEnabled = true;
    public boolean bookmarksDirty = false;
    public boolean historyDirty = false;
    public int selectedSpeedDialCount = 0;
    /**
     * Newline-terminated history paths already accepted by parseHistory, so a URL that appears in
     * several pages is added only once.
     */
    public String knownUrls = "";
    /**
     * Each entry is trimmed before isBlockedUrl compares it; a matching item gets rank 4.
     */
    public final ArrayList<String> blockedUrls = new ArrayList<>();
    /**
     * Newline-terminated URLs that addBookmark appends; parseHistory uses them to give a history
     * item rank 1 or 3.
     */
    public String visitedUrlText = "";
    /**
     * Newline-terminated URLs that addHomeShortcut appends; loaders use them to give items rank 2
     * or 3.
     */
    public String bookmarkedUrlText = "";
    /**
     * Also the pager page index: 0 speed dials, 1 bookmarks, 2 history.
     */
    public int currentTab = 0;
    public boolean searchActive = false;
    /**
     * Set by the backup action when no selection mode is active, meaning the whole of all three
     * lists counts as selected.
     */
    public boolean allSelectable = false;
    /**
     * Set when every history entry is selected or the clear-history button is pressed, so
     * showDeletePanel opens its panel even with no other selection.
     */
    public boolean allSelected = false;
    /**
     * Guards against overlapping loads, backups and restores; finishLoading clears it after a
     * short delay.
     */
    public boolean loadingInProgress = false;
    public boolean pendingReload = false;
    public boolean unusedLoaded = false;
    /**
     * Once reloadLists sets these, the show* methods only switch pages instead of starting a
     * loader.
     */
    public boolean speedDialLoaded = false;
    public boolean bookmarksLoaded = false;
    public boolean historiesLoaded = false;
    public int shortcutCount = 0;
    public int bookmarkCount = 0;
    public StringBuilder knownShortcutUrls = new StringBuilder();

    /**
     * Builds the cipher used for backup files. Both the random source and the IvParameterSpec are
     * set on the builder before CipherHelper is built from it; if the random algorithm is missing,
     * the exception leaves the helper null.
     */
    public LinkList() {
        byte[] iv = new byte[16];
        CipherHelper helper = null;
        try {
            CipherHelper.Builder builder = CipherHelper.Builder.create("CIPHER_KEY_PLACEHOLDER",
                    "CIPHER_SALT_PLACEHOLDER", iv);
            builder.secureRandom = SecureRandom.getInstance(builder.randomAlgorithm);
            builder.ivSpec = new IvParameterSpec(builder.iv);
            helper = new CipherHelper(builder, null);
        } catch (NoSuchAlgorithmException ignored) {}
        cipher = helper;
    }

    /**
     * Captures the three view sizes on the main thread, then runs SelectAllTask on a worker
     * thread; the Handler lets the task post UI changes back to the main looper. The select-all
     * box passes currentTab as action.
     */
    public static void selectAll(final LinkList link, final int action)
    {
        final int downloadSize = link.bookmarkView.size();
        final int pathSize = link.historyView.size();
        final int linkSize = link.speedDialView.size();

        final Handler slectHandler = new Handler(link.getMainLooper());
        final SelectAllTask slectTask = new SelectAllTask(link, linkSize, action, downloadSize, pathSize, slectHandler);
        new Thread(slectTask).start();
    }

    /**
     * Has two paths. On the first visit it starts LinkListLoader to fill the bookmarks. On later
     * visits it switches the page and redraws the status line. If another load is running, only
     * currentTab changes.
     */
    public static void showBookmarks(final LinkList link)
    {
        link.currentTab = 1;
        if (!link.bookmarksLoaded) {
            if (!link.loadingInProgress) {
                link.loadingInProgress = true;

                try {
                    // Tabs, menu and swiping stay locked until finishLoading unlocks them; the try
                    // ignores views that are not ready yet.
                    link.viewPager.setSwipeLocked(true);
                    link.setTabsEnabled(false);
                    link.setMenuVisible(false);
                } catch (Exception ignored) {}

                try {
                    link.findViewById(R.id.progressCircular).setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}

                // The status shows the loading message until the loader writes the real count.
                link.statusText.setText(link.getString(R.string.downtoast));
                link.warningText.setVisibility(View.GONE);

                link.bookmarksActions.setVisibility(View.VISIBLE);
                link.historiesActions.setVisibility(View.GONE);
                link.speedDialActions.setVisibility(View.GONE);

                link.bookmarksTab.setVisibility(View.GONE);
                link.historiesTab.setVisibility(View.VISIBLE);
                link.speedDialTab.setVisibility(View.VISIBLE);

                // The loader runs off the main thread and uses this Handler to post its view
                // updates back.
                final Handler loadHandler = new Handler(link.getMainLooper());
                final LinkListLoader loadTask = new LinkListLoader(link, loadHandler);
                new Thread(loadTask).start();
            }
        } else {
            link.viewPager.setCurrentItem(1);

            //Update Status bar
            final int downloadSize = link.bookmarkStore.size();
            // The box appears during selection and is checked only when every visible bookmark is
            // selected, for example 5 of 5; 3 of 5 leaves it unchecked.
            if (link.selectedBookmarkCount > 0 || link.bookmarkSelectMode) {
                if (link.selectAllBox != null &&  link.selectAllBox.getVisibility() == View.GONE)
                    link.selectAllBox.setVisibility(View.VISIBLE);

                if (link.selectedBookmarkCount == link.bookmarkView.size()) {
                    if (link.selectAllBox != null)
                        link.selectAllBox.setChecked(true);
                } else {
                    if (link.selectAllBox != null)
                        link.selectAllBox.setChecked(false);
                }
            } else {
                try {
                    if (link.selectAllBox != null)
                        link.selectAllBox.setVisibility(View.GONE);
                } catch (Exception ignored) {}
            }

            link.bookmarksActions.setVisibility(View.VISIBLE);
            link.historiesActions.setVisibility(View.GONE);
            link.speedDialActions.setVisibility(View.GONE);

            link.bookmarksTab.setVisibility(View.GONE);
            link.historiesTab.setVisibility(View.VISIBLE);
            link.speedDialTab.setVisibility(View.VISIBLE);

            link.statusText.setVisibility(View.VISIBLE);
            // During selection the status lists all three tabs, for example "<speed dial> [2/8] +
            // <bookmarks> [0/10] + <history> [1/40] ", each as selected count over store size.
            if (link.speedDialSelectMode || link.bookmarkSelectMode || link.historySelectMode) {
                final String msg = link.getString(R.string.speeddial) + " [" + link.selectedSpeedDialCount + "/" + link.speedDialStore.size() + "] + " +
                        link.getString(R.string.listt) + " [" + link.selectedBookmarkCount + "/" + link.bookmarkStore.size() + "] + " +
                        link.getString(R.string.histories) + " [" + link.selectedHistoryCount + "/" + link.historyStore.size() + "] ";

                link.statusText.setText(msg);
            } else {
                // Without selection it shows the stored total or the empty label when there are
                // none.
                link.statusText.setText(downloadSize == 0 ? link.getString(R.string.empty) :
                        downloadSize + " " + link.getString(R.string.backupc));
            }

            // Warns above 700 stored bookmarks, but not while searching, since the shown list is
            // then filtered.
            if (link.bookmarkStore.size() > 700 && !link.searchActive) {
                link.warningText.setText(link.getString(R.string.warningspeed));
                link.warningText.setVisibility(View.VISIBLE);
            } else
                link.warningText.setVisibility(View.GONE);

            //Update Search Item
            link.updateBookmarkSearch(downloadSize);
            // The clear-history button belongs only to the history tab.
            if (link.clearHistoryButton.getVisibility() == View.VISIBLE)
                link.clearHistoryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same two paths as showBookmarks for page 2, with LinkListLoadTask2 as the loader and a
     * warning threshold of 850.
     */
    public static void showHistories(final LinkList link) {
        link.currentTab = 2;
        if (!link.historiesLoaded) {
            if (!link.loadingInProgress) {
                link.loadingInProgress = true;
                try {
                    link.viewPager.setSwipeLocked(true);
                    link.setTabsEnabled(false);
                    link.setMenuVisible(false);
                } catch (Exception ignored) {}

                try {
                    link.findViewById(R.id.progressCircular).setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}

                link.statusText.setText(link.getString(R.string.downtoast));
                link.warningText.setVisibility(View.GONE);
                link.bookmarksActions.setVisibility(View.GONE);
                link.historiesActions.setVisibility(View.VISIBLE);
                link.speedDialActions.setVisibility(View.GONE);

                link.bookmarksTab.setVisibility(View.VISIBLE);
                link.historiesTab.setVisibility(View.GONE);
                link.speedDialTab.setVisibility(View.VISIBLE);

                final Handler historyHandler = new Handler(link.getMainLooper());
                final LinkListLoadTask2 historyTask = new LinkListLoadTask2(link, historyHandler);
                new Thread(historyTask).start();
            }
        } else {
            // Page 2 is already loaded, so only the page switch and the status, warning, search
            // and button updates run.
            link.viewPager.setCurrentItem(2);

            int historySize = link.historyStore.size();

            if (link.selectedHistoryCount > 0 || link.historySelectMode) {
                if (link.selectAllBox != null &&  link.selectAllBox.getVisibility() == View.GONE)
                    link.selectAllBox.setVisibility(View.VISIBLE);

                if (link.selectedHistoryCount == link.historyView.size()) {
                    if (link.selectAllBox != null)
                        link.selectAllBox.setChecked(true);
                } else {
                    if (link.selectAllBox != null)
                        link.selectAllBox.setChecked(false);
                }
            } else {
                try {
                    if (link.selectAllBox != null)
                        link.selectAllBox.setVisibility(View.GONE);
                } catch (Exception ignored) {}
            }

            link.bookmarksActions.setVisibility(View.GONE);
            link.historiesActions.setVisibility(View.VISIBLE);
            link.speedDialActions.setVisibility(View.GONE);

            link.speedDialTab.setVisibility(View.VISIBLE);
            link.bookmarksTab.setVisibility(View.VISIBLE);
            link.historiesTab.setVisibility(View.GONE);
            link.statusText.setVisibility(View.VISIBLE);

            if (link.speedDialSelectMode || link.bookmarkSelectMode || link.historySelectMode) {
                final String msg = link.getString(R.string.speeddial) + " [" + link.selectedSpeedDialCount + "/" + link.speedDialStore.size() + "] + " +
                        link.getString(R.string.listt) + " [" + link.selectedBookmarkCount + "/" + link.bookmarkStore.size() + "] + " +
                        link.getString(R.string.histories) + " [" + link.selectedHistoryCount + "/" + link.historyStore.size() + "] ";

                link.statusText.setText(msg);
            } else link.statusText.setText(historySize == 0 ? link.getString(R.string.empty) : historySize + " " + link.getString(R.string.backupc));

            if (link.historyStore.size() > 850 && !link.searchActive) {
                link.warningText.setText(link.getString(R.string.warningspeed));
                link.warningText.setVisibility(View.VISIBLE);
            } else
                link.warningText.setVisibility(View.GONE);

            link.updateHistorySearch(historySize);
            try {
                // The clear-history button appears only with no selection mode, no selected items,
                // no search and at least one history entry.
                if (!link.speedDialSelectMode && !link.bookmarkSelectMode && !link.historySelectMode &&
                        (link.selectedBookmarkCount <= 0 && link.selectedHistoryCount <= 0 &&
                                link.selectedSpeedDialCount <= 0) && !link.searchActive && historySize > 0)
                    link.clearHistoryButton.setVisibility(View.VISIBLE);
                else
                    link.clearHistoryButton.setVisibility(View.GONE);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Same two paths as showBookmarks for page 0, with LinkListLoadTask3 as the loader and a
     * warning threshold of 300.
     */
    public static void showSpeedDials(final LinkList link)
    {
        link.currentTab = 0;
        if (!link.speedDialLoaded) {
            if (!link.loadingInProgress) {
                link.loadingInProgress = true;
                try {
                    link.viewPager.setSwipeLocked(true);
                    link.setTabsEnabled(false);
                    link.setMenuVisible(false);
                } catch (Exception ignored) {}

                try {
                    link.findViewById(R.id.progressCircular).setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}

                link.statusText.setText(link.getString(R.string.downtoast));
                link.warningText.setVisibility(View.GONE);
                link.bookmarksActions.setVisibility(View.GONE);
                link.historiesActions.setVisibility(View.GONE);
                link.speedDialActions.setVisibility(View.VISIBLE);

                link.bookmarksTab.setVisibility(View.VISIBLE);
                link.historiesTab.setVisibility(View.VISIBLE);
                link.speedDialTab.setVisibility(View.GONE);

                final Handler historyHandler = new Handler(link.getMainLooper());
                final LinkListLoadTask3 speedDialTask = new LinkListLoadTask3(link, historyHandler);

                new Thread(speedDialTask).start();
            }
        } else {
            link.viewPager.setCurrentItem(0);

            int linkSize = link.speedDialStore.size();
            if (link.selectedSpeedDialCount > 0 || link.speedDialSelectMode) {
                if (link.selectAllBox != null &&  link.selectAllBox.getVisibility() == View.GONE)
                    link.selectAllBox.setVisibility(View.VISIBLE);

                // The speed dial box is checked when the count equals the store size minus 2, the
                // same upper bound the grid click clamps to; with 9 entries it is checked at 7.
                if (link.selectedSpeedDialCount == link.speedDialStore.size() - 2) {
                    if (link.selectAllBox != null) link.selectAllBox.setChecked(true);
                } else {
                    if (link.selectAllBox != null) link.selectAllBox.setChecked(false);
                }
            } else {
                try {
                    if (link.selectAllBox != null)
                        link.selectAllBox.setVisibility(View.GONE);
                } catch (Exception ignored) {}
            }

            link.bookmarksActions.setVisibility(View.GONE);
            link.historiesActions.setVisibility(View.GONE);
            link.speedDialActions.setVisibility(View.VISIBLE);

            link.bookmarksTab.setVisibility(View.VISIBLE);
            link.historiesTab.setVisibility(View.VISIBLE);
            link.speedDialTab.setVisibility(View.GONE);

            link.statusText.setVisibility(View.VISIBLE);

            if (link.speedDialSelectMode || link.bookmarkSelectMode || link.historySelectMode) {
                final String msg = link.getString(R.string.speeddial) + " [" + link.selectedSpeedDialCount + "/" + link.speedDialStore.size() + "] + " +
                        link.getString(R.string.listt) + " [" + link.selectedBookmarkCount + "/" + link.bookmarkStore.size() + "] + " +
                        link.getString(R.string.histories) + " [" + link.selectedHistoryCount + "/" + link.historyStore.size() + "] ";

                link.statusText.setText(msg);
            } else
                link.statusText.setText(linkSize == 0 ? link.getString(R.string.empty) : linkSize + " " + link.getString(R.string.backupc));


            if (link.speedDialStore.size() > 300 && !link.searchActive) {
                link.warningText.setText(link.getString(R.string.warningspeed));
                link.warningText.setVisibility(View.VISIBLE);
            } else
                link.warningText.setVisibility(View.GONE);

            link.updateSpeedDialSearch(linkSize);
            if (link.clearHistoryButton.getVisibility() == View.VISIBLE)
                link.clearHistoryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the menu for selection: restore hidden, delete shown as a toolbar action, backup
     * moved to the toolbar, and the select-all box shown. setMenuVisible(true) moves them back to
     * the overflow.
     */
    public static void enterSelectionMode(final LinkList list)
    {
        try {
            if (list.restoreItem != null)
                list.restoreItem.setVisible(false);
        } catch (Exception ignored) {}

        try {
            if (list.deleteItem != null) {
                list.deleteItem.setVisible(true);
                list.deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception ignored) {}

        try {
            if (list.backupItem != null)
                list.backupItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception ignored) {}

        list.statusText.setVisibility(View.VISIBLE);
        try {
            if (list.selectAllBox != null)
                list.selectAllBox.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    /**
     * Runs BackupRunnable on a worker thread with a main-looper Handler for its UI updates;
     * allSelectable is passed through unchanged.
     */
    public static void refreshLists(final LinkList link, final boolean allSelectable)
    {
        final Handler handler = new Handler(link.getMainLooper());
        final BackupRunnable backupTask = new BackupRunnable(link, allSelectable, handler);
        new Thread(backupTask).start();
    }

    /**
     * Opens selectedUrl through one of two saver tasks on a worker thread. realpath reaches only
     * BackPagerSaver; the speed dial grid passes the entry's image path, the lists pass "".
     */
    public static void startUrlLoad(final LinkList link, final String realpath)
    {
        final Thread thread;
        if (link.callFromPager) {
            final Handler handler = new Handler(link.getMainLooper());
            final LinkListSaver saver = new LinkListSaver(link, handler);
            thread = new Thread(saver);
        } else {
            final Handler handler = new Handler(link.getMainLooper());
            final BackPagerSaver saver = new BackPagerSaver(link, realpath, handler);

            thread = new Thread(saver);

        }

        thread.start();
    }

    /**
     * The view takes focus first, and its window token is what hideSoftInputFromWindow needs; any
     * failure leaves the keyboard as it is.
     */
    public static void hideKeyboard(final LinkList link, final View view)
    {
        try {
            view.requestFocus();
            ((InputMethodManager) link.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {}
    }

    /**
     * Deletes all history and cached images on the calling thread. It empties both history lists,
     * removes the page folder, clears the positions and knownUrls, deletes every .jpg file in the
     * files folder, and sets bit 2 of updateState (1 becomes 3).
     */
    public static void clearAllHistory(final LinkList link)
    {
        link.historyView.clear();
        link.historyStore.clear();
        final String historyPath = link.getFilesDir() + "/VisitedPath/";
        final File historyDir = new File(historyPath);
        // deleteRecursive returns false and stops at the first file it cannot delete, so the
        // folder may remain in part.
        if (historyDir.exists()) {
            link.deleteRecursive(historyDir);
        }

        link.bookmarkPositions.clear();
        link.historyPositions.clear();
        link.speedDialPositions.clear();
        link.allSelected = false;
        link.knownUrls = "";

        // cached speed dial images are stored as .jpg files in the app's files folder
        final String filesPath = link.getFilesDir() + "/";
        final File filesDir = new File(filesPath);
        try {
            String[] names = filesDir.list();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    if (name != null) {
                        try {
                            // The match ignores case, so both "a.jpg" and "A.JPG" are deleted.
                            if (name.toLowerCase().endsWith(".jpg")) {
                                new File(filesPath + name).delete();
                            }
                        } catch (Exception ignored) {}
                    }
                }
            }
        } catch (Exception ignored) {}

        link.updateState |= 2;
    }

    @SuppressLint("ApplySharedPref")
    public static void reloadLists(final LinkList link)
    {
        link.selectedSpeedDialCount = 0;
        link.selectedBookmarkCount = 0;
        link.selectedHistoryCount = 0;
        try {
            link.searchQuery = "";
            link.searchActive = false;
            link.historyPositions.clear();
            link.bookmarkPositions.clear();
            link.speedDialPositions.clear();
        } catch (Exception ignored) {}

        if (link.selectAllBox != null && link.selectAllBox.getVisibility() == View.VISIBLE)
            link.selectAllBox.setVisibility(View.GONE);

        if (link.historyStore.size() > 0) {
            link.historyView.clear();
            link.historyView.addAll(link.historyStore);
        }

        if (link.bookmarkStore.size() > 0) {
            link.bookmarkView.clear();
            link.bookmarkView.addAll(link.bookmarkStore);
        }

        if (link.speedDialStore.size() > 0) {
            try {
                link.speedDialView.clear();
                link.speedDialView.addAll(link.speedDialStore);
            } catch (Exception ignored) {}
        }

        // A fresh adapter is needed because the pager keeps built pages as long as getItemPosition
        // reports them unchanged; the link.new form is required because TabPagerAdapter is an
        // inner class.
        link.pagerAdapter = link.new TabPagerAdapter(link.bookmarkView, link.historyView,
                link.bookmarkStore, link.historyStore, link.speedDialView, link.speedDialStore);
        link.viewPager.setAdapter(link.pagerAdapter);
        link.updateTabView();
        // Marking all three lists loaded makes later tab clicks switch pages instead of starting
        // loaders.
        link.bookmarksLoaded = true;
        link.historiesLoaded = true;
        link.speedDialLoaded = true;

        // commit writes at once, so the flag is on disk before finishLoading unlocks the screen.
        SharedPreferences.Editor editor = link.getSharedPreferences("BackPagerInfo", MODE_PRIVATE).edit();
        editor.putBoolean("needUpdateHisinMain", true);
        editor.commit();
        link.finishLoading();
    }

    @SuppressLint("ApplySharedPref")
    public static void addBookmark(final LinkList link, final String title, final String url) {
        try {
            // Recording the URL here lets later history parsing give it rank 1 or 3.
            link.visitedUrlText = link.visitedUrlText + url + "\n";
            long lTime = Calendar.getInstance().getTimeInMillis();
            SharedPreferences prefs = link.getSharedPreferences("URLLIST", MODE_PRIVATE);
            int size = prefs.getInt("SIZE", 0);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Name" + size, title);
            editor.putString("URL" + size, url);
            editor.putLong("addedDate" + size, lTime);
            editor.putInt("SIZE", size + 1);
            editor.commit();

            SavedItem download = new SavedItem();
            download.selected = false;
            download.url = title;
            download.path = url;
            download.size = lTime;
            // Rank 2 is set when the title text appears in bookmarkedUrlText; otherwise 0.
            if (link.bookmarkedUrlText.contains(title)) {
                download.rank = 2;
            } else {
                download.rank = 0;
            }

            link.bookmarkStore.add(0, download);

            int historySize = link.historyStore.size();
            // Only the first history item with the same address and title is marked: rank 2
            // becomes 3, and any other rank becomes 1.
            for(int i = 0; i < historySize; ++i) {
                SavedItem histItem = link.historyStore.get(i);
                String downpath = histItem.path;
                String downname = histItem.url;
                if (downpath.equals(url) && downname.equals(title)) {
                    if (histItem.rank == 2) {
                        link.historyStore.get(i).rank = 3;
                    } else {
                        link.historyStore.get(i).rank = 1;
                    }
                    break;
                }
            }

            // Sets the value to 1, replacing any bits set before.
            link.updateState = 1;
        } catch (Exception ignored) {}
    }

    //Parses "IFBUrl<url>IFB_Title<title>IFB_DATE<time>" lines into history items.
    //Rank 0: plain, 1: bookmarked, 2: on speed dial, 3: both, 4: blocked
    public final void parseHistory(final String cachePart, final boolean outonly) {
        // Each line must contain both markers. If one is missing, indexOf gives -1 and substring
        // throws; nothing here catches that, so loadHistory's catch returns false and the later
        // lines are not read.
        final String[] URLs = cachePart.split("\n");
        StringBuilder newURLs = new StringBuilder();
        newURLs.append(knownUrls);

        for (int currentSz = 0; currentSz < URLs.length; currentSz++) {
            String line = URLs[currentSz].trim();
            int endIndex = line.indexOf("IFB_Title");
            int startTime = line.indexOf("IFB_DATE");
            int lineLength = line.length();
            // The offsets are the marker lengths (6, 9 and 8). "IFBUrlxIFB_TitleyIFB_DATE5" gives
            // path "x", name "y" and time "5".
            String downpath = line.substring(6, endIndex);
            String downname = line.substring(endIndex + 9, startTime);
            String stime = line.substring(startTime + 8, lineLength);
            // Stays -1 when the time text is not a number; the entry is still kept.
            long datetime = -1L;

            try {
                datetime = Long.parseLong(stime);
            } catch (Exception ignored) {
            }

            if (downpath.isEmpty() || stime.isEmpty()) {
                continue;
            }

            // Dropping one trailing slash makes "x/" and "x" count as the same URL.
            if (downpath.endsWith("/")) {
                try {
                    downpath = downpath.substring(0, downpath.length() - 1);
                } catch (Exception ignored) {}
            }

            String tempName = downpath + "\n";

            // newURLs starts as knownUrls, so the first occurrence of a path across all pages wins
            // and later copies are skipped; the newline end stops "x" from matching "xy".
            if (newURLs.indexOf(tempName) == -1) {
                SavedItem download = new SavedItem();
                if (downname.isEmpty())
                    downname = downpath;

                download.selected = false;
                download.url = downname;
                download.path = downpath;
                // Blocked wins over every other state; then the speed dial and bookmark texts give
                // ranks 3, 2 or 1.
                if (isBlockedUrl(downpath)) {
                    download.rank = 4;
                } else if (bookmarkedUrlText.contains(tempName)) {
                    if (visitedUrlText.contains(tempName)) {
                        download.rank = 3;
                    } else {
                        download.rank = 2;
                    }
                } else if (visitedUrlText.contains(tempName)) {
                    download.rank = 1;
                } else {
                    download.rank = 0;
                }

                // The time is stored in size, which RecentFirstComparator sorts on.
                download.size = datetime;
                newURLs.append(tempName);
                if (outonly) {
                    // Each accepted entry is inserted at the front, so the saved text ends up in
                    // reverse order, with normalized path, filled-in name and parsed time.
                    temporaryReloadHistories.insert(0, "IFBUrl" + downpath + "IFB_Title" + downname + "IFB_DATE" + datetime + "\n");
                }

                try {
                    historyStore.add(download);
                } catch (Exception ignored) {}
            }
        }

        // knownUrls is replaced only when there is text, so an empty result keeps the earlier
        // value.
        if (newURLs.length() > 0) {
            knownUrls = newURLs.toString();
        }
    }

    //Loads the bookmarks saved in preferences, drops empty or duplicate entries
    //and returns the loaded URLs, one per line
    @SuppressLint("ApplySharedPref")
    public final StringBuilder loadBookmarks(final boolean allselectable) {
        // Serves both as the duplicate check and as the return value; each URL ends with a
        // newline.
        StringBuilder urls = new StringBuilder();
        bookmarkCount = urlListPrefs.getInt("SIZE", 0);
        SharedPreferences.Editor editor = urlListPrefs.edit();

        if (bookmarkCount > 0) {
            try {
                boolean removed = false;
                // Reads from the highest index down. saveBookmarks writes the newest entry at the
                // top index and addBookmark appends at SIZE, so this order yields newest first,
                // and of two copies of a URL the higher-indexed one is kept.
                for(int i = bookmarkCount - 1; i >= 0; --i) {
                    String getUserUrl = urlListPrefs.getString("Name" + i, "");
                    String tailPart = urlListPrefs.getString("URL" + i, "");

                    // An empty or duplicate URL falls through to the removal below.
                    if (tailPart != null && !tailPart.isEmpty()) {
                        tailPart = tailPart + "\n";

                        if (urls.indexOf(tailPart) == -1) {
                            long bkTime = urlListPrefs.getLong("addedDate" + i, -1L);
                            SavedItem item = new SavedItem();
                            item.selected = false;
                            item.url = getUserUrl;
                            item.size = bkTime;
                            // The trim drops the newline added above for the duplicate check.
                            item.path = tailPart.trim();

                            // Only ranks 4, 2 and 0 are assigned here; the bookmark-based ranks 1
                            // and 3 come only from history items.
                            if (isBlockedUrl(item.path)) {
                                item.rank = 4;
                            } else if (!bookmarkedUrlText.contains(tailPart)) {
                                item.rank = 0;
                            } else
                                item.rank = 2;

                            urls.append(tailPart);
                            bookmarkStore.add(item);

                            if (allselectable) {
                                // Name and time are joined with no separator, for example
                                // "Docs5\nhttp-url\n".
                                temporaryBookmarks.append(getUserUrl).append(bkTime).append("\n").append(tailPart);
                            }

                            continue;
                        }
                    }

                    // SIZE is not lowered, so removed indices stay empty until saveBookmarks
                    // rewrites the keys densely.
                    editor.remove("Name" + i);
                    editor.remove("URL" + i);
                    editor.remove("addedDate" + i);
                    removed = true;
                }

                if (removed) {
                    // Changes are written only when something was removed, so a clean load does no
                    // disk write.
                    editor.commit();
                }

                bookmarkView.clear();
                // The view is refilled only on success; an exception while reading leaves
                // bookmarkStore with the entries read so far.
                bookmarkView.addAll(bookmarkStore);
            } catch (Exception ignored) {}
        }

        return urls;
    }

    @SuppressLint("ApplySharedPref")
    public final void saveBookmarks()
    {
        final int downloadSize = bookmarkStore.size();
        final SharedPreferences.Editor sEditor = getSharedPreferences("URLLIST", MODE_PRIVATE).edit();

        if (downloadSize > 0) {
            int u = downloadSize - 1;
            for (int d = 0; d < downloadSize; d++) {
                final SavedItem item = bookmarkStore.get(d);
                final String name = item.url;
                final String url = item.path;
                final long size = item.size;
                sEditor.putString("Name" + u, name);
                sEditor.putString("URL" + u, url);
                sEditor.putLong("addedDate" + u, size);
                // After the last item u would go to -1; the clamp keeps it at 0, but the loop ends
                // anyway.
                if (--u < 0) {
                    u = 0;
                }
                item.selected = false;
            }
        }
        // An empty store writes SIZE 0, so the next load finds no bookmarks.
        sEditor.putInt("SIZE", downloadSize);

        sEditor.commit();
        bookmarksDirty = false;
    }

    @SuppressLint("ApplySharedPref")
    public final void saveHistory()
    {
        final int size = historyStore.size();

        final SharedPreferences.Editor aeditor = getSharedPreferences("VisitedPage", MODE_PRIVATE).edit();
        aeditor.clear();

        final String historyFolder = getFilesDir() + "/VisitedPath/";
        final File file2 = new File(historyFolder);
        if (!file2.exists())
            file2.mkdir();

        if (size > 0) {
            StringBuilder pageText = new StringBuilder();
            int pageCounter = 0;
            for (int i = 0; i <= (size - 1); i++) {
                SavedItem download = historyStore.get(i);
                String getUserTitle = download.url;
                long dSize = download.size;
                // Each line goes to the front of the page, so within a page later store items come
                // first; loadHistory sorts again by time anyway.
                pageText.insert(0, "IFBUrl" + download.path + "IFB_Title" + getUserTitle + "IFB_DATE" + dSize + "\n");

                // split the history into pages of about 56 KB
                if (pageText.toString().getBytes().length > 57344) {
                    // Writes the page as plain text and starts a new one as soon as its
                    // default-charset byte length passes 57344.
                    writeFile(historyFolder + "pp" + pageCounter + ".txt", pageText.toString(), false);
                    pageCounter++;
                    pageText = new StringBuilder();
                }
            }

            // If the last page was flushed inside the loop, the counter already points past it, so
            // it is lowered. Three flushed pages and no rest give PAGELIMIT 2.
            if (pageText.length() > 0) {
                writeFile(historyFolder + "pp" + pageCounter + ".txt", pageText.toString(), false);
            } else pageCounter--;

            aeditor.putInt("PAGELIMIT", pageCounter);
        } else deleteRecursive(file2);

        aeditor.commit();
        historyDirty = false;
    }

    //The first six speed dials are built in and are not saved
    @SuppressLint("ApplySharedPref")
    public final void saveHomeShortcuts() {
        SharedPreferences.Editor quickEditor;
        int r = 0;
        try {
            SharedPreferences prefs = getSharedPreferences("URLHOMESHORTCUT", MODE_PRIVATE);
            shortcutCount = speedDialStore.size();
            quickEditor = prefs.edit();
            if (shortcutCount <= 6) {
                quickEditor.clear();
                // just the trailing empty slot, as in a store never written
                quickEditor.putInt("SIZE", 1);
            }
        } catch (Exception ignored) {
            // Returning here also keeps quickEditor from being used unset below.
            return;
        }

        if (shortcutCount > 6) {
            try {
                for (int i = 6; i < shortcutCount; ++i) {
                    try {
                        DownloadItem2 item = speedDialStore.get(i);
                        // Field order for the keys: fileName to URL, title to Name, filePath to
                        // Path, folder to Host, source to Cap.
                        String url = item.fileName;
                        String shorthost = item.title;
                        String imgPath = item.filePath;
                        String hostName = item.folder;
                        String siteCap = item.source;

                        quickEditor.putString("Name" + r, shorthost);
                        quickEditor.putString("URL" + r, url);
                        quickEditor.putString("Path" + r, imgPath);
                        quickEditor.putString("Cap" + r, siteCap);
                        quickEditor.putString("Host" + r, hostName);
                        // r advances only when an entry was written, so an entry that throws
                        // leaves no gap.
                        ++r;
                    } catch (Exception ignored) {}
                }

                // trailing empty slot, filled by addHomeShortcut
                quickEditor.putString("Name" + r, "");
                quickEditor.putString("URL" + r, "");
                quickEditor.putString("Path" + r, "");
                quickEditor.putString("Cap" + r, "");
                quickEditor.putString("Host" + r, "");
                r++;
                quickEditor.putInt("SIZE", r);
            } catch (Exception ignored) {
                return;
            }
        }

        try {
            quickEditor.commit();
        } catch (Exception ignored) {}
    }

    /**
     * Returns true only for an exact match with a trimmed entry; the argument itself is not
     * trimmed. An empty list gives false, and a null argument throws inside the try and also gives
     * false.
     */
    public boolean isBlockedUrl(String url) {
        boolean ret = false;
        if (blockedUrls.size() >= 1) {
            try {
                int count = blockedUrls.size();
                for(int i = 0; i < count; ++i) {
                    if (url.equals(blockedUrls.get(i).trim())) {
                        return true;
                    }
                }
                return ret;
            } catch (Exception ignored) {}
        }
        return ret;
    }

    /**
     * Reads a whole file as text in the default charset. A missing file gives "", a read error
     * gives "", and a failed decrypt gives null, so backup callers must check for null. The read
     * buffer is zeroed before returning.
     */
    public final String readFile(final String fileName, final boolean readBackup) {
        final File file2 = new File(fileName);
        String text = "";
        if (file2.exists()) {
            FileInputStream reader;
            byte[] buf = new byte[262144];
            int read;

            try {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                reader = new FileInputStream(file2);

                // Each read copies only the bytes filled in this round, so a short last read adds
                // no stale bytes.
                while((read = reader.read(buf)) != -1) {
                    final byte[] realbuf = Arrays.copyOf(buf, read);
                    bos.write(realbuf, 0, realbuf.length);
                }

                try {
                    text = bos.toString();
                    // Decryption is tried only when asked for and a cipher exists; otherwise the
                    // text is returned as read.
                    if (readBackup && cipher != null) {
                        try {
                            text = cipher.decrypt(text);
                        } catch (Exception e) {
                            text = null;
                        }
                    }
                } catch (Exception ignored) {}

                bos.close();
                reader.close();
            } catch (Exception ignored) {}

            Arrays.fill(buf, (byte)0);
        }

        return text;
    }

    /**
     * Replaces the file at path with pageData, creating missing parent folders first, and encrypts
     * when asked and a cipher exists. Errors are ignored, so a failed write leaves no sign to the
     * caller.
     */
    public void writeFile(String path, String pageData, boolean allSelectable) {
        if (allSelectable && cipher != null) {
            try {
                pageData = cipher.encrypt(pageData);
            } catch (Exception e) {
                pageData = null;
            }
        }

        try {
            File myFile = new File(path);
            myFile.getParentFile().mkdirs();
            FileOutputStream f = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(f);

            // The OutputStreamWriter uses the default charset, which is also what readFile decodes
            // with.
            myOutWriter.append(pageData);

            myOutWriter.close();

            f.flush();
            f.close();
        } catch (Exception ignored) {}
    }

    @Override
    @SuppressLint({"JavascriptInterface", "ClickableViewAccessibility", "SetTextI18n", "RtlHardcoded"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing);

        Toolbar toolbar = findViewById(R.id.toolbarlisting);
        setSupportActionBar(toolbar);
        warningText = findViewById(R.id.statuswarning);

        // The title is a custom bold single-line TextView; the custom font is used only on API 26
        // and newer, where Resources.getFont exists.
        try {
            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            TextView view = new TextView(this);
            LinearLayout.LayoutParams layoutparams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

            view.setLayoutParams(layoutparams);
            view.setGravity(Gravity.START);

            view.setTextSize(18);
            view.setTextColor(Color.parseColor("#700183"));
            view.setTypeface(null, Typeface.BOLD);
            if (Build.VERSION.SDK_INT >= 26) {
                try {
                    Typeface typeface = getResources().getFont(R.font.inkfree);
                    view.setTypeface(typeface);
                } catch (Exception ignored) {}
            }

            view.setSingleLine();
            view.setText(getString(R.string.appname));
            view.setAllCaps(true);
            if (actionBar != null) {
                // 16: show custom view
                actionBar.setDisplayOptions(16);
                actionBar.setCustomView(view);
            }
        } catch (Exception ignored) {}

        statusText = findViewById(R.id.statusListing);
        clearHistoryButton = findViewById(R.id.clearhis);

        bookmarksTab = findViewById(R.id.bookmarks);
        speedDialTab = findViewById(R.id.speeddial);
        historiesTab = findViewById(R.id.histories);
        bookmarksActions = findViewById(R.id.bookmarksA);
        speedDialActions = findViewById(R.id.speeddialA);
        historiesActions = findViewById(R.id.historiesA);
        selectAllBox = findViewById(R.id.hcheckbox);
        titleEdit = findViewById(R.id.edtiteL);

        // Each tab label falls back to fixed English text if the string resource cannot be read.
        try {
            historiesLabel = getString(R.string.histories);
        } catch (Exception ex) {
            historiesLabel = "HISTORY";
        }
        try {
            speedDialLabel = getString(R.string.speeddial);
        } catch (Exception ex) {
            speedDialLabel = "SPEED DIAL";
        }

        try {
            bookmarksLabel = getString(R.string.listt);
        } catch (Exception ex) {
            bookmarksLabel = "BOOKMARK";
        }

        applyGradientText(bookmarksTab, bookmarksLabel);
        applyGradientText(historiesTab, historiesLabel);
        applyGradientText(speedDialTab, speedDialLabel);

        toolbar.setNavigationIcon(R.drawable.ic_left);

        // The "Gotopager" extra is removed after reading, so the flag is not read twice from this
        // same intent.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getBundleExtra("Gotopager");
            if (extras != null) {
                callFromPager = extras.getBoolean("CallformPager", false);
            }

            intent.removeExtra("Gotopager");
        }

        final Handler handler = new Handler(getMainLooper());

        urlListPrefs = getSharedPreferences("URLLIST", MODE_PRIVATE);
        bookmarkCount = urlListPrefs.getInt("SIZE", 0);
        homeShortcutPrefs = getSharedPreferences("URLHOMESHORTCUT", MODE_PRIVATE);
        SharedPreferences vprefs = getSharedPreferences("AD_HOST1", MODE_PRIVATE);

        adHostSetting = vprefs.getInt("Adhost1", 0);

        // Both rank texts start empty; URLs added later append to them.
        visitedUrlText = "";
        bookmarkedUrlText = "";

        try {
            // The bar runs in indeterminate mode while loading; finishLoading moves it to full and
            // then resets it.
            ProgressBar progressBar = findViewById(R.id.progressBarLoad);
            progressBar.setIndeterminate(true);

            int yellowcolor = Color.parseColor("#FFC107");
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(yellowcolor, PorterDuff.Mode.OVERLAY);
            progressBar.setProgress(50);
        } catch (Exception ignored) {}

        // The loader gets the ad host preferences and a main-looper Handler to post its results
        // back.
        LoadDataTask loadTask = new LoadDataTask(this, vprefs, handler);
        new Thread(loadTask).start();

        // The tab index is passed as the select-all action, so each tab selects within its own
        // list.
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (currentTab == 0) {
                        selectAll(LinkList.this, 0);
                    } else if (currentTab == 1) {
                        selectAll(LinkList.this, 1);
                    } else if (currentTab == 2) {
                        selectAll(LinkList.this, 2);
                    }
                } catch (Exception ignored) {}
            }
        });

        bookmarksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBookmarks(LinkList.this);
            }
        });

        historiesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistories(LinkList.this);
            }
        });

        speedDialTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpeedDials(LinkList.this);
            }
        });

        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any filter is dropped first, so the delete covers the whole history, not only
                // the rows shown.
                if (!searchQuery.isEmpty()) {
                    try {
                        clearSearch();
                    } catch (Exception ignored) {}
                }

                // With allSelected set, showDeletePanel opens its confirm panel even when nothing
                // is selected.
                allSelected = true;
                showDeletePanel("", -1);
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.listmenu, menu);
        // MenuBuilder is a support-library class, hence the RestrictedApi suppression; the call
        // shows icons in the overflow.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        deleteItem = menu.findItem(R.id.Ldelete);
        restoreItem = menu.findItem(R.id.Lrestore);
        searchItem = menu.findItem(R.id.Lsearch);
        backupItem = menu.findItem(R.id.Lbackup);

        searchView = (SearchView) searchItem.getActionView();
        // The largest width lets the open search field take the whole toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // If loading finished before the menu existed, finishLoading's setMenuVisible ran with
        // null items, so they are shown here.
        if (menuReady)
            setMenuVisible(true);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reapplies the retained query at once, so reopening search restores the earlier
                // filter.
                searchActive = true;

                try {
                    if (currentTab == 1 && bookmarkAdapter != null) {
                        searchView.setQueryHint(getString(R.string.bookmarksearch));

                        if (bookmarkView.size() > 0)
                            bookmarkAdapter.filter(searchQuery);
                    } else if (currentTab == 2 && historyAdapter != null) {
                        searchView.setQueryHint(getString(R.string.historysearch));

                        if (historyView.size() > 0)
                            try {
                                historyAdapter.filter(searchQuery);
                            } catch (Exception ignored) {}

                        clearHistoryButton.setVisibility(View.GONE);
                    } else if (currentTab == 0 && speedDialAdapter != null) {
                        // The speed dial hint is set only with more than two entries; the filter
                        // runs either way.
                        if (speedDialView.size() > 2)
                            searchView.setQueryHint(getString(R.string.speedialsearch));

                        speedDialAdapter.filter(searchQuery);
                    }
                } catch (Exception ignored) {}
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                clearSearch();

                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null) {
                    searchActive = true;
                    searchQuery = newText;
                    try {
                        if (currentTab == 1) {
                            if (bookmarkView.size() <= 0)
                                return true;

                            if (bookmarkAdapter != null)
                                bookmarkAdapter.filter(newText);
                            else
                                return true;

                            if (selectAllBox == null)
                                return true;

                            if (selectedBookmarkCount != bookmarkView.size() && selectAllBox.isChecked()) {
                                selectAllBox.setVisibility(View.VISIBLE);
                                selectAllBox.setChecked(false);

                                return true;
                            }

                            if (selectedBookmarkCount == bookmarkView.size() && !selectAllBox.isChecked()) {
                                selectAllBox.setVisibility(View.VISIBLE);
                                selectAllBox.setChecked(true);

                                return true;
                            }

                            selectAllBox.setVisibility(View.GONE);
                        } else if (currentTab == 2) {
                            if (historyView.size() <= 0)
                                return true;

                            if (historyAdapter != null)
                                historyAdapter.filter(newText);
                            else
                                return true;

                            if (selectAllBox == null)
                                return true;

                            if (selectedHistoryCount != historyView.size() && selectAllBox.isChecked()) {
                                selectAllBox.setVisibility(View.VISIBLE);
                                selectAllBox.setChecked(false);

                                return true;
                            }

                            if (selectedHistoryCount == historyView.size() && !selectAllBox.isChecked()) {
                                selectAllBox.setVisibility(View.VISIBLE);
                                selectAllBox.setChecked(true);

                                return true;
                            }

                            selectAllBox.setVisibility(View.GONE);
                        } else if (currentTab == 0) {
                            if (speedDialView.size() <= 0)
                                return true;

                            if (speedDialAdapter != null)
                                speedDialAdapter.filter(newText);
                            else
                                return true;

                            if (selectAllBox == null)
                                return true;

                            if (selectedSpeedDialCount != speedDialView.size() && selectAllBox.isChecked()) {
                                selectAllBox.setVisibility(View.VISIBLE);
                                selectAllBox.setChecked(false);

                                return true;
                            }

                            if (selectedSpeedDialCount == speedDialView.size() && !selectAllBox.isChecked()) {
                                selectAllBox.setVisibility(View.VISIBLE);
                                selectAllBox.setChecked(true);

                                return true;
                            }

                            // A third check uses the store size minus 2, the same bound as the
                            // grid click clamp.
                            if (selectedSpeedDialCount == speedDialStore.size() - 2 && !selectAllBox.isChecked()) {
                                selectAllBox.setVisibility(View.VISIBLE);
                                selectAllBox.setChecked(true);

                                return true;
                            }

                            selectAllBox.setVisibility(View.GONE);
                        }
                    } catch (Exception ignored) {}
                }

                // Returning true marks the change handled.
                return  true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView run its default submit handling.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // Home acts like back, but not while the delete panel is busy.
        if (itemId == android.R.id.home) {
            if (!addUrlBusy)
                handleBack();
        } else if (itemId == R.id.Lbackup) {
            if (hasStoragePermission()) {
                if (!searchQuery.isEmpty()) {
                    try {
                        clearSearch();
                    } catch (Exception ignored) {}
                }

                if (!searchActive) {
                    allSelectable = false;
                    // Without a selection mode the backup covers everything: each count is set to
                    // its full store size and allSelectable marks it.
                    if (!speedDialSelectMode && !bookmarkSelectMode && !historySelectMode) {
                        allSelectable = true;
                        selectedHistoryCount = historyStore.size();
                        selectedBookmarkCount = bookmarkStore.size();
                        selectedSpeedDialCount = speedDialStore.size();
                    }

                    // The dialog opens only if something is selected and no load runs;
                    // loadingInProgress stays set after this until something clears it, so a
                    // second backup or restore request is ignored meanwhile.
                    if ((selectedBookmarkCount > 0 || selectedHistoryCount > 0 || selectedSpeedDialCount > 0) && !loadingInProgress) {
                        loadingInProgress = true;

                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        final View view = LayoutInflater.from(this).inflate(R.layout.export, null);

                        TextView tv = view.findViewById(R.id.exporttit);
                        tv.setText(getString(R.string.listbackup));

                        TextView fp = view.findViewById(R.id.pfolder);
                        if (externalStorageRoot.isEmpty())
                            externalStorageRoot = "" + Environment.getExternalStorageDirectory();
                        backupFolderPath = externalStorageRoot + "/Ifbrowser/";

                        final EditText pagename = view.findViewById(R.id.edpagename);
                        // The default file name is the app name, a 14-digit time stamp from the
                        // pattern, and ".bk".
                        String pName = getString(R.string.appname) +
                                new SimpleDateFormat("yyyyMMddhhmmss", Locale.getDefault()).format(Calendar.getInstance().getTimeInMillis()) + ".bk";
                        pagename.setText(pName);

                        final TextView pathText = view.findViewById(R.id.pselectfolder);

                        final CheckBox cbMynote = view.findViewById(R.id.bkmynote);
                        pathText.setText(getString(R.string.backupfolder));
                        fp.setText(backupFolderPath);

                        builder.setView(view);

                        pagename.setOnTouchListener(new EditTextClearListener(LinkList.this, pagename));

                        // The builder gets placeholder listeners, and the real ones are set on the
                        // buttons after show(), since a listener set through the builder closes
                        // the dialog on every click.
                        builder.setPositiveButton(getString(R.string.save), new EmptyDialogClick(LinkList.this));
                        builder.setNegativeButton(getString(R.string.Bbutton5), new LinkListDialogListener(LinkList.this));

                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setOnClickListener(new DownloadConfirmListener(LinkList.this, pagename, dialog, fp, cbMynote));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setOnClickListener(new DialogCancelListener(LinkList.this, pagename, dialog));
                    }
                }
            }
        } else if (itemId == R.id.Lrestore) {
            if (hasStoragePermission()) {
                if (!searchQuery.isEmpty()) {
                    try {
                        clearSearch();
                    } catch (Exception ignored) {}
                }

                if (!searchActive && !loadingInProgress) {
                    try {
                        // The picked file returns in onActivityResult under request code 2020.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setType("*/*");
                        startActivityForResult(Intent.createChooser(intent, "Pick a Backup"), 2020);
                    } catch (Exception ignored) {
                        MainActivity.showToast(this, getString(R.string.fileerror));
                    }
                }
            }
        } else if (itemId == R.id.Ldelete) {
            if (!searchQuery.isEmpty()) {
                try {
                    clearSearch();
                } catch (Exception ignored) {}
            }

            // With no selection and no position this opens selection mode, or the panel if
            // allSelected is already set.
            showDeletePanel("", -1);
        } else if (itemId == R.id.Lmynote) {
            try {
                startActivity(new Intent(this, mynote.class));
            } catch (Exception ignored) {}
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetTextI18n")
    public void showDeletePanel(final String url, final int locationbookmark)
    {
        boolean delFromHistory = false;
        boolean delFromBookmark  = false;
        boolean delFromSpeedDial = false;

        // All rows of the history selected and nothing else is treated as clear all.
        if (selectedHistoryCount > 0 && selectedHistoryCount == historyView.size() &&
                selectedBookmarkCount == 0 && selectedSpeedDialCount == 0) {
            allSelected = true;
        } else {
            // A single row counts only on its own tab and only within the view's range, for
            // example position 3 on tab 1 with 5 bookmarks.
            if (selectedBookmarkCount > 0 || (currentTab == 1 &&
                    locationbookmark >= 0 && locationbookmark < bookmarkView.size())) {
                delFromBookmark = true;
            }

            if (selectedHistoryCount > 0 || (currentTab == 2 &&
                    locationbookmark >= 0 && locationbookmark < historyView.size())) {
                delFromHistory = true;
            }

            if (selectedSpeedDialCount > 0 || (currentTab == 0 &&
                    locationbookmark >= 0 && locationbookmark < speedDialView.size())) {
                delFromSpeedDial = true;
            }
        }

        if (allSelected || delFromBookmark || delFromHistory || delFromSpeedDial) {
            // The panel locks tabs, menu, back and swiping until cancel or the OK handler ends it.
            addUrlBusy = true;
            setTabsEnabled(false);
            setMenuVisible(false);

            addUrlShown = true;
            if (addUrlLayout == null)
                addUrlLayout = findViewById(R.id.layaddUrl2);

            addUrlLayout.setVisibility(View.VISIBLE);

            if (addUrlTable == null)
                addUrlTable = findViewById(R.id.layaddUrl3);

            addUrlTable.setVisibility(View.VISIBLE);
            EditText editText = findViewById(R.id.edtiteL);
            TextView textView = findViewById(R.id.capL);
            textView.setText(getString(R.string.Bbutton4));
            editText.setVisibility(View.GONE);

            textView.setText(getString(R.string.toast7f) + " " + getString(R.string.toast7b));
            // Swiping stays locked so the page cannot change under the pending delete.
            viewPager.setSwipeLocked(true);
            findViewById(R.id.btncancelL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel hides the panel, leaves selection mode, zeroes the counts and
                    // unlocks; the adapters refresh only when they had selected rows.
                    addUrlLayout.setVisibility(View.GONE);
                    addUrlTable.setVisibility(View.GONE);
                    addUrlShown = false;
                    loadingInProgress = false;

                    try {
                        bookmarkSelectMode = false;
                        historySelectMode = false;
                        speedDialSelectMode = false;
                        try {
                            if (bookmarkAdapter != null && bookmarkView.size() > 0 &&
                                    selectedBookmarkCount > 0)
                                bookmarkAdapter.notifyDataSetChanged();

                            if (historyAdapter != null && historyView.size() > 0 &&
                                    selectedHistoryCount > 0)
                                historyAdapter.notifyDataSetChanged();

                            if (speedDialAdapter != null && speedDialView.size() > 0 &&
                                    selectedSpeedDialCount > 0)
                                speedDialAdapter.notifyDataSetChanged();
                        } catch (Exception ignored) {}

                        selectedHistoryCount = 0;
                        selectedBookmarkCount = 0;
                        selectedSpeedDialCount = 0;
                    } catch (Exception ignored) {}

                    addUrlBusy = false;
                    setTabsEnabled(true);
                    setMenuVisible(true);
                    updateTabView();

                    viewPager.setSwipeLocked(false);
                }
            });

            // OK is handled by RefreshClickListener, which gets the URL and row position this
            // panel was opened with.
            findViewById(R.id.btnokL).setOnClickListener(new RefreshClickListener(LinkList.this, url, locationbookmark));
        } else {
            // Nothing to delete yet, so selection mode starts on all tabs and every adapter
            // redraws to show its checkboxes.
            bookmarkSelectMode = true;
            historySelectMode = true;
            speedDialSelectMode = true;

            try {
                if (bookmarkAdapter != null && bookmarkView.size() > 0)
                    bookmarkAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {}

            try {
                if (historyAdapter != null && historyView.size() > 0)
                    historyAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {}

            try {
                if (speedDialAdapter != null && speedDialView.size() > 0)
                    speedDialAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {}

            try {
                if (searchItem != null)
                    searchItem.setVisible(true);
            } catch (Exception ignored) {}

            try {
                if (restoreItem != null)
                    restoreItem.setVisible(false);
            } catch (Exception ignored) {}

            try {
                if (backupItem != null)
                    backupItem.setVisible(false);
            } catch (Exception ignored) {}

            try {
                if (deleteItem != null) {
                    deleteItem.setVisible(true);
                    deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            } catch (Exception ignored) {}

            try {
                if (selectAllBox != null)
                    selectAllBox.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {}

            // Clears the flag that the backup action may have left set.
            loadingInProgress = false;
        }
    }

    /**
     * Reads history pages 0 to PAGELIMIT (0 if unset), parses each one that has a newline, sorts
     * newest first and copies the result into historyView. Missing files and folders are skipped.
     * Returns false if any step throws, with historyStore partly filled and historyView not
     * updated.
     */
    public final boolean loadHistory(final boolean outonly) {
        int pageLimit = getSharedPreferences("VisitedPage", MODE_PRIVATE).getInt("PAGELIMIT", 0);
        try {
            String historyPath = getFilesDir() + "/VisitedPath/";
            for (int i = 0; i <= pageLimit; i++) {
                String pagePath = historyPath + "pp" + i + ".txt";
                File page = new File(pagePath);
                if (page.exists() && !page.isDirectory()) {
                    // Plain read: readBackup is false, so the result is never null here.
                    String pageText = readFile(pagePath, false);
                    if (pageText.contains("\n")) {
                        parseHistory(pageText, outonly);
                    }
                }
            }

            // parseHistory adds in page order; the sort puts the newest visit first.
            Collections.sort(historyStore, new RecentFirstComparator());
            historyView.clear();
            historyView.addAll(historyStore);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    //Builds the speed dial list: six built-in sites followed by the saved shortcuts
    @SuppressLint("ApplySharedPref")
    public final StringBuilder loadSpeedDials(final boolean allselectable) {
        SharedPreferences prefs = homeShortcutPrefs;
        int i = 0;
        shortcutCount = prefs.getInt("SIZE", 0);
        knownShortcutUrls = new StringBuilder();
        speedDialStore.clear();
        knownShortcutUrls = new StringBuilder();
        Boolean notSelected = Boolean.FALSE;
        // The six built-in entries come first in every load and are never saved, because
        // saveHomeShortcuts starts at index 6.
        speedDialStore.add(new DownloadItem2("Google", "https://www.google.com/", "", ".google.com", "G", notSelected));
        speedDialStore.add(new DownloadItem2("Youtube", "https://www.youtube.com/", "", ".youtube.com", "Y", notSelected));
        speedDialStore.add(new DownloadItem2("Facebook", "https://www.facebook.com/", "", ".facebook.com", "F", notSelected));
        speedDialStore.add(new DownloadItem2("Snapchat", "https://story.snapchat.com/spotlight", "", "story.snapchat.com/spotlight", "S", notSelected));
        speedDialStore.add(new DownloadItem2("Instagram", "https://www.instagram.com/", "", ".instagram.com", "I", notSelected));
        speedDialStore.add(new DownloadItem2("Tiktok", "https://www.tiktok.com/", "", ".tiktok.com", "T", notSelected));
        // Seeding with the built-in URLs makes a saved shortcut with the same URL be skipped
        // below.
        knownShortcutUrls.append("https://www.youtube.com/").append("\n");
        knownShortcutUrls.append("https://www.google.com/").append("\n");
        knownShortcutUrls.append("https://www.facebook.com/").append("\n");
        knownShortcutUrls.append("https://www.instagram.com/").append("\n");
        knownShortcutUrls.append("https://story.snapchat.com/spotlight").append("\n");
        knownShortcutUrls.append("https://www.tiktok.com/").append("\n");
        try {
            if (shortcutCount > 0) {
                // Entries with an empty name or URL, including the empty slot that
                // saveHomeShortcuts leaves, are skipped, as are repeated URLs. SIZE 4 with slots 0
                // to 2 filled gives 3 shortcuts and 9 entries in all.
                for (; i < shortcutCount; i++) {
                    try {
                        String name = homeShortcutPrefs.getString("Name" + i, "");
                        String url = homeShortcutPrefs.getString("URL" + i, "");
                        String imgPath = homeShortcutPrefs.getString("Path" + i, "");
                        String hostName = homeShortcutPrefs.getString("Host" + i, "");
                        String siteCap = homeShortcutPrefs.getString("Cap" + i, "");
                        if (url != null && name != null && !url.isEmpty() && !name.isEmpty()
                                && knownShortcutUrls.indexOf(url + "\n") == -1) {
                            knownShortcutUrls.append(url).append("\n");
                            // A stored host with a non-empty caption gets its caption rebuilt from
                            // the host; a missing host is taken from the URL, prefix-stripped, and
                            // then gives the caption.
                            if (hostName != null && !hostName.isEmpty()) {
                                if (siteCap != null && !siteCap.isEmpty()) {
                                    siteCap = MainActivity.getSiteNameFromUrl(hostName);
                                }
                            } else {
                                hostName = Uri.parse(url).getHost();
                                if (hostName != null && !hostName.isEmpty()) {
                                    hostName = MainActivity.stripHostPrefix(hostName);
                                    siteCap = MainActivity.getSiteNameFromUrl(hostName);
                                } else if (siteCap != null && !siteCap.isEmpty()) {
                                    siteCap = MainActivity.getSiteNameFromUrl(hostName);
                                }
                            }

                            speedDialStore.add(new DownloadItem2(name, url, imgPath, hostName, siteCap, Boolean.FALSE));
                            if (allselectable) {
                                temporarySpeedDials.append(name).append("\n").append(url).append("\n");
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }

            speedDialView.clear();
            // The view is refilled only when the loop ran without an outer exception.
            speedDialView.addAll(speedDialStore);
        } catch (Exception ignored) {}

        return knownShortcutUrls;
    }

    /**
     * Back first drops any search. Outside selection mode it saves state flags on a worker thread
     * and then finishes on the main thread. Inside selection mode, or with the delete panel open,
     * it leaves that mode instead and stays on the screen.
     */
    public final void handleBack() {
        if (searchActive || !searchQuery.isEmpty()) {
            clearSearch();
        }

        if (!bookmarkSelectMode && !historySelectMode && !speedDialSelectMode && !addUrlBusy) {
            Thread thread;
            if (callFromPager) {
                final Handler handler = new Handler(getMainLooper());
                Runnable saveRunnable = new Runnable() {
                    @Override
                    @SuppressLint("ApplySharedPref")
                    public void run() {
                        // The "CallfromList" flags are written only when a URL-block update is
                        // pending; "Settings" always gets updateState.
                        if (needUpdateUrlBlock) {
                            SharedPreferences.Editor editor = getSharedPreferences("CallfromList", MODE_PRIVATE).edit();
                            editor.putBoolean("needUpdateURLblock", needUpdateUrlBlock);
                            editor.putBoolean("needUpdateHisinMain", needUpdateHistoryInMain);
                            editor.commit();
                        }

                        SharedPreferences.Editor editor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
                        editor.putInt("isvaforuprequireupdte", updateState);
                        editor.commit();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If a load is running, the activity stays open and back must be
                                // pressed again.
                                if (!loadingInProgress) {
                                    finish();
                                }
                            }
                        });
                    }
                };
                thread = new Thread(saveRunnable);
            } else {
                final Handler handler = new Handler(getMainLooper());
                Runnable saveRunnable = new Runnable() {
                    @Override
                    @SuppressLint("ApplySharedPref")
                    public void run() {
                        SharedPreferences.Editor editor = getSharedPreferences("BackPagerInfo", MODE_PRIVATE).edit();
                        editor.putInt("beingviewpager", 2);
                        editor.putBoolean("needUpdateURLblock", needUpdateUrlBlock);
                        editor.putBoolean("needUpdateHisinMain", needUpdateHistoryInMain);
                        editor.putString("clickedlink", "");
                        editor.commit();

                        SharedPreferences.Editor settingsEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
                        settingsEditor.putInt("isvaforuprequireupdte", updateState);
                        settingsEditor.commit();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!loadingInProgress) {
                                    finish();
                                }
                            }
                        });
                    }
                };
                thread = new Thread(saveRunnable);
            }

            thread.start();
        } else {
            bookmarkSelectMode = false;
            historySelectMode = false;
            speedDialSelectMode = false;
            selectedHistoryCount = 0;
            selectedBookmarkCount = 0;
            selectedSpeedDialCount = 0;

            if (addUrlLayout != null && addUrlLayout.getVisibility() == View.VISIBLE)
                addUrlLayout.setVisibility(View.GONE);

            if (addUrlTable != null && addUrlTable.getVisibility() == View.VISIBLE)
                addUrlTable.setVisibility(View.GONE);

            setMenuVisible(true);
            try {
                if (selectAllBox != null) {
                    selectAllBox.setChecked(false);
                    selectAllBox.setVisibility(View.GONE);
                    // resetSelection runs only when the box exists, so it clears item flags on a
                    // worker thread only after a full setup.
                    resetSelection();
                }
            } catch (Exception ignored) {}

            // The clear-history button comes back only on a non-empty history tab.
            if (currentTab == 2 && historyView.size() > 0)
                clearHistoryButton.setVisibility(View.VISIBLE);
            else
                clearHistoryButton.setVisibility(View.GONE);
        }

        // Reset on both paths, so a later back press can leave the screen.
        addUrlShown = false;
        addUrlBusy = false;
    }

    /**
     * Paints the text with a gradient from the top-left corner to the measured text width and the
     * text size, with five stops evenly spaced because positions is null; past the ends the colors
     * hold.
     */
    public final void applyGradientText(TextView textView, String text) {
        float width = textView.getPaint().measureText(text);

        Shader textShader = new LinearGradient(0, 0, width, textView.getTextSize(),
                new int[]{
                        Color.parseColor("#9C27B0"),
                        Color.parseColor("#C6C5BF"),
                        Color.parseColor("#9C27B0"),
                        Color.parseColor("#C6C5BF"),
                        Color.parseColor("#9C27B0"),
                }, null, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(textShader);
    }

    /**
     * First shows or hides all four items together. The select-all box shows only when showing and
     * in selection mode. When showing, delete hides during search and otherwise moves back to the
     * overflow, and restore and backup return to the overflow, undoing enterSelectionMode.
     */
    public void setMenuVisible(boolean state) {
        try {
            if (searchItem != null)
                searchItem.setVisible(state);
        } catch (Exception ignored) {}

        try {
            if (restoreItem != null)
                restoreItem.setVisible(state);
        } catch (Exception ignored) {}

        try {
            if (backupItem != null)
                backupItem.setVisible(state);
        } catch (Exception ignored) {}

        try {
            if (deleteItem != null)
                deleteItem.setVisible(state);
        } catch (Exception ignored) {}

        try {
            if (selectAllBox != null) {
                if (state && (speedDialSelectMode || historySelectMode || bookmarkSelectMode))
                    selectAllBox.setVisibility(View.VISIBLE);
                else
                    selectAllBox.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {}

        // Hiding needs no further placement changes.
        if (!state) return;

        try {
            if (deleteItem != null) {
                if (searchActive)
                    deleteItem.setVisible(false);
                else {
                    deleteItem.setVisible(true);
                    deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        } catch (Exception ignored) {}

        try {
            if (restoreItem != null)
                restoreItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } catch (Exception ignored) {}

        try {
            if (backupItem != null)
                backupItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } catch (Exception ignored) {}
    }

    @SuppressLint("SetTextI18n")
    public final void updateTabView()
    {
        if (currentTab == 1) {
            viewPager.setCurrentItem(1);

            statusText.setText(bookmarkView.size() + " " + getString(R.string.backupc));
            if (bookmarkStore.size() > 700 && !searchActive) {
                warningText.setText(getString(R.string.warningspeed));
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setVisibility(View.GONE);
            }
        } else if (currentTab == 2) {
            statusText.setText(historyView.size() + " " + getString(R.string.backupc));
            viewPager.setCurrentItem(2);

            if (historyStore.size() > 850 && !searchActive) {
                warningText.setText(getString(R.string.warningspeed));
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setVisibility(View.GONE);
            }
        } else if (currentTab == 0) {
            statusText.setText(speedDialView.size() + " " + getString(R.string.backupc));

            if (speedDialStore.size() > 300 && !searchActive) {
                warningText.setText(getString(R.string.warningspeed));
                warningText.setVisibility(View.VISIBLE);
            } else {
                warningText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A result other than 0 (PERMISSION_GRANTED) starts the permission request with code 200 and
     * returns false, so the user must pick the menu action again after granting.
     */
    public final boolean hasStoragePermission() {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
            return false;
        }

        return true;
    }

    /**
     * Deletes depth first and stops at the first child it cannot delete, returning false and
     * leaving the rest. A path that does not exist also gives false.
     */
    public final boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String child : children) {
                    if (!deleteRecursive(new File(file, child))) {
                        return false;
                    }
                }
            }
            return file.delete();
        }

        if (file.isFile()) {
            return file.delete();
        }

        return false;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        if (context != null) {
            try {
                // ignore the system font scale
                Configuration configuration = new Configuration(context.getResources().getConfiguration());
                configuration.fontScale = 1.0F;
                applyOverrideConfiguration(configuration);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                final String backupPath = MainActivity.getPathFromUri(this, uri);
                if (backupPath != null && !backupPath.isEmpty()) {
                    final Handler handler = new Handler(getMainLooper());
                    Runnable restoreRunnable = new Runnable() {
                        @Override
                        @SuppressLint("ApplySharedPref")
                        public void run() {
                            restoredMainText = readFile(backupPath, true);
                            restoredHistoryText = "";
                            restoredHomeText = "";
                            restoredAdHostText = "";
                            restoredInputText = "";
                            mynoteContent = "";
                            String mainText = restoredMainText;
                            // A null text means decryption failed; nothing is split and the main
                            // thread shows the error toast.
                            if (mainText != null) {
                                // the backup starts with the notes, followed by the marked sections
                                try {
                                    // Any notes come before the "IfbrowserMynoteE/" marker; the
                                    // text after its 17 characters is the rest of the backup.
                                    if (mainText.contains("IfbrowserMynoteE/")) {
                                        int index = restoredMainText.indexOf("IfbrowserMynoteE/");
                                        mynoteContent = restoredMainText.substring(0, index);
                                        int start = index + 17;
                                        if (start > -1 && start <= restoredMainText.length()) {
                                            restoredMainText = restoredMainText.substring(start);
                                        }

                                        if (mynoteContent.length() > 0) {
                                            SharedPreferences notePrefs = getSharedPreferences("ifbroswerpad", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = notePrefs.edit();
                                            // The notes are merged into the note slot named
                                            // "content" plus Size (default 1), only if that slot
                                            // does not already contain them: restored notes,
                                            // newline, old content, then a blank line.
                                            int noteSize = notePrefs.getInt("Size", 1);
                                            String content = notePrefs.getString("content" + noteSize, "");
                                            if (content != null && !content.contains(mynoteContent)) {
                                                mynoteContent = mynoteContent + "\n" + content + "\n\n";
                                                editor.putString("content" + noteSize, mynoteContent);
                                                editor.putInt("CurrentPosition", 0);
                                                editor.commit();
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {}

                                // Sections are cut from the end backwards: input first, then ad
                                // host, home and history. The layout is therefore main text,
                                // history marker and text, home marker and text, ad host marker
                                // and text, input marker and text; an earlier marker placed later
                                // would be swallowed by the cut before it.
                                try {
                                    if (restoredMainText.contains("---IFBrowserInPutBackup---\n")) {
                                        int index = restoredMainText.indexOf("---IFBrowserInPutBackup---\n");
                                        restoredInputText = restoredMainText.substring(index);
                                        restoredInputText = restoredInputText.replace("---IFBrowserInPutBackup---\n", "");
                                        restoredMainText = restoredMainText.substring(0, index);
                                    }
                                } catch (Exception ignored) {}

                                try {
                                    if (restoredMainText.contains("---IFBrowserAdHostBackup---\n")) {
                                        int index = restoredMainText.indexOf("---IFBrowserAdHostBackup---\n");
                                        restoredAdHostText = restoredMainText.substring(index);
                                        restoredAdHostText = restoredAdHostText.replace("---IFBrowserAdHostBackup---\n", "");
                                        restoredMainText = restoredMainText.substring(0, index);
                                    }
                                } catch (Exception ignored) {}

                                try {
                                    if (restoredMainText.contains("---IFBrowserHomeBackup---\n")) {
                                        int index = restoredMainText.indexOf("---IFBrowserHomeBackup---\n");
                                        restoredHomeText = restoredMainText.substring(index);
                                        restoredHomeText = restoredHomeText.replace("---IFBrowserHomeBackup---\n", "");
                                        restoredMainText = restoredMainText.substring(0, index);
                                    }
                                } catch (Exception ignored) {}

                                try {
                                    if (restoredMainText.contains("---IFBrowserHistory---\n")) {
                                        int index = restoredMainText.indexOf("---IFBrowserHistory---\n");
                                        restoredHistoryText = restoredMainText.substring(index);
                                        restoredHistoryText = restoredHistoryText.replace("---IFBrowserHistory---\n", "");
                                        restoredMainText = restoredMainText.substring(0, index);
                                    }
                                } catch (Exception ignored) {}
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String mainText = restoredMainText;
                                    // Null means the file could not be decrypted, so an error is
                                    // shown and nothing is loaded.
                                    if (mainText == null) {
                                        MainActivity.showToast(LinkList.this, getString(R.string.fileerror));
                                    } else {
                                        // If none of the main, history and home texts has a
                                        // newline, the restore stops without a message; ad host or
                                        // input text alone does not start it.
                                        if (!mainText.contains("\n")) {
                                            String historyText = restoredHistoryText;
                                            if (historyText == null || !historyText.contains("\n")) {
                                                String homeText = restoredHomeText;
                                                if (homeText == null || !homeText.contains("\n")) {
                                                    return;
                                                }
                                            }
                                        }

                                        try {
                                            ProgressBar progressBar = findViewById(R.id.progressBarLoad);
                                            progressBar.setIndeterminate(true);
                                            progressBar.getIndeterminateDrawable()
                                                    .setColorFilter(Color.parseColor("#FFC107"), PorterDuff.Mode.OVERLAY);
                                            progressBar.setProgress(50);
                                        } catch (Exception ignored) {}

                                        try {
                                            findViewById(R.id.progressCircular).setVisibility(View.VISIBLE);
                                        } catch (Exception ignored) {}

                                        try {
                                            // Locks the screen as the show* loaders do and clears
                                            // menuReady, so the menu stays hidden until
                                            // LinkListLoader2 ends with finishLoading.
                                            loadingInProgress = true;
                                            try {
                                                viewPager.setSwipeLocked(true);
                                                setTabsEnabled(false);
                                                setMenuVisible(false);
                                            } catch (Exception ignored) {}

                                            Handler restoreHandler = new Handler(getMainLooper());
                                            menuReady = false;
                                            LinkListLoader2 restoreTask = new LinkListLoader2(LinkList.this, restoreHandler);
                                            new Thread(restoreTask).start();
                                        } catch (Exception ignored) {
                                            MainActivity.showToast(LinkList.this, getString(R.string.fileerror));
                                        }
                                    }
                                }
                            });
                        }
                    };
                    new Thread(restoreRunnable).start();
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if (!addUrlBusy)
            handleBack();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Adds a speed dial shortcut and marks the matching bookmark and history items
    public void addHomeShortcut(final String userUrl, final String urllink, final String pathforcache) {
        final Handler addShortcutHandler = new Handler(getMainLooper());
        loadingInProgress = true;
        final Runnable addShortcutRunnable = new Runnable() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void run() {
                int size = speedDialStore.size();
                String tempHost = Uri.parse(urllink).getHost();
                String code = pathforcache;
                if (tempHost != null && !tempHost.isEmpty() && size > 0) {
                    tempHost = MainActivity.stripHostPrefix(tempHost);
                    if (!tempHost.isEmpty()) {
                        // reuse the cached image of a shortcut with the same host
                        for (int i = 0; i < size; i++) {
                            String shorthost = Uri.parse(speedDialStore.get(i).fileName).getHost();
                            if (shorthost != null) {
                                shorthost = MainActivity.stripHostPrefix(shorthost);
                                if (!shorthost.isEmpty() && (shorthost.contains(tempHost) || tempHost.contains(shorthost))) {
                                    String testpath = speedDialStore.get(i).filePath;
                                    File imgCache = new File(testpath);
                                    code = !imgCache.exists() || imgCache.isDirectory() ? pathforcache : testpath;
                                    break;
                                }
                            }
                        }
                    } else {
                        tempHost = "";
                    }
                }

                String siteCap = MainActivity.getSiteNameFromUrl(tempHost);
                speedDialStore.add(new DownloadItem2(userUrl, urllink, code, tempHost, siteCap, Boolean.FALSE));
                SharedPreferences callHomeShortcutPrefs = getSharedPreferences("URLHOMESHORTCUT", MODE_PRIVATE);
                // SIZE defaults to 1, meaning just the empty slot. The new shortcut fills slot
                // SIZE-1 and a fresh empty slot goes at SIZE: with SIZE 4 it writes slot 3,
                // empties slot 4 and stores SIZE 5.
                int savedCount = callHomeShortcutPrefs.getInt("SIZE", 1);
                SharedPreferences.Editor shortcutEditer = callHomeShortcutPrefs.edit();
                int last = savedCount - 1;
                shortcutEditer.putString("Name" + last, userUrl);
                shortcutEditer.putString("URL" + last, urllink);
                shortcutEditer.putString("Host" + last, tempHost);
                shortcutEditer.putString("Cap" + last, siteCap);
                shortcutEditer.putString("Path" + last, code);
                shortcutEditer.putInt("SIZE", savedCount + 1);
                shortcutEditer.putString("Name" + savedCount, "");
                shortcutEditer.putString("URL" + savedCount, "");
                shortcutEditer.putString("Path" + savedCount, "");
                shortcutEditer.putString("Host" + savedCount, "");
                shortcutEditer.putString("Cap" + savedCount, "");
                shortcutEditer.putBoolean("requiredreload", true);
                shortcutEditer.commit();

                // Setting "gridLoaded" to false and "requiredreload" to true tells other readers
                // of these files that the shortcuts changed.
                SharedPreferences.Editor dEditor = getSharedPreferences("CallfromList", MODE_PRIVATE).edit();
                dEditor.putBoolean("gridLoaded", false);
                dEditor.commit();
                // Appending the URL makes later loads rank it as a speed dial.
                bookmarkedUrlText = bookmarkedUrlText + urllink + "\n";

                int bookmarkSize = bookmarkStore.size();
                // Only the first bookmark with the same address and title is marked, and its rank
                // becomes 2 whatever it was.
                for (int i = 0; i < bookmarkSize; ++i) {
                    SavedItem item = bookmarkStore.get(i);
                    if (item.path.equals(urllink) && item.url.equals(userUrl)) {
                        bookmarkStore.get(i).rank = 2;
                        break;
                    }
                }

                int historySize = historyStore.size();
                for (int i = 0; i < historySize; ++i) {
                    SavedItem histItem = historyStore.get(i);
                    if (histItem.path.equals(urllink) && histItem.url.equals(userUrl)) {
                        // A history item already ranked 1 becomes 3; any other rank becomes 2.
                        if (histItem.rank == 1) {
                            historyStore.get(i).rank = 3;
                        } else {
                            historyStore.get(i).rank = 2;
                        }
                        break;
                    }
                }

                addShortcutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            speedDialView.clear();
                            speedDialView.addAll(speedDialStore);
                            bookmarkView.clear();
                            bookmarkView.addAll(bookmarkStore);
                            historyView.clear();
                            historyView.addAll(historyStore);

                            // A new adapter is needed to redraw the pages, since getItemPosition
                            // keeps the old ones; the current page is then selected again.
                            pagerAdapter = new TabPagerAdapter(bookmarkView, historyView,
                                    bookmarkStore, historyStore, speedDialView, speedDialStore);

                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(currentTab);
                        } catch (Exception ignored) {}

                        MainActivity.showToast(LinkList.this, "");

                        // Cleared only after the pager is rebuilt, so no other load starts in
                        // between.
                        loadingInProgress = false;
                    }
                });
            }
        };

        new Thread(addShortcutRunnable).start();
    }

    /**
     * Shows search for the bookmark tab only with an adapter, at least one entry and no open
     * delete panel; an active search is filtered again with the retained query.
     */
    public final void updateBookmarkSearch(int size) {
        MenuItem item = searchItem;
        if (item != null) {
            try {
                if (bookmarkAdapter != null && size > 0 && !addUrlBusy) {
                    searchView.setQueryHint(getString(R.string.bookmarksearch));
                    searchItem.setVisible(true);
                    searchView.setEnabled(true);
                    if (searchActive) {
                        bookmarkAdapter.filter(searchQuery);
                    }
                } else {
                    item.setVisible(false);
                    searchView.setEnabled(false);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Same rule as updateBookmarkSearch for the speed dial tab.
     */
    public final void updateSpeedDialSearch(int size) {
        MenuItem item = searchItem;
        if (item != null) {
            try {
                if (speedDialAdapter != null && size > 0 && !addUrlBusy) {
                    searchView.setQueryHint(getString(R.string.speedialsearch));
                    searchItem.setVisible(true);
                    searchView.setEnabled(true);
                    if (searchActive) {
                        speedDialAdapter.filter(searchQuery);
                    }
                } else {
                    item.setVisible(false);
                    searchView.setEnabled(false);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Same rule as updateBookmarkSearch for the history tab.
     */
    public final void updateHistorySearch(int size) {
        MenuItem item = searchItem;
        if (item != null) {
            try {
                if (historyAdapter != null && size > 0 && !addUrlBusy) {
                    searchView.setQueryHint(getString(R.string.historysearch));
                    searchItem.setVisible(true);
                    searchView.setEnabled(true);
                    if (searchActive) {
                        historyAdapter.filter(searchQuery);
                    }
                } else {
                    item.setVisible(false);
                    searchView.setEnabled(false);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Drops the search first so the counts refer to the full lists, then runs SelectionClearTask
     * on a worker thread with the three store sizes taken on the main thread.
     */
    public final void resetSelection() {
        if (!searchQuery.isEmpty()) {
            try {
                clearSearch();
            } catch (Exception ignored) {}
        }

        int bookmarkSize = bookmarkStore.size();
        int historySize = historyStore.size();
        int speedDialSize = speedDialStore.size();
        Handler handler = new Handler(getMainLooper());
        SelectionClearTask resetTask = new SelectionClearTask(this, speedDialSize, bookmarkSize, historySize, handler);
        new Thread(resetTask).start();
    }

    /**
     * Sets menuReady at once. After 10 ms the bar jumps to full; after another 100 ms it is reset,
     * the spinner hides and the tabs, menu and swiping unlock. loadingInProgress stays set for
     * those 110 ms, so taps in that window are still ignored.
     */
    public final void finishLoading() {
        menuReady = true;
        try {
            final ProgressBar progressBar = findViewById(R.id.progressBarLoad);
            final Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(100);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setIndeterminate(false);
                            progressBar.setProgress(0);
                            try {
                                findViewById(R.id.progressCircular).setVisibility(View.GONE);
                            } catch (Exception ignored) {}

                            loadingInProgress = false;
                            try {
                                viewPager.setSwipeLocked(false);
                                setTabsEnabled(true);
                                setMenuVisible(true);
                            } catch (Exception ignored) {}
                        }
                    }, 100L);
                }
            }, 10L);
        } catch (Exception ignored) {
            // If the bar cannot be found, the flag is cleared at once, but the screen is not
            // unlocked.
            loadingInProgress = false;
        }
    }

    /**
     * Clears the filter on every non-empty list, decides the clear-history button, and syncs the
     * select-all box against the full store sizes, using store size minus 2 for speed dials. Any
     * failure midway leaves searchActive as it was.
     */
    public final void clearSearch() {
        try {
            searchQuery = "";
            try {
                if (bookmarkAdapter != null && bookmarkView.size() > 0)
                    bookmarkAdapter.filter(searchQuery);
            } catch (Exception ignored) {}

            try {
                if (historyAdapter != null && historyView.size() > 0)
                    historyAdapter.filter(searchQuery);
            } catch (Exception ignored) {}

            try {
                if (speedDialAdapter != null && speedDialView.size() > 0)
                    speedDialAdapter.filter(searchQuery);
            } catch (Exception ignored) {}

            boolean hasSelection = selectedBookmarkCount > 0 || selectedHistoryCount > 0 || selectedSpeedDialCount > 0;
            if (currentTab == 2 && historyView.size() > 0 && !hasSelection)
                clearHistoryButton.setVisibility(View.VISIBLE);
            else
                clearHistoryButton.setVisibility(View.GONE);

            searchActive = false;
            historyPositions.clear();
            bookmarkPositions.clear();
            speedDialPositions.clear();

            if (currentTab == 0) {
                if (selectedSpeedDialCount == speedDialStore.size() - 2) {
                    if (selectAllBox != null) selectAllBox.setChecked(true);
                } else if (selectAllBox != null) {
                    selectAllBox.setChecked(false);
                }
            } else if (currentTab == 1) {
                if (selectedBookmarkCount == bookmarkStore.size()) {
                    if (selectAllBox != null) selectAllBox.setChecked(true);
                } else if (selectAllBox != null) {
                    selectAllBox.setChecked(false);
                }
            } else if (currentTab == 2) {
                if (selectedHistoryCount == historyStore.size()) {
                    if (selectAllBox != null) selectAllBox.setChecked(true);
                } else if (selectAllBox != null) {
                    selectAllBox.setChecked(false);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Turns the tab labels and the action labels on or off together; a disabled TextView ignores
     * clicks.
     */
    public final void setTabsEnabled(boolean enabled) {
        bookmarksTab.setEnabled(enabled);
        speedDialTab.setEnabled(enabled);
        historiesTab.setEnabled(enabled);
        bookmarksActions.setEnabled(enabled);
        speedDialActions.setEnabled(enabled);
        historiesActions.setEnabled(enabled);
    }

    /**
     * Orders by the size field, which holds the time, largest first: times 5 and 9 sort as 9, 5.
     * Equal times compare as 0, so the stable Collections.sort keeps their load order.
     */
    public static class RecentFirstComparator implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            final SavedItem cp1 = (SavedItem)obj1;
            final SavedItem cp2 = (SavedItem)obj2;

            if (cp2.size < cp1.size)
                return -1;
            else if (cp2.size == cp1.size)
                return 0;
            else
                return 1;
        }
    }

    /**
     * Inner, not static, class, so it can set LinkList's adapter fields. It keeps the activity's
     * own lists, not copies, so changes to them show after notifyDataSetChanged on the row
     * adapters.
     */
    public class TabPagerAdapter extends PagerAdapter {
        public final ArrayList<SavedItem> bookmarkView;
        public final ArrayList<SavedItem> historyView;
        public final ArrayList<SavedItem> bookmarkStore;
        public final ArrayList<SavedItem> historyStore;
        public final ArrayList<DownloadItem2> speedDialView;
        public final ArrayList<DownloadItem2> speedDialStore;

        public TabPagerAdapter(ArrayList<SavedItem> bookmarkView, ArrayList<SavedItem> historyView,
                ArrayList<SavedItem> bookmarkStore, ArrayList<SavedItem> historyStore,
                ArrayList<DownloadItem2> speedDialView, ArrayList<DownloadItem2> speedDialStore) {
            this.bookmarkView = bookmarkView;
            this.historyView = historyView;
            this.bookmarkStore = bookmarkStore;
            this.historyStore = historyStore;
            this.speedDialView = speedDialView;
            this.speedDialStore = speedDialStore;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.viewpagerhis_item, container, false);
            ListView favorList = view.findViewById(R.id.favorlistview);
            ListView historyList = view.findViewById(R.id.historylistview);
            GridView homeGrid = view.findViewById(R.id.homegridview);
            if (position == 0) {
                try {
                    favorList.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                    homeGrid.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {}

                // With no speed dials no adapter is made, and speedDialAdapter keeps any earlier
                // value.
                if (speedDialView.size() > 0) {
                    LinkList.this.speedDialAdapter = new LinkAdapter(LinkList.this, R.layout.row_grid, speedDialView);
                    homeGrid.setAdapter(LinkList.this.speedDialAdapter);
                }

                homeGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        LinkList list = LinkList.this;
                        if (!list.addUrlShown) {
                            // the built-in speed dials cannot be selected
                            if (speedDialView.size() > 6) {
                                list.bookmarkSelectMode = true;
                                list.historySelectMode = true;
                                list.speedDialSelectMode = true;
                                CheckBox box = list.selectAllBox;
                                if (box != null && box.getVisibility() == View.GONE) {
                                    // Here the count is compared with the full view size, not size
                                    // minus 2.
                                    if (list.selectedSpeedDialCount != speedDialView.size()) {
                                        list.selectAllBox.setChecked(false);
                                    } else {
                                        list.selectAllBox.setChecked(true);
                                    }
                                    list.selectAllBox.setVisibility(View.VISIBLE);
                                }
                                enterSelectionMode(list);
                            }
                        }
                        return false;
                    }
                });

                homeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressLint("SetTextI18n")
                    public final void handleClick(int pos) {
                        if (speedDialView.size() > 0) {
                            LinkList list = LinkList.this;
                            boolean selectMode = list.speedDialSelectMode;
                            try {
                                if (!selectMode) {
                                    DownloadItem2 item = speedDialView.get(pos);
                                    String imgPath = item.filePath;
                                    int size = speedDialView.size();
                                    // When only the six built-in entries exist, position 2 opens a
                                    // fixed URL instead of the stored one.
                                    if (size == 6) {
                                        if (pos == 2) {
                                            list.selectedUrl = "https://m.facebook.com/videos";
                                        } else {
                                            list.selectedUrl = item.fileName;
                                        }
                                    } else {
                                        list.selectedUrl = item.fileName;
                                    }

                                    if (list.selectedUrl != null) {
                                        list.openingUrl = true;
                                        startUrlLoad(list, imgPath);
                                    }
                                } else {
                                    int size = speedDialView.size();
                                    if (size > 6 && pos != -1) {
                                        DownloadItem2 item = speedDialView.get(pos);
                                        String url = item.fileName;
                                        String title = item.title;
                                        if (!url.isEmpty() && !title.isEmpty()) {
                                            if (item.selected) {
                                                item.selected = Boolean.FALSE;
                                                // The count stays between 0 and the store size minus
                                                // 2; with 9 stored entries it stops at 7.
                                                if (--list.selectedSpeedDialCount < 0) {
                                                    list.selectedSpeedDialCount = 0;
                                                }
                                            } else {
                                                item.selected = Boolean.TRUE;
                                                if (++list.selectedSpeedDialCount > speedDialStore.size() - 2) {
                                                    list.selectedSpeedDialCount = speedDialStore.size() - 2;
                                                }
                                            }

                                            list.speedDialAdapter.notifyDataSetChanged();
                                            list.statusText.setVisibility(View.VISIBLE);
                                            if (list.selectAllBox != null) {
                                                if (list.selectedSpeedDialCount != speedDialView.size() - 2) {
                                                    list.selectAllBox.setChecked(false);
                                                } else {
                                                    list.selectAllBox.setChecked(true);
                                                }

                                                if (list.selectAllBox.getVisibility() == View.GONE) {
                                                    list.selectAllBox.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            // Outside selection mode the status shows the stored
                                            // total, and the return keeps a warning shown above
                                            // 300 entries; in selection mode it shows the combined
                                            // counts.
                                            if (!list.speedDialSelectMode && !list.bookmarkSelectMode && !list.historySelectMode) {
                                                list.statusText.setText(speedDialStore.size() + " "
                                                        + list.getString(R.string.backupc));
                                                if (speedDialStore.size() > 300) {
                                                    list.warningText.setText(list.getString(R.string.warningspeed));
                                                    list.warningText.setVisibility(View.VISIBLE);
                                                    return;
                                                }
                                            } else {
                                                String msg = list.getString(R.string.speeddial)
                                                        + " [" + list.selectedSpeedDialCount + "/" + speedDialStore.size() + "] + "
                                                        + list.getString(R.string.listt)
                                                        + " [" + list.selectedBookmarkCount + "/" + bookmarkStore.size() + "] + "
                                                        + list.getString(R.string.histories)
                                                        + " [" + list.selectedHistoryCount + "/" + historyStore.size() + "] ";
                                                list.statusText.setText(msg);
                                            }

                                            list.warningText.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        try {
                            handleClick(pos);
                        } catch (Exception ignored) {}
                    }
                });
            }

            if (position == 1) {
                try {
                    favorList.setVisibility(View.VISIBLE);
                    historyList.setVisibility(View.GONE);
                    homeGrid.setVisibility(View.GONE);
                    LinkList.this.bookmarkAdapter = new VisitedAdapter(LinkList.this, bookmarkView);
                    favorList.setAdapter(LinkList.this.bookmarkAdapter);
                } catch (Exception ignored) {}

                favorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressLint("SetTextI18n")
                    public final void handleClick(int pos, View itemView) {
                        // count is the adapter's row count, which search may make smaller than the
                        // store.
                        final int count = LinkList.this.bookmarkAdapter.getCount();
                        if (count > 0) {
                            SavedItem item = (SavedItem) LinkList.this.bookmarkAdapter.getItem(pos);
                            LinkList list = LinkList.this;
                            if (!list.bookmarkSelectMode) {
                                // A tap outside selection mode with rows still marked clears the
                                // marks on a worker thread instead of opening a URL.
                                if (list.selectedBookmarkCount >= 1) {
                                    final Handler handler = new Handler(list.getMainLooper());
                                    Runnable clearRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < count; i++) {
                                                bookmarkView.get(i).selected = false;
                                            }
                                            LinkList.this.selectedBookmarkCount = 0;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        BaseAdapter adapter = LinkList.this.bookmarkAdapter;
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    } catch (Exception ignored) {}
                                                }
                                            });
                                        }
                                    };
                                    new Thread(clearRunnable).start();
                                } else {
                                    try {
                                        TextView urlView = itemView.findViewById(R.id.lurl);
                                        if (urlView != null) {
                                            // The URL is taken from the row's text, so it opens
                                            // whatever the row shows; openingUrl stops a second
                                            // tap from starting another load.
                                            list.selectedUrl = urlView.getText().toString();
                                            if (!list.openingUrl) {
                                                list.openingUrl = true;
                                                startUrlLoad(list, "");
                                            }
                                        }
                                    } catch (Exception ignored) {}
                                }
                            } else {
                                if (item.selected) {
                                    item.selected = false;
                                    if (--list.selectedBookmarkCount < 0) {
                                        list.selectedBookmarkCount = 0;
                                    }
                                } else {
                                    item.selected = true;
                                    // The count stays between 0 and the stored bookmark total.
                                    if (++list.selectedBookmarkCount > bookmarkStore.size()) {
                                        list.selectedBookmarkCount = bookmarkStore.size();
                                    }
                                }

                                if (list.selectAllBox != null) {
                                    if (list.selectedBookmarkCount != bookmarkView.size()) {
                                        list.selectAllBox.setChecked(false);
                                    } else {
                                        list.selectAllBox.setChecked(true);
                                    }

                                    if (list.selectAllBox.getVisibility() == View.GONE) {
                                        list.selectAllBox.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (list.statusText.getVisibility() == View.GONE) {
                                    list.statusText.setVisibility(View.VISIBLE);
                                }

                                if (!list.speedDialSelectMode && !list.bookmarkSelectMode && !list.historySelectMode) {
                                    list.statusText.setText(count + " " + list.getString(R.string.backupc));
                                    if (bookmarkStore.size() > 700) {
                                        list.warningText.setText(list.getString(R.string.warningspeed));
                                        list.warningText.setVisibility(View.VISIBLE);
                                    } else {
                                        list.warningText.setVisibility(View.GONE);
                                    }
                                } else {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(list.getString(R.string.speeddial));
                                    builder.append(" [");
                                    builder.append(list.selectedSpeedDialCount);
                                    builder.append("/");
                                    builder.append(speedDialStore.size());
                                    builder.append("] + ");
                                    builder.append(list.getString(R.string.listt));
                                    builder.append(" [");
                                    builder.append(list.selectedBookmarkCount);
                                    builder.append("/");
                                    builder.append(bookmarkStore.size());
                                    builder.append("] + ");
                                    String msg = builder.append(list.getString(R.string.histories))
                                            .append(" [").append(list.selectedHistoryCount).append("/").append(historyStore.size())
                                            .append("] ").toString();
                                    list.statusText.setText(msg);
                                    list.warningText.setVisibility(View.GONE);
                                }

                                try {
                                    BaseAdapter adapter = list.bookmarkAdapter;
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception ignored) {}
                            }
                        }
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        try {
                            if (!LinkList.this.addUrlShown) {
                                handleClick(pos, itemView);
                            }
                        } catch (Exception ignored) {}
                    }
                });

                favorList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        LinkList list = LinkList.this;
                        if (!list.addUrlShown) {
                            // A long press turns on selection mode for all three tabs, not only
                            // this one.
                            list.bookmarkSelectMode = true;
                            list.historySelectMode = true;
                            list.speedDialSelectMode = true;
                            CheckBox box = list.selectAllBox;
                            if (box != null && box.getVisibility() == View.GONE) {
                                if (list.selectedBookmarkCount != bookmarkView.size()) {
                                    list.selectAllBox.setChecked(false);
                                } else {
                                    list.selectAllBox.setChecked(true);
                                }
                                list.selectAllBox.setVisibility(View.VISIBLE);
                            }
                            enterSelectionMode(list);
                        }
                        return false;
                    }
                });
            } else if (position == 2) {
                try {
                    favorList.setVisibility(View.GONE);
                    homeGrid.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                    LinkList.this.historyAdapter = new HistoryAdapter3(LinkList.this, historyView);
                    historyList.setAdapter(LinkList.this.historyAdapter);
                } catch (Exception ignored) {}

                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressLint("SetTextI18n")
                    public final void handleClick(int pos, View itemView) {
                        // Same flow as the bookmark click, with the history adapter, counts and
                        // the 850 warning threshold.
                        final int count = LinkList.this.historyAdapter.getCount();
                        if (count > 0) {
                            SavedItem item = (SavedItem) LinkList.this.historyAdapter.getItem(pos);
                            LinkList list = LinkList.this;
                            if (!list.historySelectMode) {
                                if (list.selectedHistoryCount >= 1) {
                                    final Handler handler = new Handler(list.getMainLooper());
                                    Runnable clearRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < count; i++) {
                                                historyView.get(i).selected = false;
                                            }
                                            LinkList.this.selectedHistoryCount = 0;
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        BaseAdapter adapter = LinkList.this.historyAdapter;
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                    } catch (Exception ignored) {}
                                                }
                                            });
                                        }
                                    };
                                    new Thread(clearRunnable).start();
                                } else {
                                    try {
                                        TextView urlView = itemView.findViewById(R.id.lurl);
                                        if (urlView != null) {
                                            list.selectedUrl = urlView.getText().toString();
                                            if (!list.openingUrl) {
                                                list.openingUrl = true;
                                                startUrlLoad(list, "");
                                            }
                                        }
                                    } catch (Exception ignored) {}
                                }
                            } else {
                                if (item.selected) {
                                    item.selected = false;
                                    if (--list.selectedHistoryCount < 0) {
                                        list.selectedHistoryCount = 0;
                                    }
                                } else {
                                    item.selected = true;
                                    if (++list.selectedHistoryCount > historyStore.size()) {
                                        list.selectedHistoryCount = historyStore.size();
                                    }
                                }

                                if (list.selectAllBox != null) {
                                    if (list.selectedHistoryCount != historyView.size()) {
                                        list.selectAllBox.setChecked(false);
                                    } else {
                                        list.selectAllBox.setChecked(true);
                                    }

                                    if (list.selectAllBox.getVisibility() == View.GONE) {
                                        list.selectAllBox.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (list.statusText.getVisibility() == View.GONE) {
                                    list.statusText.setVisibility(View.VISIBLE);
                                }

                                if (!list.speedDialSelectMode && !list.bookmarkSelectMode && !list.historySelectMode) {
                                    list.statusText.setText(count + " " + list.getString(R.string.backupc));
                                    if (historyStore.size() > 850) {
                                        list.warningText.setText(list.getString(R.string.warningspeed));
                                        list.warningText.setVisibility(View.VISIBLE);
                                    } else {
                                        list.warningText.setVisibility(View.GONE);
                                    }
                                } else {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(list.getString(R.string.speeddial));
                                    builder.append(" [");
                                    builder.append(list.selectedSpeedDialCount);
                                    builder.append("/");
                                    builder.append(speedDialStore.size());
                                    builder.append("] + ");
                                    builder.append(list.getString(R.string.listt));
                                    builder.append(" [");
                                    builder.append(list.selectedBookmarkCount);
                                    builder.append("/");
                                    builder.append(bookmarkStore.size());
                                    builder.append("] + ");
                                    String msg = builder.append(list.getString(R.string.histories))
                                            .append(" [").append(list.selectedHistoryCount).append("/").append(historyStore.size())
                                            .append("] ").toString();
                                    list.statusText.setText(msg);
                                    list.warningText.setVisibility(View.GONE);
                                }

                                try {
                                    BaseAdapter adapter = list.historyAdapter;
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (Exception ignored) {}
                            }
                        }
                    }

                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        try {
                            if (!LinkList.this.addUrlShown) {
                                handleClick(pos, itemView);
                            }
                        } catch (Exception ignored) {}
                    }
                });

                historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        LinkList list = LinkList.this;
                        if (!list.addUrlShown) {
                            list.bookmarkSelectMode = true;
                            list.historySelectMode = true;
                            list.speedDialSelectMode = true;
                            CheckBox box = list.selectAllBox;
                            if (box != null && box.getVisibility() == View.GONE) {
                                if (list.selectedHistoryCount != historyView.size()) {
                                    list.selectAllBox.setChecked(false);
                                } else {
                                    list.selectAllBox.setChecked(true);
                                }
                                list.selectAllBox.setVisibility(View.VISIBLE);
                            }
                            enterSelectionMode(list);
                            // The clear-history button hides because selection mode has its own
                            // delete action.
                            list.clearHistoryButton.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
            }

            // The page view itself is added to the container and returned as the key that
            // isViewFromObject checks.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Always three pages, matching currentTab 0 to 2.
            return 3;
        }

        @Override
        public int getItemPosition(Object object) {
            // -1 is PagerAdapter.POSITION_UNCHANGED, so notifyDataSetChanged keeps the pages; a
            // full redraw needs a new adapter, as reloadLists and addHomeShortcut create.
            return -1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
