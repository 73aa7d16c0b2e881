package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.listeners.ClosePagesClickListener;
import app.listeners.ClosePagesListener;
import app.listeners.DialogDismissClick;
import app.listeners.DownloadItem2;
import app.listeners.HistoryAdapter2;
import app.listeners.LabelHolder;
import app.listeners.LinkItem;
import app.listeners.PageRemoveRunnable;
import app.listeners.PageWebViewClient;
import app.listeners.PopupDismissListener3;
import app.listeners.PagesBackClickListener;
import app.listeners.PagesPageListener;
import app.listeners.ResetPagesTask;
import app.listeners.SaveBackPagerStateTask;
import app.listeners.SavePagerStateTask;
import app.listeners.StartupRestorer;
import app.listeners.UrlLoadTask;
import app.listeners.UrlSubmitClick;

/**
 * The open pages side by side: a pager (LockableViewPager) with one small browser a page, each
 * with its URL bar and suggestions, its web page, and its home (speed dial and recent sites).
 * MainActivity opens it (SaveStateTask, BackPageTask) with the page list it keeps in
 * BackPagerInfo (totalpage, currpageNo, PageUrl&lt;i&gt;, PageTitle&lt;i&gt;) and BkPage&lt;i&gt; (each page's
 * back and forward list); it goes back there with the page chosen (SavePagerStateTask) or with
 * one empty page after all were closed (SaveBackPagerStateTask). Page numbers (currentPage,
 * pageCount) count from 1, the per-page lists and the stored slots from 0. The handlers live in
 * app.listeners and in this package; the pages' views are built by PageItem, the pager's adapter
 * is PagesListeners.
 */
public class Pages extends AppCompatActivity {
    public ArrayList<String> adHosts = new ArrayList<>();
    /** The typed URLs and searches (Histories: HURL&lt;i&gt;, HTIT&lt;i&gt;), newest first, for the suggestions. */
    public ArrayList<LabelHolder> allEntries = new ArrayList<>();
    /** The whole speed dial while the grid is filtered by its search field (PageListAdapter.filterItems). */
    public ArrayList<DownloadItem2> allShortcuts = new ArrayList<>();
    public StringBuilder audioTitles = new StringBuilder();
    public StringBuilder audioUrls = new StringBuilder();
    /** The current page's back list as the pager last saw it (ResetPagesTask). */
    public StringBuilder backBuffer = new StringBuilder();
    /** Per page: its back list from the web view's history, the page shown first (PageStateUpdater). */
    public ArrayList<StringBuilder> backBuffers = new ArrayList<>();
    public boolean backKeyLocked;
    /** Per page: its saved back list (BkPage&lt;i&gt;.BackwardHistory), walked when the web view has none. */
    public ArrayList<String> backwardHistories = new ArrayList<>();
    public boolean bingEngine;
    public boolean blocked;
    /** The bookmarks (URLLIST), "title\nURL" each, for the suggestions once bookmarksReady. */
    public ArrayList<LabelHolder> bookmarkEntries = new ArrayList<>();
    public boolean bookmarkPending;
    public boolean bookmarkSaving;
    /** The bookmarked URLs (URLLIST), one a line. */
    public String bookmarkUrls = "";
    public boolean bookmarksReady;
    /** The site icon of the loading page is to be saved for its speed-dial tile (pendingUrl). */
    public boolean clearPending;
    /** The current page's forward list as the pager last saw it (ResetPagesTask). */
    public StringBuilder contentBuffer = new StringBuilder();
    public String currentDir = "";
    public String currentName = "";
    /** The page shown, from 1. */
    public int currentPage = 1;
    public boolean currentPageFlag;
    public int currentPageState;
    public String currentQuery = "";
    public String currentResourceUrl = "";
    public String currentSubtitle = "";
    public String currentTitle = "";
    public String currentUrl = "";
    /** The full-screen view a page's video shows (PageRefreshTask), null without one. */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public boolean dataChanged;
    public boolean destroyed;
    public Dialog dialog;
    public boolean dialogOpen;
    public ArrayList<String> dirList = new ArrayList<>();
    public int displayIndex;
    public String downloadDir = "";
    public boolean exactMatch;
    public boolean filterEnabled;
    public boolean finishing;
    public boolean firstRun = true;
    public int fileNumber;
    /** The answer a page's file chooser waits for (PageRefreshTask.onShowFileChooser). */
    public ValueCallback<Uri[]> filePathCallback;
    /** Per page: its saved forward list (BkPage&lt;i&gt;.ForwardHistory, "current\nnext\n..."). */
    public ArrayList<String> forwardHistories = new ArrayList<>();
    /** The adapter of the speed-dial grid shown (over shortcuts). */
    public app.listeners.PageListAdapter gridAdapter;
    public int gridHeight;
    public boolean gridPrepared;
    public boolean hasSuggestions;
    public int historyBound;
    public boolean historyChanged;
    /** The log of the pages visited here not yet stored (lines IFBUrl&lt;url&gt;IFB_Title&lt;title&gt;IFB_DATE&lt;ms&gt;). */
    public String historyData = "";
    public boolean historyEnabled;
    /** The visited pages (VisitedPath), "title\nURL" each, searched by the suggestions (historyEnabled). */
    public ArrayList<LabelHolder> historyEntries = new ArrayList<>();
    public ArrayList<String> historyTitles = new ArrayList<>();
    public ArrayList<String> historyUrls = new ArrayList<>();
    /** Per page: it shows its web page (true) or its home (false). */
    public ArrayList<Boolean> homeShown = new ArrayList<>();
    public boolean iconMissing;
    public String iconUrl = "";
    public Bundle ieng;
    public boolean inCustomView;
    public boolean inputFocused;
    public boolean isFetching;
    public boolean isLoading;
    public boolean isM3u8;
    public boolean isPlaying;
    public boolean isPrivate;
    public boolean isRestoring;
    public String lastLink = "";
    public int lastRemovedIndex = -1;
    public boolean listChanged;
    public ArrayList<LinkItem> listItems = new ArrayList<>();
    /** The visited pages of the recent list, newest first (reloadEntries). */
    public ArrayList<String> loadedEntries = new ArrayList<>();
    /** The pages whose web view was built, by number (PageItem). */
    public ArrayList<Integer> loadedPages = new ArrayList<>();
    public View loadingBar;
    public View loadingOverlay;
    public boolean loadRequested;
    public int loopMode;
    public boolean mediaPaused;
    public MediaPlayer mediaPlayer;
    public int mediaProgress;
    public ImageButton menuButton;
    public PopupWindow menuPopup;
    public boolean menuVisible;
    public boolean mobileMode;
    public boolean musicLive;
    public ArrayList<String> nameList = new ArrayList<>();
    public boolean navigatingBack;
    public boolean navigationPending;
    public boolean needUpdateHistoryInMain;
    public boolean needUpdateUrlBlock;
    public View overlayView;
    /** Per page: its forward list from the web view's history, the nearest first (PageStateUpdater). */
    public ArrayList<StringBuilder> pageBuffers = new ArrayList<>();
    public boolean pageChecked;
    /** The number of open pages. */
    public int pageCount = 1;
    public TextView pageCounter;
    public String pageEntry = "";
    public boolean pageFinished;
    /** Per page: its speed dial changed elsewhere and is built again when shown. */
    public ArrayList<Boolean> pageFlags = new ArrayList<>();
    /** Per page: the host of its address. */
    public ArrayList<String> pageHosts = new ArrayList<>();
    /** Per page: the file of its site icon (getFilesDir()/&lt;host&gt;.jpg), "" without one. */
    public ArrayList<String> pageIcons = new ArrayList<>();
    public SharedPreferences pageListPrefs;
    public boolean pageLoaded;
    /** Per page: its address was loaded into its web view. */
    public ArrayList<Boolean> pageLoadedFlags = new ArrayList<>();
    public boolean pageLoading;
    /** Per page: a link waiting to be opened in it (chosen in LinkList), "" without one. */
    public ArrayList<String> pageNames = new ArrayList<>();
    /** Per page: its PageItem, null until the pager built it. */
    public ArrayList<PageItem> pageRecords = new ArrayList<>();
    public boolean pageStarted;
    /** Per page: the address shown under its title in the list of the pages. */
    public ArrayList<String> pageSubtitles = new ArrayList<>();
    /** Per page: its title (PageTitle&lt;i&gt;). */
    public ArrayList<String> pageTitles = new ArrayList<>();
    /** Per page: 1 while it shows its home, 0 a web page. */
    public ArrayList<Integer> pageTypes = new ArrayList<>();
    public String pageUrl = "";
    /** Per page: its address (PageUrl&lt;i&gt;). */
    public ArrayList<String> pageUrls = new ArrayList<>();
    /** Per page: the web view state it starts from (the "state" MainActivity handed over), or null. */
    public ArrayList<Bundle> pageWebStates = new ArrayList<>();
    public LockableViewPager pager;
    public PagesListeners pagerAdapter;
    public PageListAdapter pagesAdapter;
    public ListView pagesListView;
    public boolean panelOpen;
    public int pendingIndex = -1;
    public String pendingText = "";
    public String pendingUrl = "";
    /** The speed dial (URLHOMESHORTCUT), "name\nURL" each, for the suggestions once pinnedReady. */
    public ArrayList<LabelHolder> pinnedEntries = new ArrayList<>();
    public boolean pinnedReady;
    public View placeholder;
    public ImageButton playButton;
    public int playState;
    public int playingIndex;
    public String playingPath = "";
    public boolean popupVisible;
    public SharedPreferences.Editor prefsEditor;
    public String previousLink = "";
    public int progress;
    public ProgressBar progressBar;
    public boolean queryRecording;
    public boolean refreshing;
    public boolean reloadRequested;
    public boolean restoreFromPrefs;
    public int restoredCount;
    public boolean restoredFromHistory;
    public boolean restoring;
    public boolean returningToMain;
    public boolean saveRequested;
    public Bundle savedState;
    public int savedUiVisibility;
    public int screenHeight;
    public boolean scriptInjected;
    public int scrollOffset;
    public boolean searchMode;
    public int seekProgress;
    public String seenUrls = "";
    public int selectedIndex;
    public int selectedPosition = -1;
    /** 2 while the speed-dial grid is in selection mode (check boxes on the tiles), -1 otherwise. */
    public int selectionMode = -1;
    public boolean selectionRunning;
    public boolean skipNextUpdate;
    public boolean skipTracking;
    /** The speed dial: six built-in tiles, the saved ones (URLHOMESHORTCUT), then the blank "+" tile. */
    public ArrayList<DownloadItem2> shortcuts = new ArrayList<>();
    /** The URLs of the speed dial, one a line. */
    public String shortcutUrls = "";
    public ArrayList<String> snapVideoUrls = new ArrayList<>();
    public boolean speedDialEnabled = true;
    public boolean submitting;
    public HistoryAdapter2 suggestAdapter;
    public boolean suggestEnabled;
    public ArrayList<LabelHolder> suggestItems = new ArrayList<>();
    public boolean suggestPaused;
    /** 1 asks Google's suggestion server, any other value Wikipedia's. */
    public int suggestSource = 1;
    public boolean suggesting;
    public int suggestionCount;
    public boolean swipeLocked;
    public ArrayList<StringBuilder> tabAudioTitles = new ArrayList<>();
    public ArrayList<StringBuilder> tabAudioUrls = new ArrayList<>();
    public Boolean thumbnailPending = false;
    public String thumbnailUrl = "";
    public int tikMode;
    public Bundle timeoutA;
    public Bundle timeoutB;
    public Bundle timeoutC;
    public int toastColor;
    public int toastStyle;
    public int totalUrls;
    public boolean urlBlocked;
    public ArrayList<String> urlList = new ArrayList<>();
    public boolean urlTaskRunning;
    /** The pages were renumbered (a page closed): each web view's tag holds its page's index. */
    public boolean useWebViewTag;
    public String userAgent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);
        Pages.readExtras(this, getIntent());
        Pages.loadSettings(this);
        Pages.bindViews(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // What other screens left for this one (CallfromList, QtmUrls, PlayingList) is taken over
        // on a worker; the first pass is the start.
        new Thread(new StartupRestorer(this, getSharedPreferences("CallfromList", 0),
                new Handler(getMainLooper()))).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        firstRun = false;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        for (PageItem item : pageRecords) {
            if (item != null) {
                item.webView.destroy();
            }
        }
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Back: the address being edited is given up, else the current page goes back (navigateBack),
     * and with nothing to go back to the browser is shown again with this page.
     */
    @Override
    public void onBackPressed() {
        if (panelOpen) {
            new ClosePagesListener(this).onClick(overlayView);
            return;
        }
        PageItem item = currentItem();
        if (item == null) {
            backToMain();
            return;
        }
        if (item.urlLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            Pages.hideUrlBar(this, item.urlLayout, item.searchLayout, item.urlInput, item.starIcon);
            return;
        }
        Pages.navigateBack(this, item.urlInput, item.selectAll, item.clearButton, item.webLayout,
                item.webView, item.starIcon, item.homeButton, menuButton, currentPage - 1);
    }

    // ---------------------------------------------------------------------------------------
    // The start: what MainActivity hands over, the page list, the views
    // ---------------------------------------------------------------------------------------

    /**
     * Takes what MainActivity hands over: the page count and the page shown (totalpage,
     * currpageNo), the web view state of the page it showed (state, SaveStateTask: that page
     * starts from it) and the settings BackPageTask passes on (MobileUserAgent, Ieng, TimeoutA,
     * TimeoutB, TimeoutC, tikMode). Without extras the page list (BackPagerInfo) decides.
     */
    public static void readExtras(Pages pages, Intent intent) {
        SharedPreferences info = pages.getSharedPreferences("BackPagerInfo", 0);
        pages.pageCount = intent.getIntExtra("totalpage", info.getInt("totalpage", 1));
        pages.currentPage = intent.getIntExtra("currpageNo", info.getInt("currpageNo", 1));
        pages.currentPageState = intent.getIntExtra("currentpageState", 0);
        pages.savedState = intent.getBundleExtra("state");
        String agent = intent.getStringExtra("MobileUserAgent");
        if (agent != null && !agent.isEmpty()) {
            pages.userAgent = agent;
        }
        pages.ieng = intent.getBundleExtra("Ieng");
        pages.timeoutA = intent.getBundleExtra("TimeoutA");
        pages.timeoutB = intent.getBundleExtra("TimeoutB");
        pages.timeoutC = intent.getBundleExtra("TimeoutC");
        pages.tikMode = intent.getIntExtra("tikMode", pages.getSharedPreferences("Settings", 0).getInt("tikMode", 0));
        if (pages.pageCount < 1) {
            pages.pageCount = 1;
        }
        if (pages.currentPage < 1) {
            pages.currentPage = 1;
        }
        if (pages.currentPage > pages.pageCount) {
            pages.currentPage = pages.pageCount;
        }
    }

    /**
     * Reads the pages (PageUrl&lt;i&gt;, PageTitle&lt;i&gt; of BackPagerInfo, each page's back and forward
     * list of BkPage&lt;i&gt;) into the per-page lists, and what the URL bars use: the search engine,
     * the block list (AD_HOST1), the typed history (Histories) and the bookmarked URLs (URLLIST).
     */
    public static void loadSettings(Pages pages) {
        SharedPreferences settings = pages.getSharedPreferences("Settings", 0);
        pages.bingEngine = settings.getBoolean("Bingengine", false);
        pages.exactMatch = settings.getBoolean("Exactmatch", false);
        pages.pageListPrefs = pages.getSharedPreferences("BackPagerInfo", 0);
        pages.prefsEditor = pages.pageListPrefs.edit();
        if (pages.userAgent.isEmpty()) {
            try {
                pages.userAgent = WebSettings.getDefaultUserAgent(pages);
            } catch (Exception ignored) {
            }
        }
        File downloads = new File(Environment.getExternalStorageDirectory(), "Ifbrowser");
        pages.downloadDir = downloads.getAbsolutePath() + "/";
        for (int i = 0; i < pages.pageCount; i++) {
            SharedPreferences page = pages.getSharedPreferences("BkPage" + i, 0);
            String url = pages.pageListPrefs.getString("PageUrl" + i, "");
            pages.addPageSlot(url, pages.pageListPrefs.getString("PageTitle" + i, ""),
                    Pages.startingAt(url, page.getString("BackwardHistory", "")),
                    Pages.startingAt(url, page.getString("ForwardHistory", "")));
        }
        // The page MainActivity showed starts from the state of its web view.
        if (pages.savedState != null) {
            pages.pageWebStates.set(pages.currentPage - 1, pages.savedState);
        }
        SharedPreferences adPrefs = pages.getSharedPreferences("AD_HOST1", 0);
        int count = adPrefs.getInt("Adhost1", 0);
        for (int i = 0; i < count; i++) {
            String host = adPrefs.getString("Ads" + i, "");
            if (!host.trim().isEmpty() && !pages.adHosts.contains(host)) {
                pages.adHosts.add(host);
            }
        }
        SharedPreferences histories = pages.getSharedPreferences("Histories", 0);
        int size = histories.getInt("HSize", 0);
        for (int i = 0; i < size; i++) {
            String url = histories.getString("HURL" + i, "");
            if (!url.isEmpty()) {
                pages.allEntries.add(new LabelHolder(url));
            }
        }
        SharedPreferences bookmarks = pages.getSharedPreferences("URLLIST", 0);
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < bookmarks.getInt("SIZE", 0); i++) {
            String url = bookmarks.getString("URL" + i, "");
            if (!url.isEmpty() && urls.indexOf(url + "\n") < 0) {
                urls.append(url).append("\n");
            }
        }
        pages.bookmarkUrls = urls.toString();
        DisplayMetrics metrics = pages.getResources().getDisplayMetrics();
        pages.screenHeight = metrics.heightPixels;
    }

    /**
     * Adds a page at the end of every per-page list: its address, title and saved back and
     * forward lists.
     */
    public void addPageSlot(String url, String title, String backward, String forward) {
        pageUrls.add(url);
        pageTitles.add(title);
        pageSubtitles.add(url);
        pageNames.add("");
        pageHosts.add(hostOf(url));
        pageIcons.add("");
        pageTypes.add(url.isEmpty() ? 1 : 0);
        pageWebStates.add(null);
        pageRecords.add(null);
        backwardHistories.add(backward);
        forwardHistories.add(forward);
        backBuffers.add(new StringBuilder());
        pageBuffers.add(new StringBuilder());
        homeShown.add(!url.isEmpty());
        pageFlags.add(false);
        pageLoadedFlags.add(false);
        tabAudioUrls.add(new StringBuilder());
        tabAudioTitles.add(new StringBuilder());
        snapVideoUrls.add("");
    }

    /**
     * Drops the page a PageRemoveRunnable took out (lastRemovedIndex) from the per-page lists it
     * does not know, so they stay in step with pageUrls.
     */
    public void dropRemovedSlot() {
        int index = lastRemovedIndex;
        lastRemovedIndex = -1;
        if (index < 0) {
            return;
        }
        List<?>[] lists = {backBuffers, pageBuffers, homeShown, pageFlags, pageLoadedFlags,
                tabAudioUrls, tabAudioTitles, snapVideoUrls};
        for (List<?> list : lists) {
            if (index < list.size() && list.size() > pageUrls.size()) {
                list.remove(index);
            }
        }
    }

    /**
     * A saved back or forward list as the page walks it (UrlLoadTask, PageItemLoadRunnable): an
     * address a line, starting with the page's own; "" when the list has no other.
     */
    public static String startingAt(String url, String list) {
        String text = list == null ? "" : list.trim();
        if (text.isEmpty() || url.isEmpty()) {
            return text.isEmpty() ? "" : text + "\n";
        }
        return (text.startsWith(url + "\n") || text.equals(url) ? text : url + "\n" + text) + "\n";
    }

    /** The host of an address without "www.", "" for none. */
    public static String hostOf(String url) {
        try {
            String host = Uri.parse(url).getHost();
            return host == null ? "" : MainActivity.stripHostPrefix(host);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Finds the views of the screen and attaches their handlers: the pager (PagesListeners builds
     * the pages, PagesPageListener follows the page shown), its bar (back to the browser, the
     * previous page, the page counter with the list of the pages, close this page, the menu) and
     * the list of the pages.
     */
    public static void bindViews(final Pages pages) {
        pages.pager = (LockableViewPager) pages.findViewById(R.id.pager);
        pages.pageCounter = (TextView) pages.findViewById(R.id.pagesno);
        pages.playButton = (ImageButton) pages.findViewById(R.id.btnitemplaypause);
        pages.menuButton = (ImageButton) pages.findViewById(R.id.btnpagesmenu);
        pages.overlayView = pages.findViewById(R.id.pagesoverlay);
        pages.pagesListView = (ListView) pages.findViewById(R.id.pageslist);
        pages.loadingOverlay = pages.findViewById(R.id.pagesloadlay);
        pages.loadingBar = pages.findViewById(R.id.pagesloading);
        pages.progressBar = (ProgressBar) pages.loadingBar;
        pages.pagerAdapter = pages.new PagesListeners();
        pages.pager.setAdapter(pages.pagerAdapter);
        pages.pager.addOnPageChangeListener(new PagesPageListener(pages));
        pages.pager.setCurrentItem(pages.currentPage - 1, false);
        pages.findViewById(R.id.btnbackmain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pages.backToMain();
            }
        });
        pages.findViewById(R.id.btnprevpage).setOnClickListener(new PagesBackClickListener(pages));
        pages.pageCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pages.showPagesList();
            }
        });
        pages.findViewById(R.id.btnclosepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pages.closePage(pages.currentPage - 1);
            }
        });
        pages.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pages.new HomeMenu().show(v);
            }
        });
        pages.overlayView.setOnClickListener(new ClosePagesListener(pages));
        pages.pagesAdapter = pages.new PageListAdapter(pages, pages.pageTitles, pages.pageUrls);
        pages.pagesListView.setAdapter(pages.pagesAdapter);
        pages.updatePageCounter();
    }

    /** The page counter: "current/total". */
    public void updatePageCounter() {
        if (pageCounter != null) {
            pageCounter.setText(currentPage + "/" + pageCount);
        }
    }

    /** The PageItem of the page shown, null before the pager built it. */
    public PageItem currentItem() {
        int index = currentPage - 1;
        return index >= 0 && index < pageRecords.size() ? pageRecords.get(index) : null;
    }

    // ---------------------------------------------------------------------------------------
    // Pages: switching, the list of the pages, closing, back to the browser
    // ---------------------------------------------------------------------------------------

    /**
     * Switches step pages on from the page shown (PagesBackClickListener: -1, the previous one);
     * past the first page it goes round to the last one and the other way round.
     */
    public static void changePage(Pages pages, int step) {
        int count = pages.pageUrls.size();
        if (count < 2 || pages.pager == null) {
            pages.navigatingBack = false;
            return;
        }
        int target = ((pages.currentPage - 1 + step) % count + count) % count;
        pages.pager.setCurrentItem(target, true);
        pages.navigatingBack = false;
    }

    /**
     * Shows the list of the pages (the page counter): a row a page, a tap shows it, its button
     * closes it. A touch beside the list closes it (ClosePagesListener), and swiping stays off
     * meanwhile.
     */
    public void showPagesList() {
        pagesAdapter = new PageListAdapter(this, pageTitles, pageUrls);
        pagesListView.setAdapter(pagesAdapter);
        panelOpen = true;
        pager.setSwipeLocked(true);
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the page at index (the bar's button, a row of the list of the pages) on a worker
     * (PageRemoveRunnable), the veil over the screen meanwhile; closing the only page closes all
     * (closePages).
     */
    public void closePage(int index) {
        if (pageUrls.size() <= 1) {
            Pages.closePages(this);
            return;
        }
        if (navigationPending) {
            return;
        }
        navigationPending = true;
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        new Thread(new PageRemoveRunnable(this, index, new Handler(getMainLooper()))).start();
    }

    /**
     * Closes all pages (the menu's ClosePagesClickListener, or the last page closed): the page
     * lists are reset to one empty page (ResetPagesTask), the browser is told so in BackPagerInfo
     * and this screen ends (SaveBackPagerStateTask).
     */
    public static void closePages(final Pages pages) {
        if (pages.returningToMain) {
            return;
        }
        pages.returningToMain = true;
        final Handler handler = new Handler(pages.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ResetPagesTask(pages, handler).run();
                new SaveBackPagerStateTask(pages, handler).run();
            }
        }).start();
    }

    /**
     * Back to the browser with the page shown (the bar's button, the menu, back with nothing to
     * go back to): every page is stored (persistState), then SavePagerStateTask tells the browser
     * which page to show and hands it the state of this page's web view.
     */
    public void backToMain() {
        if (returningToMain) {
            return;
        }
        returningToMain = true;
        PageItem item = currentItem();
        savedState = new Bundle();
        pageUrl = "";
        try {
            pageUrl = pageUrls.get(currentPage - 1);
            if (item != null) {
                String shown = item.webView.getUrl();
                if (shown != null && (shown.startsWith("http") || shown.startsWith("file://"))) {
                    pageUrl = shown;
                }
                item.webView.saveState(savedState);
            }
        } catch (Exception ignored) {
        }
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pages.persistState(Pages.this);
                new SavePagerStateTask(Pages.this, handler).run();
            }
        }).start();
    }

    /**
     * Stores every page for the browser and the next start: PageUrl&lt;i&gt;, PageTitle&lt;i&gt;, the page
     * count and the page shown (BackPagerInfo), each page's back and forward list (BkPage&lt;i&gt;),
     * and the pages visited here (VisitedPath, MainActivity.saveVisitedLog). Runs on a worker.
     */
    @SuppressLint("ApplySharedPref")
    public static void persistState(Pages pages) {
        int count = pages.pageUrls.size();
        try {
            for (int i = 0; i < count; i++) {
                pages.prefsEditor.putString("PageUrl" + i, pages.pageUrls.get(i));
                pages.prefsEditor.putString("PageTitle" + i, pages.pageTitles.get(i));
                SharedPreferences.Editor page = pages.getSharedPreferences("BkPage" + i, 0).edit();
                String backward = i < pages.backBuffers.size() && pages.backBuffers.get(i).length() > 0
                        ? pages.backBuffers.get(i).toString() : pages.backwardHistories.get(i);
                // The saved forward list starts with the page itself, which the browser does not keep.
                String saved = pages.forwardHistories.get(i).trim();
                String forward = (i < pages.pageBuffers.size() ? pages.pageBuffers.get(i).toString() : "")
                        + (saved.contains("\n") ? saved.substring(saved.indexOf('\n') + 1) : "");
                page.putString("BackwardHistory", MainActivity.tailLines(backward));
                page.putString("ForwardHistory", MainActivity.tailLines(forward));
                page.commit();
            }
            pages.prefsEditor.putInt("totalpage", count);
            pages.prefsEditor.putInt("currpageNo", pages.currentPage);
            pages.prefsEditor.commit();
        } catch (Exception ignored) {
        }
        Pages.storeVisited(pages);
    }

    /**
     * Stores the pages visited here since the last store (historyData) where LinkList and the
     * browser's suggestions read them, as the browser stores its own (saveVisitedPage):
     * VisitedPath/pp&lt;n&gt;.txt, n up to VisitedPage.PAGELIMIT. Older entries of the same pages leave
     * the files; the new ones go into the last file, or a new one past 56 KB. What was stored
     * leaves historyData.
     */
    @SuppressLint("ApplySharedPref")
    public static void storeVisited(Pages pages) {
        String log = pages.historyData;
        if (log == null || log.trim().isEmpty()) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        StringBuilder entries = new StringBuilder();
        for (String line : log.split("\n")) {
            int titleStart = line.indexOf("IFB_Title");
            if (line.startsWith("IFBUrl") && titleStart > 6 && !urls.contains(line.substring(6, titleStart))) {
                urls.add(line.substring(6, titleStart));
                entries.append(line.trim()).append("\n");
            }
        }
        File folder = new File(pages.getFilesDir(), "VisitedPath");
        folder.mkdirs();
        SharedPreferences visited = pages.getSharedPreferences("VisitedPage", 0);
        int limit = visited.getInt("PAGELIMIT", 0);
        String last = "";
        for (int i = 0; i <= limit; i++) {
            String path = folder + "/pp" + i + ".txt";
            String content = MainActivity.readFileAsString(path);
            if (content == null) {
                continue;
            }
            String kept = content;
            for (String url : urls) {
                String next;
                while (!(next = Pages.buildHistoryEntry(pages, kept, url, "", 0, true)).equals(kept)) {
                    kept = next;
                }
            }
            if (!kept.equals(content)) {
                Pages.writeText(path, kept);
            }
            if (i == limit) {
                last = kept;
            }
        }
        String text = last + entries;
        if (!last.isEmpty() && text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 57344) {
            limit++;
            text = entries.toString();
        }
        if (Pages.writeText(folder + "/pp" + limit + ".txt", text)) {
            visited.edit().putInt("PAGELIMIT", limit).commit();
            pages.historyData = pages.historyData.replace(log, "");
        }
    }

    /** Writes text to the file at path, true when it was written. */
    public static boolean writeText(String path, String text) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Refreshes the pages after some changed (a page closed, a link opened from the suggestions):
     * the pager renumbers its pages (PagesListeners.refresh), the list of the pages and the page
     * counter follow, and the page shown stays in sight.
     */
    public void reloadPages() {
        pagerAdapter.refresh();
        if (pagesAdapter != null) {
            pagesAdapter.notifyDataSetChanged();
        }
        if (currentPage - 1 != pager.getCurrentItem() && currentPage - 1 < pageUrls.size()) {
            pager.setCurrentItem(currentPage - 1, false);
        }
        updatePageCounter();
    }

    /**
     * Opens the URL as a new last page (the tile menu's "open in new page", the recent list's)
     * and shows it; its title is the one given, or the URL until the page has one.
     */
    public void openNewPage(String url, String title) {
        String target = url == null ? "" : url.trim();
        String name = title == null || title.trim().isEmpty() ? target : title.trim();
        int slot = pageUrls.size();
        getSharedPreferences("BkPage" + slot, 0).edit().clear().apply();
        addPageSlot(target, name, "", "");
        pageCount = pageUrls.size();
        prefsEditor.putString("PageUrl" + slot, target);
        prefsEditor.putString("PageTitle" + slot, name);
        prefsEditor.putInt("totalpage", pageCount);
        prefsEditor.apply();
        currentPage = pageCount;
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(slot, true);
        updatePageCounter();
        if (pagesAdapter != null) {
            pagesAdapter.notifyDataSetChanged();
        }
    }

    // ---------------------------------------------------------------------------------------
    // A page's URL bar: typing, loading, the typed history
    // ---------------------------------------------------------------------------------------

    /** Hides the keyboard of the field that has the focus. */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The PageItem whose web view this is, null for none. */
    public PageItem itemOf(WebView webView) {
        for (PageItem item : pageRecords) {
            if (item != null && item.webView == webView) {
                return item;
            }
        }
        return null;
    }

    /** The number of the page (from 0) whose web view this is, from its tag once pages were renumbered. */
    public int indexOf(WebView webView, int position) {
        if (useWebViewTag && webView.getTag() instanceof Integer) {
            return (Integer) webView.getTag();
        }
        return position;
    }

    /**
     * Ends the editing of a page's address (Back, the home button, the forward button while it is
     * open): the suggestions close, the bar shows the page's address again and the star its
     * state. The grid's search bar closes with it unless a search runs.
     */
    public static void hideUrlBar(Pages pages, LinearLayout urlLayout, RelativeLayout searchLayout, EditText urlInput, ImageView starIcon) {
        pages.suggestEnabled = false;
        pages.suggesting = false;
        urlLayout.setVisibility(View.GONE);
        if (searchLayout != null && !pages.searchMode) {
            searchLayout.setVisibility(View.GONE);
        }
        urlInput.setCursorVisible(false);
        urlInput.clearFocus();
        PageItem item = pages.itemOf(urlInput);
        String url = item == null ? pages.currentUrl : pages.pageUrls.get(pages.indexOf(item.webView, item.index));
        pages.setUrlText(url, urlInput);
        pages.showStar(url, starIcon);
    }

    /** The PageItem whose URL field this is, null for none. */
    public PageItem itemOf(EditText urlInput) {
        for (PageItem item : pageRecords) {
            if (item != null && item.urlInput == urlInput) {
                return item;
            }
        }
        return null;
    }

    /**
     * Puts an address in a page's URL bar without looking up suggestions for it, its start in
     * sight.
     */
    public void setUrlText(String url, EditText urlInput) {
        boolean enabled = suggestEnabled;
        suggestEnabled = false;
        try {
            urlInput.setText(url == null ? "" : url);
            urlInput.setSelection(0);
        } catch (Exception ignored) {
        } finally {
            suggestEnabled = enabled;
        }
    }

    /** The star of a page: blocked, bookmarked or not. */
    public void showStar(String url, ImageView starIcon) {
        if (starIcon == null || url == null) {
            return;
        }
        if (isBlockedUrl(url)) {
            starIcon.setImageResource(R.drawable.ic_block);
        } else if (!url.isEmpty() && bookmarkUrls.contains(url + "\n")) {
            starIcon.setImageResource(R.drawable.ic_bookmarksolid);
        } else {
            starIcon.setImageResource(R.drawable.ic_bookmark);
        }
    }

    /**
     * Whether the URL is on the block list (adHosts, AD_HOST1): with Settings.Exactmatch an entry
     * must be the host or the URL itself, otherwise the URL must contain it.
     */
    public boolean isBlockedUrl(String url) {
        if (url == null || !url.startsWith("http") || adHosts.isEmpty()) {
            return false;
        }
        Object[] entries;
        try {
            // Web views ask from their own threads while this one may change the list.
            entries = adHosts.toArray();
        } catch (Exception e) {
            return false;
        }
        String lowerUrl = url.toLowerCase(Locale.ROOT);
        String host = "";
        try {
            String parsed = Uri.parse(url).getHost();
            host = parsed == null ? "" : parsed.toLowerCase(Locale.ROOT);
        } catch (Exception ignored) {
        }
        for (Object value : entries) {
            String entry = String.valueOf(value).trim().toLowerCase(Locale.ROOT);
            if (entry.isEmpty()) {
                continue;
            }
            if (exactMatch ? entry.equals(host) || entry.equals(lowerUrl) : lowerUrl.contains(entry)) {
                return true;
            }
        }
        return false;
    }

    /** isBlockedUrl for a page's requests (PageWebViewClient). */
    public static boolean isBlockedUrl(Pages pages, String url) {
        return pages.isBlockedUrl(url);
    }

    /**
     * What to open for what was typed: a web address as it is (https:// added when it has no
     * scheme), anything else as a search on Google or, with Settings.Bingengine, Bing.
     */
    public static String toUrl(Pages pages, String text) {
        String url = text.trim();
        if (url.contains("://") || url.startsWith("about:") || url.startsWith("javascript:")) {
            return url;
        }
        if (!url.contains(" ") && url.contains(".")) {
            return "https://" + url;
        }
        return (pages.bingEngine ? "https://www.bing.com/search?q=" : "https://www.google.com/search?q=") + Uri.encode(url);
    }

    /**
     * Keeps the address about to be opened (UrlLoadTask) as the page's; when it is the address of
     * a tile just added whose icon is still missing, the icon the page brings is saved for it
     * (clearPending).
     */
    public static void storeUrl(Pages pages, String url) {
        pages.currentUrl = url;
        if (pages.thumbnailPending && !pages.thumbnailUrl.isEmpty() && url.equals(pages.thumbnailUrl)) {
            pages.thumbnailPending = false;
            pages.clearPending = true;
            pages.pendingUrl = url;
        }
    }

    /**
     * Opens what was typed in a page's field (its URL bar, or the search field of its home): the
     * page shows its web view with the address in the bar, its forward list is given up, and the
     * page loads unless its host is blocked, which shows the blocked page instead. With stored the
     * address kept by storeUrl is opened instead of the field's text.
     */
    public static void loadPage(Pages pages, int position, boolean stored, EditText input, WebView webView, RelativeLayout webLayout, ImageView starIcon) {
        String text = stored ? pages.currentUrl : input.getText().toString().trim();
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        String url = Pages.toUrl(pages, text);
        pages.hideKeyboard();
        input.clearFocus();
        input.setCursorVisible(false);
        PageItem item = pages.itemOf(webView);
        if (item != null) {
            item.showWeb();
            pages.setUrlText(url, item.urlInput);
        }
        webLayout.setVisibility(View.VISIBLE);
        pages.currentUrl = url;
        try {
            pages.pageUrls.set(position, url);
            pages.pageSubtitles.set(position, url);
            pages.pageHosts.set(position, Pages.hostOf(url));
            pages.pageTypes.set(position, 0);
            pages.forwardHistories.set(position, "");
            pages.pageLoadedFlags.set(position, true);
        } catch (Exception ignored) {
        }
        pages.showStar(url, starIcon);
        if (pages.isBlockedUrl(url)) {
            Pages.showBlockedPage(pages, webView, url);
            return;
        }
        webView.loadUrl(url);
    }

    /** Shows, in place of a blocked page, a page that says so with its address. */
    public static void showBlockedPage(Pages pages, WebView webView, String url) {
        webView.stopLoading();
        String html = "<html><body style=\"font-family:sans-serif;padding:24px\"><h3>"
                + android.text.TextUtils.htmlEncode(pages.getString(R.string.pageblocked)) + "</h3><p>"
                + android.text.TextUtils.htmlEncode(url) + "</p></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        MainActivity.showToast(pages, 2, 5, "net::URL_BLOCKED", pages.toastStyle);
    }

    /**
     * Opens an address of a page's saved back or forward list (UrlLoadTask, PageItemUiRunnable)
     * in its web view, the star showing its state.
     */
    public void fetchPageIcon(WebView webView, String url, ImageView starIcon) {
        showStar(url, starIcon);
        PageItem item = itemOf(webView);
        if (item != null) {
            item.showWeb();
            try {
                pageUrls.set(indexOf(webView, item.index), url);
            } catch (Exception ignored) {
            }
        }
        webView.loadUrl(url);
    }

    /**
     * Records what was typed or chosen in the typed history (Histories: HSize, HURL, HTIT,
     * iconsearch; index 0 the newest, at most 100) and in allEntries for the suggestions. Runs on
     * a worker; queryRecording is held meanwhile (its callers clear it on the main thread).
     */
    @SuppressLint("ApplySharedPref")
    public static void recordQuery(Pages pages, String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        pages.queryRecording = true;
        String entry = text.trim();
        SharedPreferences prefs = pages.getSharedPreferences("Histories", 0);
        int size = prefs.getInt("HSize", 0);
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Boolean> searches = new ArrayList<>();
        urls.add(entry);
        titles.add("");
        searches.add(!entry.contains("://") && (entry.contains(" ") || !entry.contains(".")));
        for (int i = 0; i < size && urls.size() < 100; i++) {
            String old = prefs.getString("HURL" + i, "");
            if (old.equals(entry)) {
                titles.set(0, prefs.getString("HTIT" + i, ""));
            } else if (!old.isEmpty() && !urls.contains(old)) {
                urls.add(old);
                titles.add(prefs.getString("HTIT" + i, ""));
                searches.add(prefs.getBoolean("iconsearch" + i, false));
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.putInt("HSize", urls.size());
        ArrayList<LabelHolder> entries = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            editor.putString("HURL" + i, urls.get(i));
            if (!titles.get(i).isEmpty()) {
                editor.putString("HTIT" + i, titles.get(i));
            }
            editor.putBoolean("iconsearch" + i, searches.get(i));
            entries.add(new LabelHolder(urls.get(i)));
        }
        editor.commit();
        // A new list, so suggestion workers walking the old one are not disturbed.
        pages.allEntries = entries;
    }

    /**
     * Back in a page (Back, its back button): selection mode of its home ends, or its web page
     * comes back from its home; else its web view goes back, or when it cannot, the page's saved
     * back list is walked (UrlLoadTask); with nothing to go back to the browser is shown again
     * (backToMain). An open menu only closes.
     */
    public static void navigateBack(Pages pages, EditText urlInput, CheckBox selectAll, ImageButton clearButton, RelativeLayout webLayout, WebView webView, ImageView starIcon, ImageButton homeButton, ImageButton menuButton, int position) {
        if (pages.menuPopup != null && pages.menuPopup.isShowing()) {
            pages.menuPopup.dismiss();
            return;
        }
        PageItem item = pages.itemOf(webView);
        if (webLayout.getVisibility() != View.VISIBLE) {
            if (pages.selectionMode == 2) {
                pages.endSelection(selectAll, clearButton);
                return;
            }
            String url = position < pages.pageUrls.size() ? pages.pageUrls.get(position) : "";
            if (!url.isEmpty() && item != null) {
                item.showWeb();
                homeButton.setImageResource(R.drawable.ic_home_main);
                return;
            }
            pages.backToMain();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        String saved = position < pages.backwardHistories.size() ? pages.backwardHistories.get(position) : "";
        if (saved.trim().contains("\n")) {
            if (!pages.urlTaskRunning) {
                pages.urlTaskRunning = true;
                new Thread(new UrlLoadTask(pages, position, new Handler(pages.getMainLooper()), starIcon, urlInput, webView)).start();
            }
            return;
        }
        pages.backToMain();
    }

    /**
     * Back in the search field of a page's home while no search runs (SearchKeyListener): its
     * search bar closes; without one open, the web view goes back.
     */
    public void handleBack(WebView webView, RelativeLayout searchLayout, RelativeLayout backLayout, ImageView searchIcon) {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.VISIBLE);
            hideKeyboard();
        } else if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * The saved back list of a page being walked (pendingText, UrlLoadTask): its first line, the
     * page shown, goes, so the next one is the page to open.
     */
    public static void preparePendingText(Pages pages) {
        String text = pages.pendingText.trim();
        int end = text.indexOf('\n');
        pages.pendingText = end < 0 ? "" : text.substring(end + 1).trim() + "\n";
    }

    /**
     * Takes the next page out of a page's saved forward list (pageEntry, "current\nnext\nlater",
     * PageItemLoadRunnable): returns the second line, "" when there is none; the list then starts
     * at the returned page.
     */
    public static String readPageEntry(Pages pages) {
        ArrayList<String> lines = new ArrayList<>();
        for (String line : pages.pageEntry.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        if (lines.size() < 2) {
            return "";
        }
        StringBuilder rest = new StringBuilder();
        for (int i = 1; i < lines.size(); i++) {
            rest.append(lines.get(i)).append("\n");
        }
        pages.pageEntry = rest.toString();
        return lines.get(1);
    }

    /**
     * The back and forward buttons of the page shown: enabled while its web view or its saved
     * lists lead somewhere.
     */
    public void refreshNavigation() {
        PageItem item = currentItem();
        if (item == null) {
            return;
        }
        int index = currentPage - 1;
        boolean back = item.webView.canGoBack() || backwardHistories.get(index).trim().contains("\n");
        boolean forward = item.webView.canGoForward() || forwardHistories.get(index).trim().contains("\n");
        item.backButton.setEnabled(back);
        item.backButton.setImageResource(back ? R.drawable.ic_movebackward : R.drawable.backwarddisable);
        item.forwardButton.setEnabled(forward);
        item.forwardButton.setImageResource(forward ? R.drawable.ic_moveforward : R.drawable.forwarddisable);
    }

    /**
     * A loaded page is shown complete (PageRefreshTask at 100%): the page's URL bar shows its
     * address and the star its state, the bars are in sight, and the page list keeps the address.
     */
    public static void trackPage(Pages pages, String url, EditText urlField, WebView webView, RelativeLayout topLayout, RelativeLayout bottomLayout, ImageView starIcon) {
        PageItem item = pages.itemOf(webView);
        int index = item == null ? pages.currentPage - 1 : pages.indexOf(webView, item.index);
        pages.currentUrl = url;
        if (!urlField.hasFocus()) {
            pages.setUrlText(url, urlField);
        }
        pages.showStar(url, starIcon);
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        try {
            pages.pageUrls.set(index, url);
            pages.pageSubtitles.set(index, url);
            pages.pageHosts.set(index, Pages.hostOf(url));
            String title = webView.getTitle();
            pages.pageTitles.set(index, title == null || title.isEmpty() ? url : title);
        } catch (Exception ignored) {
        }
        // An icon to save belongs to the site being opened; another site drops the wish.
        if (pages.clearPending && !Pages.hostOf(pages.pendingUrl).equals(Pages.hostOf(url))) {
            pages.clearPending = false;
        }
    }

    /**
     * After a page's history was brought up to date (PageStateUpdater), its media button shows
     * when audio links were found on it.
     */
    public void checkMediaUrl(WebView webView, String url) {
        PageItem item = itemOf(webView);
        if (item == null) {
            return;
        }
        int index = indexOf(webView, item.index);
        boolean found = index < tabAudioUrls.size() && tabAudioUrls.get(index).length() > 0
                && (url.contains("tiktok.") || MainActivity.isMediaFile(url));
        if (found) {
            item.mediaButton.setVisibility(View.VISIBLE);
        }
    }

    /** A media address as a page's source escapes it: "\u002F" and "\/" are "/", "&amp;" is "&". */
    public static String decodeMediaUrl(Pages pages, String encoded) {
        if (encoded == null) {
            return "";
        }
        return encoded.replace("\\u002F", "/").replace("\\u0026", "&").replace("\\/", "/").replace("&amp;", "&");
    }

    /** A visit in a history log (MainActivity.rewriteIfbEntry): removed, or put first with its title and date. */
    public static String buildHistoryEntry(Pages pages, String log, String url, String title, long date, boolean remove) {
        return MainActivity.rewriteIfbEntry(null, log, url, title, date, remove);
    }

    /** The same for a page just loaded (PageStateUpdater). */
    public static String updateHistoryEntry(Pages pages, String log, String url, String title, long date, boolean remove) {
        return MainActivity.rewriteIfbEntry(null, log, url, title, date, remove);
    }

    // ---------------------------------------------------------------------------------------
    // Suggestions (the lists they search) and a row of them opened
    // ---------------------------------------------------------------------------------------

    /**
     * First use of the bookmarks by the suggestions (bookmarksReady): URLLIST into
     * bookmarkEntries, "title\nURL" each. Runs on a suggestion worker.
     */
    public void refreshList() {
        SharedPreferences prefs = getSharedPreferences("URLLIST", 0);
        ArrayList<LabelHolder> items = new ArrayList<>();
        for (int i = 0; i < prefs.getInt("SIZE", 0); i++) {
            String url = prefs.getString("URL" + i, "");
            if (!url.isEmpty()) {
                items.add(new LabelHolder(MainActivity.labelText(prefs.getString("Name" + i, ""), url)));
            }
        }
        bookmarkEntries = items;
    }

    /**
     * First use of the speed dial and the visited pages by the suggestions (pinnedReady):
     * URLHOMESHORTCUT into pinnedEntries and the visited pages (VisitedPath, historyData) into
     * historyEntries, "title\nURL" each, every URL once. Runs on a suggestion worker.
     */
    public void notifyDataChanged() {
        SharedPreferences prefs = getSharedPreferences("URLHOMESHORTCUT", 0);
        ArrayList<LabelHolder> pinned = new ArrayList<>();
        for (int i = 0; i < prefs.getInt("SIZE", 0); i++) {
            String url = prefs.getString("URL" + i, "");
            if (!url.isEmpty()) {
                pinned.add(new LabelHolder(MainActivity.labelText(prefs.getString("Name" + i, ""), url)));
            }
        }
        pinnedEntries = pinned;
        ArrayList<LabelHolder> visited = new ArrayList<>();
        ArrayList<String> seen = new ArrayList<>();
        for (String line : Pages.visitedLines(this)) {
            String[] parts = Pages.splitEntry(line);
            if (parts != null && !seen.contains(parts[0]) && visited.size() < 500) {
                seen.add(parts[0]);
                visited.add(new LabelHolder(MainActivity.labelText(parts[1], parts[0])));
            }
        }
        historyEntries = visited;
        historyEnabled = true;
    }

    /**
     * The lines of the visited pages, newest first: the log not yet stored (historyData), then
     * VisitedPath/pp&lt;PAGELIMIT&gt;.txt down to pp0.txt (each file's newest lines last).
     */
    public static ArrayList<String> visitedLines(Pages pages) {
        ArrayList<String> lines = new ArrayList<>();
        for (String line : pages.historyData.split("\n")) {
            if (line.startsWith("IFBUrl")) {
                lines.add(line);
            }
        }
        int limit = pages.getSharedPreferences("VisitedPage", 0).getInt("PAGELIMIT", 0);
        for (int index = limit; index >= 0; index--) {
            String text = MainActivity.readFileAsString(pages.getFilesDir() + "/VisitedPath/pp" + index + ".txt");
            if (text == null) {
                continue;
            }
            String[] fileLines = text.split("\n");
            for (int i = fileLines.length - 1; i >= 0; i--) {
                if (fileLines[i].startsWith("IFBUrl")) {
                    lines.add(fileLines[i]);
                }
            }
        }
        return lines;
    }

    /** A history line IFBUrl&lt;url&gt;IFB_Title&lt;title&gt;IFB_DATE&lt;ms&gt; as {url, title, ms}, null when it is none. */
    public static String[] splitEntry(String line) {
        int titleStart = line.indexOf("IFB_Title");
        if (!line.startsWith("IFBUrl") || titleStart < 6) {
            return null;
        }
        int dateStart = line.indexOf("IFB_DATE", titleStart);
        String url = line.substring(6, titleStart);
        String title = line.substring(titleStart + 9, dateStart < 0 ? line.length() : dateStart);
        String date = dateStart < 0 ? "" : line.substring(dateStart + 8).trim();
        return url.isEmpty() ? null : new String[]{url, title, date};
    }

    /**
     * A row of the suggestions opened (PageItemClickListener, DelayedPageLoad): the page loads the
     * address, its search bar and the media button of the old page go away.
     */
    public static void openUrl(Pages pages, String url, EditText urlInput, WebView webView, RelativeLayout searchLayout, RelativeLayout urlLayout, ImageView mediaButton) {
        if (searchLayout != null) {
            searchLayout.setVisibility(View.GONE);
        }
        urlLayout.setVisibility(View.VISIBLE);
        if (mediaButton != null) {
            mediaButton.setVisibility(View.GONE);
        }
        pages.suggestEnabled = false;
        PageItem item = pages.itemOf(webView);
        if (item == null) {
            return;
        }
        pages.setUrlText(url, urlInput);
        Pages.loadPage(pages, pages.indexOf(webView, item.index), false, urlInput, webView, item.webLayout, item.starIcon);
    }

    /** The title of the page shown until its own arrives: the address opened. */
    public static void setPageTitle(Pages pages, String url) {
        pages.currentTitle = url;
        try {
            pages.pageTitles.set(pages.currentPage - 1, url);
        } catch (Exception ignored) {
        }
    }

    /**
     * After a row of the suggestions opened (DelayedPageLoad): the page at position is the one
     * shown, with its web page in sight and the star for what it opens.
     */
    public static void navigatePage(Pages pages, int position, boolean home, EditText urlInput, WebView webView, RelativeLayout webLayout, ImageView starIcon) {
        try {
            pages.homeShown.set(position, !home);
        } catch (Exception ignored) {
        }
        webLayout.setVisibility(home ? View.GONE : View.VISIBLE);
        pages.showStar(pages.currentUrl, starIcon);
        if (pages.pager != null && pages.pager.getCurrentItem() != position && position < pages.pageUrls.size()) {
            pages.pager.setCurrentItem(position, false);
        }
    }

    /**
     * After a row of the suggestions opened (DelayedUpdateTask, a worker): what it opened joins
     * the typed history (recordQuery); refreshing is held meanwhile (FlagResetTask clears it).
     */
    public static void refreshHistory(Pages pages, Handler handler) {
        pages.refreshing = true;
        if (!pages.queryRecording) {
            Pages.recordQuery(pages, pages.currentUrl);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pages.queryRecording = false;
                }
            });
        }
    }

    // ---------------------------------------------------------------------------------------
    // A page's home: the speed dial, its selection mode, the "+" tile, the recent sites
    // ---------------------------------------------------------------------------------------

    /**
     * Builds the speed dial (GridSetupTask, on a worker): the six built-in tiles, the saved ones
     * of URLHOMESHORTCUT (blank and repeated entries skipped; a tile's host and caption come from
     * its URL when not saved), then the blank "+" tile; shortcutUrls lists their URLs.
     */
    public static void prepareGrid(Pages pages) {
        SharedPreferences prefs = pages.getSharedPreferences("URLHOMESHORTCUT", 0);
        ArrayList<DownloadItem2> tiles = new ArrayList<>();
        StringBuilder urls = new StringBuilder();
        String[][] builtIn = {
                {"Google", "https://www.google.com/", ".google.com", "G"},
                {"Youtube", "https://www.youtube.com/", ".youtube.com", "Y"},
                {"Facebook", "https://www.facebook.com/", ".facebook.com", "F"},
                {"Snapchat", "https://story.snapchat.com/spotlight", "story.snapchat.com/spotlight", "S"},
                {"Instagram", "https://www.instagram.com/", ".instagram.com", "I"},
                {"Tiktok", "https://www.tiktok.com/", ".tiktok.com", "T"}};
        for (String[] tile : builtIn) {
            tiles.add(new DownloadItem2(tile[0], tile[1], "", tile[2], tile[3], false));
            urls.append(tile[1]).append("\n");
        }
        for (int i = 0; i < prefs.getInt("SIZE", 0); i++) {
            String name = prefs.getString("Name" + i, "");
            String url = prefs.getString("URL" + i, "");
            if (name == null || url == null || name.isEmpty() || url.isEmpty() || urls.indexOf(url + "\n") >= 0) {
                continue;
            }
            urls.append(url).append("\n");
            String host = prefs.getString("Host" + i, "");
            if (host == null || host.isEmpty()) {
                host = Pages.hostOf(url);
            }
            String caption = prefs.getString("Cap" + i, "");
            if (caption == null || caption.isEmpty()) {
                caption = MainActivity.getSiteNameFromUrl(host);
            }
            tiles.add(new DownloadItem2(name, url, prefs.getString("Path" + i, ""), host, caption, false));
        }
        tiles.add(new DownloadItem2("", "", "", "", "", false));
        pages.shortcuts = tiles;
        pages.shortcutUrls = urls.toString();
        pages.gridPrepared = true;
    }

    /**
     * First show of a page's speed dial (PanelToggleClickListener): the grid's adapter is built
     * by GridSetupTask on a worker, its loading sign (placeholder) shown meanwhile and swiping off
     * until it is there.
     */
    public static void prepareGrid(Pages pages, Context context, GridView gridView) {
        if (pages.isLoading) {
            return;
        }
        pages.isLoading = true;
        for (PageItem item : pages.pageRecords) {
            if (item != null && item.gridView == gridView) {
                pages.placeholder = item.gridLoading;
                pages.placeholder.setVisibility(View.VISIBLE);
            }
        }
        pages.pager.setSwipeLocked(true);
        Handler handler = new Handler(pages.getMainLooper());
        new Thread(new app.listeners.GridSetupTask(pages, handler, context, gridView)).start();
        // The recent sites under it are loaded as well (PageLoadTask).
        for (PageItem item : pages.pageRecords) {
            if (item != null && item.gridView == gridView) {
                new Thread(new PageLoadTask(item.panelToggle, handler)).start();
            }
        }
    }

    /**
     * A tap on a tile of a page's speed dial: it opens the tile's site in the page; a site whose
     * icon is not saved yet gets it saved when the page brings it (clearPending). The "+" tile
     * asks for a new tile (showAddTileDialog). In selection mode a tap from the seventh tile on
     * checks or unchecks it, and the last tile, the delete icon then, deletes the checked ones.
     */
    public void openTile(PageItem item, int position) {
        if (position < 0 || position >= shortcuts.size()) {
            return;
        }
        DownloadItem2 tile = shortcuts.get(position);
        String url = tile.fileName == null ? "" : tile.fileName;
        boolean blank = url.isEmpty() && (tile.title == null || tile.title.isEmpty());
        if (selectionMode == 2) {
            if (blank && position == shortcuts.size() - 1) {
                deleteItem(item.selectAll, item.clearButton, shortcuts.size());
            } else if (position >= 6) {
                tile.selected = !(tile.selected != null && tile.selected);
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        if (blank) {
            showAddTileDialog();
            return;
        }
        if (position >= 6 && (tile.filePath == null || tile.filePath.isEmpty() || !new File(tile.filePath).exists())) {
            clearPending = true;
            pendingUrl = url;
        }
        setUrlText(url, item.urlInput);
        Pages.loadPage(this, indexOf(item.webView, item.index), false, item.urlInput, item.webView, item.webLayout, item.starIcon);
    }

    /**
     * The "+" tile: a dialog for the title and the address of a new tile; OK checks them and saves
     * the tile (UrlSubmitClick, ShortcutSaver), Cancel closes it (DialogDismissClick).
     */
    public void showAddTileDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View box = LayoutInflater.from(this).inflate(R.layout.addhome, null);
        EditText title = (EditText) box.findViewById(R.id.edhometitle);
        EditText url = (EditText) box.findViewById(R.id.edhomeurl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setView(box);
        dialog = builder.create();
        submitting = true;
        box.findViewById(R.id.btnhomeok).setOnClickListener(new UrlSubmitClick(this, title, url));
        box.findViewById(R.id.btnhomecancel).setOnClickListener(new DialogDismissClick(this, title));
        // However it closes, another dialog may open (the star's).
        dialog.setOnDismissListener(new PopupDismissListener3(this));
        dialogOpen = true;
        dialog.show();
    }

    /**
     * Selection mode of a page's speed dial (its delete button, the tile menu's "select"): the
     * tiles get check boxes, the select-all box stands in place of the delete button.
     */
    public void startSelection(CheckBox selectAll, ImageButton clearButton) {
        selectionMode = 2;
        selectAll.setChecked(false);
        selectAll.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /** Ends selection mode: no tile stays checked, the delete button comes back. */
    public void endSelection(CheckBox selectAll, ImageButton clearButton) {
        selectionMode = -1;
        for (DownloadItem2 tile : shortcuts) {
            tile.selected = false;
        }
        selectAll.setChecked(false);
        selectAll.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes the checked tiles (the tile menu's "delete", which checks that tile, or the delete
     * tile in selection mode) on a worker (ClearHistoryTask); size is the tile count before. The
     * select-all box and the delete button come back after (ResetSelectionTask).
     */
    public void deleteItem(CheckBox selectAll, ImageButton clearButton, int size) {
        selectionMode = -1;
        new Thread(new ClearHistoryTask(this, size, new Handler(getMainLooper()), selectAll, clearButton)).start();
    }

    /**
     * The recent sites of a page's home (PageLoadTask, on a worker): the visited pages, newest
     * first, into loadedEntries.
     */
    public static void reloadEntries(Pages pages) {
        pages.loadedEntries = Pages.visitedLines(pages);
    }

    /**
     * The rows of the recent sites (PageLoadTask): up to 12 pages from loadedEntries, each once,
     * its address, title and site (LinkItem: label, extra, link) for ItemListAdapter.
     */
    public static void updateEntries(Pages pages) {
        ArrayList<LinkItem> items = new ArrayList<>();
        ArrayList<String> seen = new ArrayList<>();
        for (String line : pages.loadedEntries) {
            String[] parts = Pages.splitEntry(line);
            if (parts == null || seen.contains(parts[0])) {
                continue;
            }
            seen.add(parts[0]);
            LinkItem item = new LinkItem();
            item.label = parts[0];
            item.extra = parts[1].isEmpty() ? parts[0] : parts[1];
            item.link = Pages.hostOf(parts[0]);
            items.add(item);
            if (items.size() >= 12) {
                break;
            }
        }
        pages.listItems = items;
    }

    // ---------------------------------------------------------------------------------------
    // Bookmarks (the page's star)
    // ---------------------------------------------------------------------------------------

    /**
     * Whether text in a page's URL bar is to be opened rather than bookmarked (BookmarkClickListener):
     * anything but the address of a web page or file, like a search or a site typed without its
     * scheme.
     */
    public boolean isDirectUrl(String text) {
        String value = text.trim();
        return !URLUtil.isNetworkUrl(value) && !value.startsWith("file://");
    }

    /** Opens what was typed in a page's URL bar (the star, when isDirectUrl). */
    public static void submitUrl(Pages pages, View view, WebView webView, ImageView starIcon, String text) {
        PageItem item = pages.itemOf(webView);
        if (item == null) {
            return;
        }
        pages.setUrlText(text, item.urlInput);
        Pages.loadPage(pages, pages.indexOf(webView, item.index), false, item.urlInput, webView, item.webLayout, starIcon);
        Pages.recordQuery(pages, text);
        pages.queryRecording = false;
    }

    /** The address a bookmark or tile keeps for a page's address: https:// added when it has no scheme. */
    public String getPageUrl(String text) {
        String url = text == null ? "" : text.trim();
        return url.isEmpty() || url.contains("://") ? url : "https://" + url;
    }

    // ---------------------------------------------------------------------------------------
    // Downloads chosen in DownloadPr, the mini-player, My Note
    // ---------------------------------------------------------------------------------------

    /** A link of the download queue (QtmUrls) as it is downloaded: MainActivity.replaceEfgParam. */
    public String cleanQuery(String url) {
        return MainActivity.replaceEfgParam(url);
    }

    /**
     * Downloads the first entry of the queue chosen in DownloadPr (StartupRestorer); the others
     * (urlList, nameList, dirList) follow one after the other.
     */
    public void openSaved(String url, String name, String folder) {
        startDownload(url, name, folder);
    }

    /**
     * Downloads url into folder/name on a worker; when it ends, the next of the queue (urlList,
     * nameList, dirList) starts, and a message tells the result.
     */
    public void startDownload(final String url, final String name, final String folder) {
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(folder, name);
                boolean saved = false;
                try {
                    file.getParentFile().mkdirs();
                    URLConnection connection = new URL(url).openConnection();
                    String cookie = MainActivity.getCookie(url);
                    if (!cookie.isEmpty()) {
                        connection.setRequestProperty("Cookie", cookie);
                    }
                    try (InputStream input = connection.getInputStream();
                         OutputStream output = new FileOutputStream(file)) {
                        byte[] buffer = new byte[64 * 1024];
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                        }
                    }
                    saved = true;
                } catch (Exception e) {
                    file.delete();
                }
                final boolean done = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.showToast(Pages.this, done ? name : getString(R.string.fileerror));
                        if (!urlList.isEmpty() && !destroyed) {
                            startDownload(urlList.remove(0), nameList.remove(0), dirList.remove(0));
                        }
                    }
                });
            }
        }).start();
    }

    /** Stops and frees the mini-player. */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        playState = 0;
    }

    /**
     * Plays playingPath in the mini-player from mediaProgress (the gallery handed it over,
     * StartupRestorer), looping with loopMode 1.
     */
    public void playMedia() {
        releasePlayer();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(playingPath);
            mediaPlayer.setLooping(loopMode == 1);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(mediaProgress);
            mediaPlayer.start();
            playState = 1;
            isPlaying = true;
        } catch (Exception e) {
            releasePlayer();
        }
    }

    /** Plays on what the mini-player paused. */
    public void resumeMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playState = 1;
        }
    }

    /** Puts text at the top of My Note (ifbroswerpad: content&lt;Size&gt;) and says so. */
    @SuppressLint("ApplySharedPref")
    public void saveContentEntry(String text) {
        SharedPreferences prefs = getSharedPreferences("ifbroswerpad", 0);
        int size = prefs.getInt("Size", 1);
        String note = prefs.getString("content" + size, "");
        String entry = text.endsWith("\n") ? text : text + "\n";
        prefs.edit().putString("content" + size, note.isEmpty() ? entry : entry + "\n" + note).commit();
        MainActivity.showToast(this, getString(R.string.noteadded));
    }

    // ---------------------------------------------------------------------------------------
    // Nested classes
    // ---------------------------------------------------------------------------------------

    /**
     * One page of the pager (layout pageitem): finds its views and attaches their handlers. Its
     * handlers act only while it is the page shown; index is its number when it was built, its web
     * view's tag its number after pages were closed (useWebViewTag).
     */
    public class PageItem {
        public final Pages pages;
        public final Context context;
        public final int index;
        public final View view;
        public final RelativeLayout topBar;
        public final RelativeLayout bottomBar;
        public final RelativeLayout webLayout;
        public final RelativeLayout searchLayout;
        public final RelativeLayout recentBar;
        public final RelativeLayout suggestLayout;
        public final LinearLayout gridLayout;
        public final LinearLayout urlLayout;
        public final WebView webView;
        public final EditText urlInput;
        public final EditText searchInput;
        public final ImageView starIcon;
        public final ImageView searchIcon;
        public final ImageView snapchatView;
        public final ImageButton backButton;
        public final ImageButton forwardButton;
        public final ImageButton homeButton;
        public final ImageButton stopButton;
        public final ImageButton reloadButton;
        public final ImageButton clearButton;
        public final ImageButton mediaButton;
        public final AppCompatSeekBar progressBar;
        public final CheckBox selectAll;
        public final GridView gridView;
        public final ListView recentList;
        public final ListView suggestList;
        public final TextView emptyText;
        public final View gridLoading;
        public final PanelToggleClickListener panelToggle;

        @SuppressLint("SetJavaScriptEnabled")
        public PageItem(ViewGroup container, final int index) {
            this.pages = Pages.this;
            this.context = Pages.this;
            this.index = index;
            view = LayoutInflater.from(Pages.this).inflate(R.layout.pageitem, container, false);
            topBar = (RelativeLayout) view.findViewById(R.id.ptopbar);
            bottomBar = (RelativeLayout) view.findViewById(R.id.pbottombar);
            webLayout = (RelativeLayout) view.findViewById(R.id.pweblay);
            searchLayout = (RelativeLayout) view.findViewById(R.id.psearchlay);
            recentBar = (RelativeLayout) view.findViewById(R.id.precentbar);
            suggestLayout = (RelativeLayout) view.findViewById(R.id.psuggestlay);
            gridLayout = (LinearLayout) view.findViewById(R.id.pgridlay);
            urlLayout = (LinearLayout) view.findViewById(R.id.purllay);
            webView = (WebView) view.findViewById(R.id.pwebview);
            urlInput = (EditText) view.findViewById(R.id.pelink);
            searchInput = (EditText) view.findViewById(R.id.pesearch);
            starIcon = (ImageView) view.findViewById(R.id.pfavor);
            searchIcon = (ImageView) view.findViewById(R.id.psearchicon);
            snapchatView = (ImageView) view.findViewById(R.id.psnapchat);
            backButton = (ImageButton) view.findViewById(R.id.pbtnback);
            forwardButton = (ImageButton) view.findViewById(R.id.pbtnforward);
            homeButton = (ImageButton) view.findViewById(R.id.pbtnhome);
            stopButton = (ImageButton) view.findViewById(R.id.pbtnstop);
            reloadButton = (ImageButton) view.findViewById(R.id.pbtnreload);
            clearButton = (ImageButton) view.findViewById(R.id.pbtnclear);
            mediaButton = (ImageButton) view.findViewById(R.id.pbtnmedia);
            progressBar = (AppCompatSeekBar) view.findViewById(R.id.pprogress);
            selectAll = (CheckBox) view.findViewById(R.id.pcbselectall);
            gridView = (GridView) view.findViewById(R.id.pgridview);
            recentList = (ListView) view.findViewById(R.id.precentlist);
            suggestList = (ListView) view.findViewById(R.id.psuggestlist);
            emptyText = (TextView) view.findViewById(R.id.pnorecords);
            gridLoading = view.findViewById(R.id.pgridloading);
            webView.setTag(index);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            if (!pages.userAgent.isEmpty()) {
                settings.setUserAgentString(pages.userAgent);
            }
            webView.setWebViewClient(new PageWebViewClient(pages));
            webView.setWebChromeClient(new PageRefreshTask(this, index, webView, mediaButton, urlInput, progressBar,
                    stopButton, reloadButton, topBar, bottomBar, starIcon, backButton, forwardButton, snapchatView));
            urlInput.setCursorVisible(false);
            urlInput.setOnKeyListener(new UrlEntryKeyListener(this, index, webView, urlLayout, urlInput, searchLayout,
                    webLayout, starIcon, selectAll, clearButton, homeButton, pages.menuButton));
            searchInput.setOnKeyListener(new SearchKeyListener(this, index, webView, searchLayout, recentBar, searchIcon,
                    webLayout, homeButton, gridView, gridLayout, searchInput, searchInput, starIcon));
            forwardButton.setOnClickListener(new PageItemClickListener(this, index, webView, searchLayout, urlLayout,
                    urlInput, starIcon, webLayout, homeButton, backButton, forwardButton));
            suggestList.setOnItemClickListener(new PageItemClickListener(this, index, webView, urlLayout, urlInput,
                    searchLayout, topBar, mediaButton, suggestLayout, webLayout, starIcon));
            panelToggle = new PanelToggleClickListener(this, index, webView, selectAll, clearButton, searchLayout,
                    urlLayout, urlInput, starIcon, webLayout, homeButton, gridLayout, gridView, recentList, emptyText);
            homeButton.setOnClickListener(panelToggle);
            selectAll.setOnClickListener(new CheckBoxClickListener(this, selectAll));
            gridView.setOnItemLongClickListener(new PageItemAction(this, selectAll, clearButton));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    pages.openTile(PageItem.this, position);
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = pages.indexOf(webView, index);
                    if (position == pages.currentPage - 1) {
                        Pages.navigateBack(pages, urlInput, selectAll, clearButton, webLayout, webView, starIcon,
                                homeButton, pages.menuButton, position);
                    }
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.stopLoading();
                    stopButton.setVisibility(View.GONE);
                    reloadButton.setVisibility(View.VISIBLE);
                }
            });
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.getUrl() != null) {
                        webView.reload();
                    }
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pages.startSelection(selectAll, clearButton);
                }
            });
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearch();
                }
            });
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (pages.searchMode && pages.gridAdapter != null) {
                        pages.gridAdapter.filterItems(s.toString());
                    }
                }
            });
        }

        /** Shows the page's web page in place of its home. */
        public void showWeb() {
            gridLayout.setVisibility(View.GONE);
            webLayout.setVisibility(View.VISIBLE);
            homeButton.setImageResource(R.drawable.ic_home_main);
            try {
                pages.homeShown.set(pages.indexOf(webView, index), true);
                pages.pageTypes.set(pages.indexOf(webView, index), 0);
            } catch (Exception ignored) {
            }
        }

        /**
         * Shows the page's home (a page without an address): the speed dial, built on first use
         * (prepareGrid), and the recent sites (PageLoadTask).
         */
        public void showHome() {
            webLayout.setVisibility(View.GONE);
            gridLayout.setVisibility(View.VISIBLE);
            homeButton.setImageResource(R.drawable.ic_homemenu);
            try {
                pages.homeShown.set(pages.indexOf(webView, index), false);
                pages.pageTypes.set(pages.indexOf(webView, index), 1);
            } catch (Exception ignored) {
            }
            if (!pages.gridPrepared) {
                Pages.prepareGrid(pages, pages, gridView);
            } else {
                pages.gridAdapter = new app.listeners.PageListAdapter(pages, R.layout.row_grid, pages.shortcuts);
                gridView.setAdapter(pages.gridAdapter);
                new Thread(new PageLoadTask(panelToggle, new Handler(pages.getMainLooper()))).start();
            }
        }

        /**
         * The search bar of the page's home (its search icon): what is typed filters the speed
         * dial, Enter opens it (SearchKeyListener).
         */
        public void openSearch() {
            if (pages.gridAdapter == null) {
                return;
            }
            pages.searchMode = true;
            pages.filterEnabled = true;
            pages.allShortcuts = new ArrayList<>(pages.shortcuts);
            pages.gridHeight = gridView.getLayoutParams().height;
            recentBar.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            searchInput.setText("");
            searchInput.requestFocus();
            ((InputMethodManager) pages.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchInput, 0);
        }

        /**
         * The page becomes the one shown: its address loads the first time (or a link waiting for
         * it, pageNames), and its speed dial is built again when it changed elsewhere (pageFlags).
         */
        public void onShown(int position) {
            String link = position < pages.pageNames.size() ? pages.pageNames.get(position) : "";
            if (link != null && !link.isEmpty()) {
                pages.pageNames.set(position, "");
                pages.setUrlText(link, urlInput);
                Pages.loadPage(pages, position, false, urlInput, webView, webLayout, starIcon);
            } else if (!pages.pageLoadedFlags.get(position)) {
                pages.pageLoadedFlags.set(position, true);
                String url = pages.pageUrls.get(position);
                Bundle state = pages.pageWebStates.get(position);
                if (state != null) {
                    pages.pageWebStates.set(position, null);
                    showWeb();
                    webView.restoreState(state);
                    pages.setUrlText(url, urlInput);
                    pages.showStar(url, starIcon);
                } else if (!url.isEmpty()) {
                    showWeb();
                    pages.setUrlText(url, urlInput);
                    pages.showStar(url, starIcon);
                    webView.loadUrl(url);
                } else {
                    showHome();
                }
            }
            if (pages.currentPageFlag && gridLayout.getVisibility() == View.VISIBLE) {
                pages.currentPageFlag = false;
                pages.pageFlags.set(position, false);
                showHome();
            }
            pages.refreshNavigation();
        }
    }

    /**
     * The pager's adapter: builds a page (PageItem) when the pager asks for it and keeps it in
     * pageRecords while the page is open; attaches the handlers of its suggestions and its star.
     * Its page count changes only with notifyDataSetChanged, on this thread, though a closing page
     * leaves the lists on a worker (PageRemoveRunnable) before.
     */
    public class PagesListeners extends PagerAdapter {
        public final Pages pages = Pages.this;
        public int shownIndex = -1;
        public int count = pages.pageUrls.size();

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public void notifyDataSetChanged() {
            count = pages.pageUrls.size();
            super.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position >= pages.pageRecords.size()) {
                // The page is closing: an empty place until the pager is refreshed.
                View empty = new View(pages);
                container.addView(empty);
                return empty;
            }
            PageItem item = pages.pageRecords.get(position);
            if (item == null) {
                item = new PageItem(container, position);
                pages.pageRecords.set(position, item);
                pages.loadedPages.add(position);
                item.urlInput.addTextChangedListener(new UrlSuggestWatcher(this, position, item.webView,
                        item.suggestList, item.suggestLayout, item.urlInput));
                item.urlInput.setOnTouchListener(new SuggestTouchListener(this, item.suggestList, item.suggestLayout,
                        item.urlInput, position, item.webView, item.urlLayout));
                item.starIcon.setOnClickListener(new BookmarkClickListener(this, position, item.webView,
                        item.urlInput, item.starIcon, item.webLayout, item.homeButton));
                if (pages.pageUrls.get(position).isEmpty() && pages.pageWebStates.get(position) == null) {
                    pages.pageLoadedFlags.set(position, true);
                    item.showHome();
                }
            }
            if (item.view.getParent() == null) {
                container.addView(item.view);
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (!(object instanceof PageItem)) {
                container.removeView((View) object);
                return;
            }
            PageItem item = (PageItem) object;
            container.removeView(item.view);
            if (!pages.pageRecords.contains(item)) {
                // A closed page: its web view goes with it.
                item.webView.destroy();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view || object instanceof PageItem && ((PageItem) object).view == view;
        }

        @Override
        public int getItemPosition(Object object) {
            int position = pages.pageRecords.indexOf(object);
            return position < 0 ? POSITION_NONE : position;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (position != shownIndex && object instanceof PageItem) {
                shownIndex = position;
                pages.currentPage = position + 1;
                pages.updatePageCounter();
                ((PageItem) object).onShown(position);
            }
        }

        /**
         * After a page was closed (PageRemoveRunnable): the other per-page lists drop it too, each
         * web view's tag gets its page's new number (useWebViewTag) and the pager shows the pages
         * that are left.
         */
        public void refresh() {
            pages.dropRemovedSlot();
            for (int i = 0; i < pages.pageRecords.size(); i++) {
                PageItem item = pages.pageRecords.get(i);
                if (item != null) {
                    item.webView.setTag(i);
                    if (item.index != i) {
                        pages.useWebViewTag = true;
                    }
                }
            }
            shownIndex = -1;
            notifyDataSetChanged();
            pages.updatePageCounter();
        }
    }

    /**
     * The list of the pages (the page counter): a row a page with its title and address (holder
     * HomeMenuHolder); a tap shows the page, its button closes it.
     */
    public class PageListAdapter extends BaseAdapter {
        public final Pages pages;
        public final List<String> titles;
        public final List<String> urls;

        public PageListAdapter(Pages pages, List<String> titles, List<String> urls) {
            this.pages = pages;
            this.titles = titles;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HomeMenuHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(pages).inflate(R.layout.pageslistrow, parent, false);
                holder = new HomeMenuHolder();
                holder.adapter = this;
                holder.titleView = (TextView) convertView.findViewById(R.id.pltitle);
                holder.urlView = (TextView) convertView.findViewById(R.id.plurl);
                holder.closeView = convertView.findViewById(R.id.plclose);
                convertView.setTag(holder);
            } else {
                holder = (HomeMenuHolder) convertView.getTag();
            }
            String url = position < urls.size() ? urls.get(position) : "";
            String title = position < titles.size() ? titles.get(position) : "";
            holder.position = position;
            holder.titleView.setText((position + 1) + ". " + (title.isEmpty() ? (url.isEmpty() ? pages.getString(R.string.home) : url) : title));
            holder.urlView.setText(url);
            convertView.setBackgroundColor(position == pages.currentPage - 1 ? Color.parseColor("#E3F2FD") : Color.WHITE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ClosePagesListener(pages).onClick(v);
                    pages.pager.setCurrentItem(position, false);
                }
            });
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ClosePagesListener(pages).onClick(v);
                    pages.closePage(position);
                }
            });
            return convertView;
        }
    }

    /**
     * The menu of the screen (its menu button, menuPopup): back to the browser, a new page, close
     * all pages (ClosePagesClickListener).
     */
    public class HomeMenu {
        public final Pages pages = Pages.this;
        public final HomeMenuHolder holder = new HomeMenuHolder();

        public void show(View anchor) {
            if (pages.menuPopup != null && pages.menuPopup.isShowing()) {
                pages.menuPopup.dismiss();
                return;
            }
            View box = LayoutInflater.from(pages).inflate(R.layout.pagesmenu, null);
            final PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popup.setOutsideTouchable(true);
            pages.menuPopup = popup;
            holder.menu = this;
            box.findViewById(R.id.laybacktomain).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    pages.backToMain();
                }
            });
            box.findViewById(R.id.laynewpage).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    pages.openNewPage("", "");
                }
            });
            box.findViewById(R.id.laycloseall).setOnClickListener(new ClosePagesClickListener(pages));
            try {
                popup.showAtLocation(pages.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.END, 0,
                        anchor == null ? 0 : anchor.getHeight());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The holder of a row or popup of this screen: what it belongs to (the list of the pages,
     * adapter; the menu, menu) and its views.
     */
    public static class HomeMenuHolder {
        public PageListAdapter adapter;
        public HomeMenu menu;
        public int position;
        public TextView titleView;
        public TextView urlView;
        public View closeView;
    }
}
