/*
 * Shows a paged, checkable list of media URLs passed in the launching intent, and fetches each
 * row's remote file size in the background. ItemParser splits the newline-separated URL, thumbnail
 * and title extras into DownloadItem objects. It stores them all in allItems and copies the first
 * pageSize of them into pageItems. SizeFetcher then asks the server of each item on the current
 * page for its Content-Length and writes a size label onto that item. The previous and next
 * buttons move the pageStart/pageEnd window and run PageLoader, which copies that slice of
 * allItems and starts SizeFetcher again. The loading flag stays set from the start of a parse or
 * page load until SizeFetcher ends, and while it is set the navigation and download buttons only
 * raise the cancelled flag that the size loop checks.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.listeners.DownloadItem;
import app.listeners.DownloadListAdapter;
import app.listeners.SaveQueryUrlsTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

public class DownloadPr extends AppCompatActivity {

    public static final int NO_FLAG = 0;
    /**
     * Rebuilt each time pageItems is refilled; the check-all menu item refreshes the rows only
     * when this is not null.
     */
    public DownloadListAdapter adapter = null;
    public TextView statusView;
    public ListView listView;
    /**
     * Visible while ItemParser, PageLoader or SizeFetcher runs and hidden when SizeFetcher ends;
     * pressing it raises cancelled so the size loop stops early.
     */
    public Button loadThumbButton;
    /**
     * Hidden while a page is loading and shown again once SizeFetcher has finished.
     */
    public Button prevButton;
    public TableLayout loadLayout;
    /**
     * Reused as a scratch count: first the number of parsed URLs, then the size of the current
     * page, and reset to 0 after a page is shown.
     */
    public int urlCount = 0;
    /**
     * Newline-separated media URLs from the "VideoreceivedStr" extra; when this is empty no
     * parsing starts and the stop button closes the screen.
     */
    public String receivedUrls = "";
    /**
     * Raw title text that ItemParser searches for runs of the form "AIFbr*<title>ETitleE<url>\n".
     */
    public String receivedTitles = "";
    /**
     * Newline-separated thumbnail entries from the "Results" extra, one line for each URL.
     */
    public String receivedResults = "";
    /**
     * Parallel to thumbList: entry i of thumbList belongs to entry i of urlList, and items are
     * built only when both lists have the same size.
     */
    public ArrayList<String> urlList = new ArrayList<>();
    public ArrayList<String> thumbList = new ArrayList<>();
    /**
     * The list the adapter shows, at most pageSize long. Its entries are the same objects stored
     * in allItems, so setting selected or a size label on one shows through both lists.
     */
    public ArrayList<DownloadItem> pageItems;
    /**
     * Work list that PageLoader and SizeFetcher fill off the main thread; their onPostExecute
     * copies it into pageItems, so the adapter's list is only replaced on the main thread.
     */
    public ArrayList<DownloadItem> pageBuffer;
    /**
     * Every unique item that ItemParser built, in input order; pages are slices of this list.
     */
    public ArrayList<DownloadItem> allItems;
    public int pageSize = 10;
    /**
     * pageStart is inclusive and pageEnd is exclusive. The status line shows them as pageStart + 1
     * to pageEnd, so the window 10..20 reads "[11 - 20]".
     */
    public int pageStart = 0;
    public int pageEnd = 10;
    /**
     * Flipped by the check-all menu item and cleared on every page change, so the first press on a
     * new page selects rather than clears.
     */
    public boolean allChecked = false;
    /**
     * Pixel value computed in onCreate and passed to MainActivity.showToast when there is no
     * network.
     */
    public int gridWidth = 10;
    /**
     * Running count of selected items across all pages, clamped to the range 0 to allItems.size()
     * after each change.
     */
    public int selectedCount = 0;
    /**
     * Checked by SizeFetcher between requests and reset to false when SizeFetcher finishes.
     */
    public boolean cancelled = false;
    /**
     * True from the start of ItemParser or PageLoader until SizeFetcher finishes, or until
     * PageLoader finds an empty window.
     */
    public boolean loading = false;
    // set when the received lists could not be turned into items; the screen then closes
    public boolean parsed = false;

    // Cuts the byte range parameters off a media URL.
    public static String stripRangeParams(DownloadPr pr, String url) {
        // Cuts first at "&bytestart=" and then at "&range=" in what is left. For example,
        // "v.mp4?a=1&range=0-99&bytestart=5" becomes "v.mp4?a=1". A null url throws at contains;
        // the exception is caught and null is returned unchanged.
        String result;
        try {
            if (url.contains("&bytestart=")) {
                result = url.substring(0, url.indexOf("&bytestart="));
            } else {
                result = url;
            }
        } catch (Exception ignored) {
            return url;
        }
        try {
            if (result.contains("&range=")) {
                result = result.substring(0, url.indexOf("&range="));
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    @SuppressLint({"RtlHardcoded", "SetTextI18n"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK level decides both whether a font resource can be loaded and how gridWidth is
        // computed below.
        int version = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_preview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        statusView = findViewById(R.id.statusView);
        toolbar.setNavigationIcon(R.drawable.ic_left);
        // The title is a custom TextView in the action bar; DISPLAY_SHOW_CUSTOM on its own shows
        // that view in place of the default title.
        TextView titleTextView = new TextView(this);
        titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleTextView.setGravity(Gravity.START | Gravity.LEFT);
        titleTextView.setTextSize(16);
        titleTextView.setTypeface(null, Typeface.BOLD);
        // Resources.getFont exists only from API 26. Older devices, and any failed font load, keep
        // the bold default typeface set just above.
        if (version >= Build.VERSION_CODES.O) {
            try {
                Typeface face = getResources().getFont(R.font.timesbd);
                titleTextView.setTypeface(face);
            } catch (Exception ignored) {

            }
        }
        titleTextView.setSingleLine();
        String text = getString(R.string.appname);
        titleTextView.setText(text);
        titleTextView.setAllCaps(true);
        // The gradient runs from the origin to the point (measured text width, text size), so the
        // five colours spread across the title text itself; CLAMP extends the end colours beyond
        // that span.
        float textWidth = titleTextView.getPaint().measureText(text);
        Shader textShader = new LinearGradient(0, 0, textWidth, titleTextView.getTextSize(),
                new int[]{Color.parseColor("#F97C3C"),
                        Color.parseColor("#FDB54E"),
                        Color.parseColor("#64B678"),
                        Color.parseColor("#478AEA"),
                        Color.parseColor("#8446CC")},
                null, Shader.TileMode.CLAMP);
        titleTextView.getPaint().setShader(textShader);
        if (supportActionBar != null) {
            supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            supportActionBar.setCustomView(titleTextView);
        }
        // These lists must exist before ItemParser starts below, because its background thread
        // adds to them.
        pageItems = new ArrayList<>();
        pageBuffer = new ArrayList<>();
        allItems = new ArrayList<>();
        listView = findViewById(R.id.listViewSelect);
        loadLayout = findViewById(R.id.layLoad);
        Button closeButton = findViewById(R.id.btnclose);
        Button downloadButton = findViewById(R.id.btndownl);
        Button nextButton = findViewById(R.id.btnloadnxt);
        urlList = new ArrayList<>();
        thumbList = new ArrayList<>();
        loadThumbButton = findViewById(R.id.stnloadthum);
        prevButton = findViewById(R.id.btnloadpre);
        // Starts at 50. On API 29 (Q) the value is 32dp converted to pixels with the display
        // density, for example 96 at density 3.0; on other levels it comes from
        // MainActivity.getTopOffset. Missing resources or any exception give 100.
        try {
            gridWidth = 50;
            if (version != Build.VERSION_CODES.Q) {
                gridWidth = MainActivity.getTopOffset(this);
            } else {
                Resources resources = this.getResources();
                if (resources != null) {
                    gridWidth = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            32, resources.getDisplayMetrics());
                } else {
                    gridWidth = 100;
                }
            }
        } catch (Exception e) {
            gridWidth = 100;
        }
        // Parsing starts only when the URL extra is present and not empty. Otherwise the lists
        // stay empty, nothing is shown, and the stop button closes the screen.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    receivedUrls = bundle.getString("VideoreceivedStr", "");
                    if (!receivedUrls.isEmpty()) {
                        receivedResults = bundle.getString("Results", "");
                        receivedTitles = bundle.getString("VideoreceivedStrTitle", "");
                        new ItemParser().execute();
                    }
                }
            }
        } catch (Exception ignored) {

        }
        loadThumbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ends the running SizeFetcher loop early; the page it has already collected
                // is still shown when it finishes.
                cancelled = true;
                if (receivedUrls.isEmpty()) {
                    finish();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pageItems, the adapter's list. Because that item object is also
                // in allItems, the selection survives moving to another page and back.
                DownloadItem item = pageItems.get(position);
                CheckBox box = view.findViewById(R.id.thumpcheck);
                if (item.selected) {
                    item.selected = false;
                    box.setChecked(false);
                    selectedCount--;
                    if (selectedCount < 0) {
                        selectedCount = 0;
                    }
                } else {
                    item.selected = true;
                    box.setChecked(true);
                    selectedCount++;
                    // The clamp keeps the count within 0 to allItems.size() even if the flags and
                    // the count drift apart.
                    if (selectedCount > allItems.size()) {
                        selectedCount = allItems.size();
                    }
                }
                if (statusView.getVisibility() == View.GONE) {
                    statusView.setVisibility(View.VISIBLE);
                }
                // With more than one page, the line shows the window and the total. For example,
                // pageStart 10, pageEnd 20, 25 items and 3 selected give "[11 - 20]/25 :: 3 "
                // followed by the nselect string. With a single page it shows the item count
                // instead.
                if (allItems.size() > pageSize) {
                    if (selectedCount <= 0) {
                        statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size());
                    } else {
                        statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size() + " :: " + selectedCount + " " + getString(R.string.nselect));
                    }
                } else {
                    if (selectedCount <= 0) {
                        statusView.setText(allItems.size() + " " + getString(R.string.items));
                    } else {
                        statusView.setText(allItems.size() + " " + getString(R.string.items)
                                + " :: " + selectedCount + " " + getString(R.string.nselect));
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a load is running, this press only asks SizeFetcher to stop.
                if (loading) {
                    cancelled = true;
                    return;
                }
                try {
                    // SaveQueryUrlsTask gets the activity and a Handler bound to the main looper,
                    // and runs on its own new thread rather than blocking the UI.
                    if (selectedCount > 0) {
                        DownloadPr context = DownloadPr.this;
                        android.os.Handler handler = new
                                Handler(context.getMainLooper());
                        SaveQueryUrlsTask task = new SaveQueryUrlsTask(context, handler);
                        Thread thread = new Thread(task);
                        thread.start();
                    } else {
                        // With nothing selected, the status line reports zero selections in the
                        // same format as the current paging state.
                        if (allItems.size() > pageSize) {
                            statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size() + " :: 0 " + getString(R.string.nselect));
                        } else {
                            statusView.setText(" 0 " + getString(R.string.nselect));
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While loading, the press only raises cancelled, and the window is left
                // unchanged.
                if (loading) {
                    cancelled = true;
                    return;
                }
                int listSize = allItems.size();
                int step = pageSize;
                int pages = listSize / step;
                allChecked = false;
                // Steps back one page and wraps from the first page to the last. With 25 items and
                // step 10, from 0..10: pageStart becomes -10 and pageEnd 0 is raised to min(10,
                // 25) = 10. Then pageStart < 0 sets pageStart to 20 and pageEnd to min(30, 25) =
                // 25.
                pageStart = pageStart - step;
                pageEnd = pageStart + step;
                if (pageEnd <= Math.min(step, listSize)) {
                    pageEnd = Math.min(step, listSize);
                }
                if (pageStart < 0) {
                    pageStart = step * pages;
                    pageEnd = Math.min(step * (pages + 1), listSize);
                }
                // A loader starts only for a non-empty window. With an empty list, pages is 0 and
                // the window ends as 0..0, so nothing runs.
                if (pageEnd > pageStart) {
                    new PageLoader().execute();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    cancelled = true;
                    return;
                }
                int listSize = allItems.size();
                int step = pageSize;
                int pages = listSize / step;
                allChecked = false;
                // Steps forward one page. With 25 items and step 10 (pages = 2), 0..10 becomes
                // 10..20. From 10..20, pageStart reaches 20, which equals step * pages, so pageEnd
                // is cut to min(30, 25) = 25. From 20..25, the window 30..35 overruns the list and
                // wraps to 0..10.
                pageStart = pageStart + step;
                pageEnd = pageEnd + step;
                // The last, possibly short page starts at step * pages; any other window that runs
                // past the end of the list wraps back to the first page.
                if (pageStart == step * pages) {
                    pageEnd = Math.min(step * (pages + 1), listSize);
                } else {
                    if (pageEnd > listSize) {
                        pageEnd = Math.min(step, listSize);
                        pageStart = 0;
                    }
                }
                // Same guard as the previous button: only a window with pageEnd above pageStart is
                // loaded.
                if (pageEnd > pageStart) {
                    new PageLoader().execute();
                }
            }
        });
    }

    /**
     * setOptionalIconsVisible belongs to the support library's MenuBuilder, which lint marks as
     * restricted; it makes overflow items show their icons.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.previewdownmenu, menu);
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
        }
        // The checkable item selects or clears only the rows of the current page, not the whole of
        // allItems.
        MenuItem checkItem = menu.findItem(R.id.checkable);
        checkItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // allChecked flips first, so the branch taken is the new state; on an empty page
                // the flag still flips and the method returns without changes.
                allChecked = !allChecked;
                try {
                    int count;
                    if (allChecked) {
                        count = pageItems.size();
                        if (count <= 0) {
                            return false;
                        }
                        int i;
                        // Only items whose state changes move selectedCount. On a page of 10 with
                        // 3 already selected, the press adds 7.
                        for (i = 0; i < count; i++) {
                            DownloadItem obj = pageItems.get(i);
                            if (!obj.selected) {
                                obj.selected = true;
                                // pageItems[i] sits at pageStart + i in allItems; writing the same
                                // object back keeps both lists aligned even if that slot held
                                // another reference.
                                int index = pageStart + i;
                                if (index < allItems.size()) {
                                    allItems.set(index, obj);
                                }
                                selectedCount++;
                            }
                        }
                        if (selectedCount > allItems.size()) {
                            selectedCount = allItems.size();
                        }
                        if (statusView.getVisibility() == View.GONE) {
                            statusView.setVisibility(View.VISIBLE);
                        }
                        if (allItems.size() > pageSize) {
                            if (selectedCount <= 0) {
                                statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size());
                            } else {
                                statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size() + " :: " + selectedCount + " " + getString(R.string.nselect));
                            }
                        } else {
                            if (selectedCount <= 0) {
                                statusView.setText(allItems.size() + " " + getString(R.string.items));
                            } else {
                                statusView.setText(allItems.size() + " " + getString(R.string.items) + " :: "
                                        + selectedCount + " " + getString(R.string.nselect));
                            }
                        }
                        // Without an adapter there is nothing to redraw, so only the status line
                        // is updated.
                        if (adapter == null) {
                            return false;
                        }
                    } else {
                        count = pageItems.size();
                        if (count <= 0) {
                            return false;
                        }
                        int i;
                        // Clearing mirrors selecting: only items that were selected lower the
                        // count, and the count is floored at 0.
                        for (i = 0; i < count; i++) {
                            DownloadItem obj = pageItems.get(i);
                            if (obj.selected) {
                                obj.selected = false;
                                int index = pageStart + i;
                                if (index < allItems.size()) {
                                    allItems.set(index, obj);
                                }
                                selectedCount--;
                            }
                        }
                        if (selectedCount < 0) {
                            selectedCount = 0;
                        }
                        if (statusView.getVisibility() == View.GONE) {
                            statusView.setVisibility(View.VISIBLE);
                        }
                        if (allItems.size() > pageSize) {
                            if (selectedCount <= 0) {
                                statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size());
                            } else {
                                statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size() + " :: "
                                        + selectedCount + " " + getString(R.string.nselect));
                            }
                        } else {
                            if (selectedCount <= 0) {
                                statusView.setText(allItems.size() + " " + getString(R.string.items));
                            } else {
                                statusView.setText(allItems.size() + " " + getString(R.string.items) + " :: "
                                        + selectedCount + " " + getString(R.string.nselect));
                            }
                        }
                        if (adapter == null) {
                            return false;
                        }
                    }
                    // Redraws the rows so their checkboxes match the new selected flags.
                    adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
                // Returning false leaves the menu item to the normal menu handling after this
                // listener.
                return false;
            }
        });
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /**
     * Opens DownloadPreview for one URL while a network is active. The URL, the title and a folder
     * path under the external storage root go inside one Bundle stored as the "VIDEOURL" extra,
     * not as top-level extras.
     */
    public void openPreview(String urlStr, String title) {
        boolean isInternet = false;
        try {
            ConnectivityManager cmManager = (ConnectivityManager)
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, so a non-null
            // result counts as online; a failed lookup counts as offline.
            if (cmManager != null && cmManager.getActiveNetworkInfo() != null) {
                isInternet = true;
            }
        } catch (Exception ignored) {
        }
        if (isInternet) {
            // A null or empty URL does nothing and shows no message.
            if (urlStr != null && !urlStr.isEmpty()) {
                Intent intent = new Intent(this, DownloadPreview.class);
                Bundle bundle = new Bundle();
                bundle.putString("URL", urlStr);
                bundle.putString("TITLEURL", title);
                bundle.putString("Path", Environment.getExternalStorageDirectory() + "/Ifbrowser/");
                intent.putExtra("VIDEOURL", bundle);
                startActivity(intent);
            }
        } else {
            // gridWidth from onCreate is passed along with the error text to the toast helper.
            MainActivity.showToast(this, 4, 4, "ERR_INTERNET_DISCONNECTED", gridWidth);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        if (newBase != null) {
            try {
                Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
                float fontScale = 1;
                overrideConfiguration.fontScale = fontScale;
                applyOverrideConfiguration(overrideConfiguration);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, whatever is loading.
        finish();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's navigation arrow reports android.R.id.home, and it closes the screen the
        // same way as back.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the received extras into DownloadItem objects on a background thread, then shows the
     * first page and starts SizeFetcher for it. As an inner class it reads and fills the
     * activity's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class ItemParser extends AsyncTask<String, Integer, String> {

        @SuppressLint("SetTextI18n")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // loading is raised before the background work starts, so navigation presses during
            // parsing become cancel requests.
            loading = true;
            try {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(getString(R.string.Down1g));
            } catch (Exception ignored) {

            }
            // The stop button stays visible and the previous button stays hidden until SizeFetcher
            // ends.
            try {
                loadThumbButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.GONE);
            } catch (Exception ignored) {

            }
        }

        @Override
        public String doInBackground(String... sUrl) {
            try {
                // Nothing is parsed unless receivedUrls contains a newline, so a single URL with
                // no trailing newline leaves urlList empty and the screen closes. String.split
                // drops trailing empty strings, so "a\nb\n" yields two URLs.
                if (receivedUrls.contains("\n")) {
                    String[] urls = receivedUrls.split("\n");
                    int urlTotal = urls.length;
                    if (urlTotal > 0) {
                        urlList.addAll(Arrays.asList(urls));
                    }
                    int thumbTotal = 0;
                    if (receivedResults.contains("\n")) {
                        String[] thumbs = receivedResults.split("\n");
                        thumbTotal = thumbs.length;
                        // Thumbnail lines are kept only when there is exactly one for each URL;
                        // otherwise thumbList stays empty here.
                        if (urlTotal > 0 && urlTotal == thumbTotal) {
                            for (int i = 0; i < thumbTotal; i++) {
                                String thumb = "";
                                try {
                                    thumb = thumbs[i];
                                } catch (Exception ignored) {

                                }
                                // Entries pointing at safe_image.php and the "IFEmpty" placeholder
                                // become empty strings but keep their slot, so indexes still match
                                // the URLs.
                                if (thumb.contains("safe_image.php")) {
                                    thumb = "";
                                }
                                if (thumb.equals("IFEmpty")) {
                                    thumb = "";
                                }
                                thumbList.add(thumb);
                            }
                        }
                    }
                    // without usable thumbnails the video URLs themselves are used
                    if (!((urlTotal <= 0 || urlTotal == thumbTotal) && !receivedResults.isEmpty() && thumbTotal != 0)) {
                        // The guard keeps the thumbnail list only when the counts matched,
                        // receivedResults is not empty and at least one line was read. For
                        // example, 3 URLs with 2 thumbnail lines take this rebuild.
                        thumbList.clear();
                        try {
                            // Each URL adds exactly one entry: its cleaned URL when it contains
                            // ".mp4" or both "tiktok" and "video_mp4", and "" otherwise. So
                            // thumbList ends with the same length as urlList.
                            for (int i = 0; i < urlTotal; i++) {
                                String url = urlList.get(i);
                                if (url != null) {
                                    String cleanUrl = stripRangeParams(DownloadPr.this, url);
                                    if (cleanUrl.contains(".mp4")) {
                                        thumbList.add(cleanUrl);
                                        continue;
                                    }
                                    if (cleanUrl.contains("tiktok") && cleanUrl.contains("video_mp4")) {
                                        thumbList.add(cleanUrl);
                                        continue;
                                    }
                                }
                                thumbList.add("");
                            }
                        } catch (Exception ignored) {

                        }
                    }
                }
            } catch (Exception ignored) {

            }
            // Items are built only when every URL has a thumbnail slot. Otherwise parsed is set to
            // true below, and onPostExecute closes the screen.
            urlCount = urlList.size();
            int thumbCount = thumbList.size();
            parsed = false;
            if (urlCount > 0 && urlCount == thumbCount) {
                // Each accepted URL and each file name is appended followed by "\n", and lookups
                // search for value + "\n" to skip repeats.
                StringBuilder seenUrls = new StringBuilder();
                StringBuilder seenNames = new StringBuilder();
                // added counts kept items, not loop positions, so pageItems gets the first
                // pageSize items that survive the skips.
                int added = 0;
                for (int i = 0; i < urlCount; i++) {
                    DownloadItem item;
                    String cleanUrl;
                    String urlLine;
                    String thumb;
                    try {
                        String url = urlList.get(i);
                        if (url == null) {
                            continue;
                        }
                        cleanUrl = stripRangeParams(DownloadPr.this, url);
                        urlLine = cleanUrl + "\n";
                        // Skips empty URLs and repeats after range stripping; two URLs that differ
                        // only after "&bytestart=" collapse to one. URLs containing both ".m3u8"
                        // and ".png" are dropped next.
                        if (cleanUrl.isEmpty() || seenUrls.indexOf(urlLine) != -1) {
                            continue;
                        }
                        if (cleanUrl.contains(".m3u8") && cleanUrl.contains(".png")) {
                            continue;
                        }
                        // title holds this URL's thumbnail entry and url the cleaned URL; path and
                        // date are filled below.
                        item = new DownloadItem();
                        item.url = cleanUrl;
                        seenUrls.append(urlLine);
                        item.selected = false;
                        thumb = thumbList.get(i);
                        item.title = thumb;
                    } catch (Exception ignored) {
                        continue;
                    }
                    try {
                        String titleKey = "ETitleE" + urlLine;
                        String name = "";
                        if (receivedTitles.contains(titleKey)) {
                            String before = receivedTitles.substring(0, receivedTitles.indexOf(titleKey));
                            if (before.contains("AIFbr*")) {
                                // Adding 6 steps over the six characters of "AIFbr*".
                                int start = before.lastIndexOf("AIFbr*") + 6;
                                if (start <= before.length()) {
                                    String title = before.substring(start);
                                    if (cleanUrl.endsWith(".mp3")) {
                                        title = title + ".mp3";
                                    } else if (cleanUrl.endsWith(".m4a")) {
                                        title = title + ".m4a";
                                    }
                                    // The title, with any audio extension added, goes through
                                    // MainActivity.sanitizeFileName before it is used as the file
                                    // name.
                                    name = MainActivity.sanitizeFileName(title, false);
                                }
                            }
                        }
                        // With no title, the name comes from MainActivity.fileNameFromUrl. A
                        // repeat of an earlier name gets the loop index in front, so a second
                        // "clip.mp4" at i = 4 becomes "4_clip.mp4".
                        if (name.isEmpty()) {
                            name = MainActivity.fileNameFromUrl(cleanUrl, DownloadPr.this);
                            // A thumbnail entry of exactly "IFEmpty.mp3" is treated as audio, so
                            // ".mp4" in the derived name is swapped for ".mp3".
                            if (thumb.equals("IFEmpty.mp3")) {
                                name = name.replaceAll(".mp4", ".mp3");
                            }
                            if (seenNames.toString().contains(name + "\n")) {
                                name = i + "_" + name;
                            }
                        }
                        seenNames.append(name);
                        seenNames.append("\n");
                        item.path = name;
                        // date starts empty so that SizeFetcher picks up the item; it later holds
                        // the size label.
                        item.date = "";
                        if (added < pageSize) {
                            pageItems.add(item);
                        }
                        allItems.add(item);
                        added++;
                    } catch (Exception ignored) {

                    }
                }
                // Reaching this return leaves parsed false, even when every URL was skipped.
                return null;
            }
            parsed = true;
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // urlCount now holds the size of the first page, not the number of parsed URLs.
            urlCount = pageItems.size();
            if (parsed) {
                finish();
            } else if (urlCount > 0) {
                try {
                    adapter = new DownloadListAdapter(DownloadPr.this, pageItems);
                    listView.setAdapter(adapter);
                } catch (Exception ignored) {

                }
                try {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getString(R.string.Down1g));
                } catch (Exception ignored) {

                }
                try {
                    loadThumbButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
                // SizeFetcher must start only after pageItems is final, because it copies that
                // list into pageBuffer.
                new SizeFetcher().execute();
            }
        }

        /**
         * ItemParser publishes no progress, so this only calls super.
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Asks each item's server on the current page for its Content-Length and stores "\n[<formatted
     * size>]" or "\nNot available" in the item's date field, then shows the page and ends the
     * loading state. Cancellation only works through the cancelled flag: the loop returns early,
     * and onPostExecute still runs.
     */
    @SuppressLint("StaticFieldLeak")
    public class SizeFetcher extends AsyncTask<String, Integer, String> {

        @SuppressLint("SetTextI18n")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... sUrl) {
            // pageBuffer holds the same objects as pageItems, so a label written through
            // pageBuffer.get(i) also appears on the item in pageItems and in allItems.
            urlCount = pageItems.size();
            if (urlCount > 0) {
                pageBuffer.clear();
                pageBuffer.addAll(pageItems);
                for (int i = 0; i < urlCount && !cancelled; i++) {
                    if (i < pageItems.size()) {
                        DownloadItem item = pageItems.get(i);
                        if (item != null) {
                            String size = item.date;
                            String sizeLabel = "\nNot available";
                            // Items that already carry a size keep it, so returning to a page asks
                            // again only for unlabelled or "\nNot available" items. URLs
                            // containing ".m3u8" are never asked and keep their current label.
                            if (size == null || size.isEmpty() || size.equals("\nNot available")) {
                                String url = item.url;
                                if (!url.contains(".m3u8")) {
                                    if (cancelled) {
                                        return null;
                                    }
                                    // length stays 0 if opening or reading fails, and that gives
                                    // the "Not available" label.
                                    int length = 0;
                                    try {
                                        URL link = new URL(url);
                                        // getContentLength connects on its own and reads the
                                        // response headers. It returns -1 when the header is
                                        // missing or the value does not fit in an int, and that
                                        // also gives "Not available".
                                        if (url.startsWith("https")) {
                                            if (cancelled) {
                                                return null;
                                            }
                                            HttpsURLConnection connection = (HttpsURLConnection) link.openConnection();
                                            // URLs containing both "tiktok" and "video_mp4" get a
                                            // Referer header, and a non-empty cookie from
                                            // MainActivity.getCookie is attached. A failure while
                                            // setting headers is ignored, so the request still
                                            // goes out.
                                            boolean isTiktok = url.contains("tiktok") && url.contains("video_mp4");
                                            try {
                                                if (isTiktok) {
                                                    connection.setRequestProperty("Referer", "https://www.tiktok.com/");
                                                }
                                                String cookie = MainActivity.getCookie(url);
                                                if (!cookie.isEmpty()) {
                                                    connection.setRequestProperty("Cookie", cookie);
                                                }
                                            } catch (Exception ignored) {

                                            }
                                            length = connection.getContentLength();
                                        } else if (url.startsWith("http")) {
                                            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
                                            // Same header rules as the https branch, for plain
                                            // http URLs.
                                            boolean isTiktok = url.contains("tiktok") && url.contains("video_mp4");
                                            if (cancelled) {
                                                return null;
                                            }
                                            try {
                                                if (isTiktok) {
                                                    connection.setRequestProperty("Referer", "https://www.tiktok.com/");
                                                }
                                                String cookie = MainActivity.getCookie(url);
                                                if (!cookie.isEmpty()) {
                                                    connection.setRequestProperty("Cookie", cookie);
                                                }
                                            } catch (Exception ignored) {

                                            }
                                            length = connection.getContentLength();
                                        } else {
                                            // Other schemes get an explicit connect before the
                                            // length is read.
                                            if (cancelled) {
                                                return null;
                                            }
                                            URLConnection connection = link.openConnection();
                                            try {
                                                String cookie = MainActivity.getCookie(url);
                                                if (!cookie.isEmpty()) {
                                                    connection.setRequestProperty("Cookie", cookie);
                                                }
                                            } catch (Exception ignored) {

                                            }
                                            connection.connect();
                                            length = connection.getContentLength();
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    try {
                                        if (cancelled) {
                                            return null;
                                        }
                                        // Page position i maps to index pageStart + i in allItems.
                                        int index = pageStart + i;
                                        // Only a positive length is formatted with
                                        // MainActivity.formatFileSize; 0 or -1 keeps "\nNot
                                        // available".
                                        if (length > 0) {
                                            sizeLabel = "\n[" + MainActivity.formatFileSize(length) + "]";
                                        }
                                        pageBuffer.get(i).date = sizeLabel;
                                        if (index < allItems.size()) {
                                            allItems.get(index).date = sizeLabel;
                                        }
                                    } catch (Exception ignored) {

                                    }
                                }
                            }
                        }
                    }
                    try {
                        // Progress is i * 100 / urlCount, for example 50 at i = 5 of 10;
                        // onProgressUpdate only calls super, so nothing shows it.
                        publishProgress(i * 100 / urlCount);
                    } catch (Exception ignored) {

                    }
                    if (cancelled) {
                        return null;
                    }
                }
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(String result) {
            // Runs after a full pass or an early return on cancel. Clearing cancelled here lets
            // the next load run its whole loop.
            super.onPostExecute(result);
            cancelled = false;
            try {
                loadThumbButton.setVisibility(View.GONE);
                prevButton.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {

            }
            urlCount = pageBuffer.size();
            if (urlCount > 0) {
                // The labelled buffer replaces pageItems and a new adapter is set, so the size
                // labels appear.
                pageItems.clear();
                pageItems.addAll(pageBuffer);
                try {
                    adapter = new DownloadListAdapter(DownloadPr.this, pageItems);
                    listView.setAdapter(adapter);
                } catch (Exception ignored) {
                }
                try {
                    // Moves focus to the list and hides the soft keyboard for whichever view held
                    // focus.
                    if (listView != null) {
                        listView.requestFocus();
                        final Activity activity = DownloadPr.this;
                        final View curView = activity.getCurrentFocus();
                        if (curView != null) {
                            final InputMethodManager imm = (InputMethodManager)
                                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(curView.getWindowToken(), 0);
                            curView.clearFocus();
                        }
                    }
                } catch (Exception ignored) {

                }
                try {
                    statusView.setVisibility(View.VISIBLE);
                    // Same status format as the row click handler, now that loading has finished.
                    if (allItems.size() > pageSize) {
                        if (selectedCount <= 0) {
                            statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size());
                        } else {
                            statusView.setText("[" + (pageStart + 1) + " - " + pageEnd + "]/" + allItems.size()
                                    + " :: " + selectedCount + " " + getString(R.string.nselect));
                        }
                    } else {
                        if (selectedCount <= 0) {
                            statusView.setText(allItems.size() + " " + getString(R.string.items));
                        } else {
                            statusView.setText(allItems.size() + " " + getString(R.string.items)
                                    + " :: " + selectedCount + " " + getString(R.string.nselect));
                        }
                    }
                } catch (Exception ignored) {

                }
                // Once a page is on screen, the bottom layout is shown and urlCount is reset.
                urlCount = 0;
                loadLayout.setVisibility(View.VISIBLE);
            } else {
                // An empty buffer closes the screen only when there are no items at all; otherwise
                // it shows the total.
                if (allItems.size() <= 0) {
                    finish();
                } else {
                    statusView.setText(allItems.size() + " " + getString(R.string.items));
                }
            }
            // loading is cleared last, after the page and buttons are in their final state.
            loading = false;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Copies the allItems slice for the current pageStart..pageEnd window. If the slice is not
     * empty it shows it and starts SizeFetcher; the previous and next buttons set the window
     * before running this task.
     */
    @SuppressLint("StaticFieldLeak")
    public class PageLoader extends AsyncTask<String, Integer, String> {

        @SuppressLint("SetTextI18n")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Raised before the copy, so presses during the page load become cancel requests.
            loading = true;
            try {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(getString(R.string.Down1g));
            } catch (Exception ignored) {

            }
            try {
                loadThumbButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.GONE);
            } catch (Exception ignored) {

            }
        }

        @Override
        public String doInBackground(String... sUrl) {
            // Indexes past the end of allItems throw and are skipped, so a window that overruns
            // the list gives a shorter page.
            pageBuffer.clear();
            for (int i = pageStart; i < pageEnd; i++) {
                try {
                    pageBuffer.add(allItems.get(i));
                } catch (Exception ignored) {

                }
            }
            return null;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-empty slice replaces the shown page at once, with whatever size labels its
            // items already carry.
            if (pageBuffer.size() > 0) {
                pageItems.clear();
                pageItems.addAll(pageBuffer);
                try {
                    adapter = new DownloadListAdapter(DownloadPr.this, pageItems);
                    listView.setAdapter(adapter);
                } catch (Exception ignored) {

                }
                try {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(getString(R.string.Down1g));
                } catch (Exception ignored) {
                }
                try {
                    loadThumbButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
                // SizeFetcher fills in missing sizes and ends the loading state.
                new SizeFetcher().execute();
            } else {
                // An empty slice ends the loading state here, since no SizeFetcher will run to do
                // it.
                loading = false;
            }
        }

        /**
         * PageLoader publishes no progress, so this only calls super.
         */
        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
