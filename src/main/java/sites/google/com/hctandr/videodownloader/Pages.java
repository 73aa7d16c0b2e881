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
    /** An entry of a saved back list is loading: once it is on, the web view forgets the pages before it (PageRefreshTask). */
    public boolean savedEntryLoading;
    /** The pages were renumbered (a page closed): each web view's tag holds its page's index. */
    public boolean useWebViewTag;
    public String userAgent = "";

    /** The user agent of a page in desktop mode (BkPage&lt;n&gt;.Enabledesktop, loadWithMode). */
    public static final String DESKTOP_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:90.0) Gecko/20100101 Firefox/90.0";
    /** The list the gallery opens at (PlaybackStateSaver2). */
    public static final int DEFAULT_INDEX = 0;
    /** What the page text asked through the INTERFACE bridge is for (processContent): 19 My Note, 2 reading, 3 translating. */
    public int pendingAction;
    /** The pieces chosen in the note popup, put before the page text in My Note (pendingAction 19). */
    public String processedContent = "";
    /** The note popup's pieces: the page's address, the link last picked on it, the media found on it. */
    public String firstContent = "";
    public String secondContent = "";
    public String thirdContent = "";
    /** The address of the page whose text is read or translated (pendingAction 2, 3). */
    public String contentUrl = "";
    /** The popup of what a page holds (its text, its media, its history). */
    public PopupWindow extractPopup;
    /** 1 while the page shown is being saved (saveItem), with its file name (fileTitle) and the address of what is saved, "" for the page itself (fileInfo). */
    public int saveMode;
    public String fileTitle = "";
    public String fileInfo = "";
    /** This app's package and version, looked up once (PopupClickListener, PagesDismissClick). */
    public String packageName = "";
    public String versionName = "";
    public String appPackageName = "";
    public String appVersionName = "";
    /** Where the mini-player stands when the gallery opens (PlaybackStateSaver2): ms, ms, percent. */
    public int playPosition;
    public int playDuration;
    public int playProgress;
    /** The list the gallery was last opened at. */
    public int lastIndex;
    /** The offset of the gallery's toasts above the bottom bar (BottomPixA.BottomPix). */
    public int bottomPix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);
        Pages.readExtras(this, getIntent());
        Pages.loadSettings(this);
        Pages.bindViews(this);
        // The answer the pages' web views give a blocked request (PageWebViewClient).
        MainActivity.prepareBlockedResponse(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another screen: the bookmarks and the recent sites it may have changed.
        if (!firstRun) {
            reloadLists();
        }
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
        cancelLoading = true;
        for (PageItem item : pageRecords) {
            if (item != null) {
                item.webView.destroy();
            }
        }
        releasePlayer();
        if (webView != null) {
            webView.destroy();
        }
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
        // The page MainActivity showed starts from the state of its web view, when it has an address.
        if (pages.savedState != null && !pages.pageUrls.get(pages.currentPage - 1).isEmpty()) {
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
        Pages.bindMediaViews(pages);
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
     * must be the host or the URL itself, otherwise the URL must contain it; or a blocker box
     * ticked in the browser's settings blocks it (MainActivity.isBlockedKind).
     */
    public boolean isBlockedUrl(String url) {
        return !blockingEntry(url).isEmpty() || MainActivity.isBlockedKind(url);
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
    public static void recordQuery(Pages pages, String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        pages.queryRecording = true;
        ArrayList<LabelHolder> entries = new ArrayList<>();
        for (String stored : MainActivity.writeTypedHistory(pages, text.trim())) {
            entries.add(new LabelHolder(stored));
        }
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
     * After a page's history was brought up to date (PageStateUpdater), a page without a Snapchat
     * video: its Snapchat button goes, and its media button shows when the page is a media file
     * or sounds were found on its TikTok page; the button offers them in DownloadPr (offerMedia).
     */
    public void checkMediaUrl(WebView webView, String url) {
        PageItem item = itemOf(webView);
        if (item == null) {
            return;
        }
        int index = indexOf(webView, item.index);
        item.snapchatView.setVisibility(View.GONE);
        boolean found = index < tabAudioUrls.size() && tabAudioUrls.get(index).length() > 0
                && url.contains("tiktok.") || MainActivity.isMediaFile(url);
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

    /** The most files of a playing list that are read (PlayingListLoader2, fileNumber). */
    public static final int savedLimit = 1000;
    /** The download bar over the screen's bar (pagesdlbar): the file, its progress, open. */
    public View downloadBar;
    public TextView downloadText;
    public ProgressBar downloadBarProgress;
    public ImageButton openFileButton;
    /** The last file downloaded here, opened from the download bar (OpenDownloadedFileListener). */
    public String filePath = "";
    /** How many were chosen in DownloadPr at once: more than one opens the gallery instead of the file. */
    public int tapCount;
    /** The hidden web view that runs the converter sites for a TikTok video (startConverter). */
    public WebView webView;
    /** The converter site opened (lastUrl) and its mode for the form (siteMode) and for its page (siteKind). */
    public String lastUrl = "";
    public int siteMode;
    public int siteKind;
    /** The TikTok link as the sites' forms take it, quoted ("'https://…'"). */
    public String pageText = "";
    /** The name the video gets (MainActivity.buildVideoFileName). */
    public String fileName = "";
    /** The page (from 1) whose video is asked for; failCount the sites tried since. */
    public int pageIndex;
    public int failCount;
    /** From the filled-in form to its submit, and from the submit to reading the result (ms). */
    public long clickDelay;
    public long readDelay;
    /** The video link a site gave, "" for none yet, "ERRR" once all sites failed. */
    public String resolvedUrl = "";
    /** A retry is pending (ResolveTask, TikModeCycler); a site is being asked (resolveRunning). */
    public boolean resolving;
    public boolean resolveRunning;
    /** The search was given up (a second tap on the media button): nothing is downloaded. */
    public boolean skipDownload;
    public long startTime;
    /** The mini-player: its popup, its play/pause icon, seek bar and time. */
    public PopupWindow playerDialog;
    public ImageView playIcon;
    public android.widget.SeekBar seekBar;
    public TextView timeLabel;
    /** The playing list (PlayingList.ppath&lt;i&gt;, fileNumber of them) and the file chosen in it. */
    public final ArrayList<String> urlQueue = new ArrayList<>();
    public String currentQueueUrl = "";
    public boolean queueEndReached;
    public boolean navigating;
    public boolean altModeRequested;
    public int itemCount;
    /** Where the player stands, as the seek bar and the progress task read it. */
    public int duration;
    public int position;
    public long durationMs;
    public long positionMs;

    /** A link of the download queue (QtmUrls) as it is downloaded: MainActivity.replaceEfgParam. */
    public String cleanQuery(String url) {
        return MainActivity.replaceEfgParam(url);
    }

    /**
     * Downloads the first entry of the queue chosen in DownloadPr (StartupRestorer); the others
     * (urlList, nameList, dirList) follow one after the other. While a download runs, it waits in
     * the queue too. tapCount keeps how many were chosen: with several, the button that opens the
     * download opens the gallery instead (OpenDownloadedFileListener).
     */
    public void openSaved(String url, String name, String folder) {
        tapCount = totalUrls;
        if (isDownloading) {
            urlList.add(0, url);
            nameList.add(0, name);
            dirList.add(0, folder);
            seenUrls = seenUrls + url + "\n";
            return;
        }
        startDownload(url, name, folder);
    }

    /**
     * Downloads url into folder/name on a worker (MainActivity.transferFile, as the browser does),
     * its name and progress in the download bar (pagesdlbar); the finished file is recorded for the
     * gallery and can be opened from the bar (filePath, OpenDownloadedFileListener). When it ends,
     * the next of the queue (urlList, nameList, dirList) starts, and a message tells the result.
     */
    public void startDownload(final String url, final String name, final String folder) {
        isDownloading = true;
        downloadProgress = 0;
        showDownload(name, 0);
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(folder, name);
                final boolean done = MainActivity.transferFile(Pages.this, url, file, new java.util.function.IntConsumer() {
                    @Override
                    public void accept(final int progress) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showDownload(name, progress);
                            }
                        });
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isDownloading = false;
                        seenUrls = seenUrls.replace(url + "\n", "");
                        if (done) {
                            filePath = file.getAbsolutePath();
                            showDownload(name, 100);
                            if (openFileButton != null) {
                                openFileButton.setVisibility(View.VISIBLE);
                            }
                        } else if (downloadText != null) {
                            downloadText.setText(getString(R.string.fileerror));
                        }
                        MainActivity.showToast(Pages.this, done ? name : getString(R.string.fileerror));
                        if (!urlList.isEmpty() && !destroyed) {
                            startDownload(urlList.remove(0), nameList.remove(0), dirList.remove(0));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * A download found for a page (ResolveTask: the TikTok video a converter site gave, type 2, a
     * video, named .mp4 when its name has none) into the download folder; with queue (a download
     * runs) it waits in the queue, once. The message stands above view when one is given.
     */
    public void startDownload(View view, String url, String name, int type, boolean queue) {
        String file = type == 2 && !name.contains(".") ? name + ".mp4" : name;
        int offset = MainActivity.getBottomOffset(this) + (view == null ? 0 : view.getHeight());
        if (!queue) {
            startDownload(url, file, downloadDir);
        } else if (seenUrls.contains(url + "\n")) {
            MainActivity.showToast(this, 0, 3, getString(R.string.alreadyqueued, file), offset);
        } else {
            urlList.add(url);
            nameList.add(file);
            dirList.add(downloadDir);
            seenUrls = seenUrls + url + "\n";
            MainActivity.showToast(this, 0, 3, getString(R.string.queued, file), offset);
        }
    }

    /** The download bar: the file's name with its progress; the open button waits for its end. */
    public void showDownload(String name, int progress) {
        downloadProgress = progress;
        if (downloadBar == null) {
            return;
        }
        downloadBar.setVisibility(View.VISIBLE);
        downloadBarProgress.setProgress(progress);
        downloadText.setText(progress < 100 ? name + "  " + progress + "%" : name);
        if (progress < 100) {
            openFileButton.setVisibility(View.GONE);
        }
    }

    /** Whether files may be written to the download folder (asks for the permission before Android 13). */
    public boolean canDownload() {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            return true;
        }
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            return false;
        }
        return true;
    }

    /**
     * The downloads of the DownloadPr queue (the open button after several, OpenDownloadedFileListener)
     * are shown in the gallery (openGallery).
     */
    public static void showPrompt(final Pages pages) {
        Pages.openGallery(pages);
    }

    /**
     * The views of the screen for media (bindViews): the download bar and its open button
     * (OpenDownloadedFileListener), and the bar's play button, which opens the mini-player.
     */
    public static void bindMediaViews(final Pages pages) {
        pages.downloadBar = pages.findViewById(R.id.pagesdlbar);
        pages.downloadText = (TextView) pages.findViewById(R.id.pagesdlname);
        pages.downloadBarProgress = (ProgressBar) pages.findViewById(R.id.pagesdlprogress);
        pages.openFileButton = (ImageButton) pages.findViewById(R.id.pagesopenfile);
        pages.openFileButton.setOnClickListener(new app.listeners.OpenDownloadedFileListener(pages));
        pages.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pages.showPlayer();
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Media found on a page: DownloadPr, and the TikTok video without watermark
    // ---------------------------------------------------------------------------------------

    /**
     * The media button of a page (mediaButton, shown by PageRefreshTask and checkMediaUrl) or its
     * Snapchat button (snapchatView, PageStateUpdater). On a TikTok video the converter sites are
     * asked for it without watermark (startConverter; a second tap while they are asked gives it
     * up). Otherwise the media of the page are offered in DownloadPr: its own address when it is a
     * media file, its Snapchat video, the video its script reported (onJsAlert, in pageTitles) and
     * the sounds of a TikTok page with their titles (tabAudioUrls, tabAudioTitles).
     */
    public void offerMedia(PageItem item, boolean snapchat) {
        int index = indexOf(item.webView, item.index);
        if (index != currentPage - 1) {
            return;
        }
        String url = index < pageUrls.size() ? pageUrls.get(index) : "";
        if (!snapchat && url.contains("tiktok.com/") && url.contains("/video/")) {
            if (resolveRunning) {
                skipDownload = true;
                resolveRunning = false;
                webView.stopLoading();
                MainActivity.showToast(this, getString(R.string.searchstopped));
            } else if (canDownload()) {
                startConverter(index, url);
            }
            return;
        }
        String found = snapchat && index < snapVideoUrls.size() ? snapVideoUrls.get(index) : resolvedEntry(index);
        resolveEntry((MainActivity.isMediaFile(url) ? url + "\n" : "") + found);
    }

    /** The video a page's script reported (onJsAlert stores it as the page's title), "" for none. */
    public String resolvedEntry(int index) {
        String entry = index < pageTitles.size() ? pageTitles.get(index) : "";
        return entry != null && entry.startsWith("http") && MainActivity.isMediaFile(entry) ? entry : "";
    }

    /**
     * Offers in DownloadPr the media of the page shown (offerMedia; ResolveTask when no converter
     * site gave the video: what its script reported): the links of entries, a line each, then the
     * sounds found on it (tabAudioUrls), each once, their titles as DownloadPr reads them. Without
     * any a message says so.
     */
    public void resolveEntry(String entries) {
        int index = currentPage - 1;
        StringBuilder sounds = index >= 0 && index < tabAudioUrls.size() ? tabAudioUrls.get(index) : new StringBuilder();
        StringBuilder titles = index >= 0 && index < tabAudioTitles.size() ? tabAudioTitles.get(index) : new StringBuilder();
        ArrayList<String> links = new ArrayList<>();
        for (String line : ((entries == null ? "" : entries) + "\n" + sounds).split("\n")) {
            String link = line.trim();
            if (link.startsWith("http") && !links.contains(link)) {
                links.add(link);
            }
        }
        if (links.isEmpty()) {
            MainActivity.showToast(this, 0, 5, getString(R.string.nomediafound), MainActivity.getBottomOffset(this));
            return;
        }
        startActivity(MainActivity.downloadPrIntent(this, links, titles.toString()));
    }

    /**
     * Asks the converter sites for the TikTok video of the page at index (url) without its
     * watermark: its link, quoted as the sites' forms take it (pageText), and the file name
     * (fileName, MainActivity.buildVideoFileName) are kept, the hidden web view (webView) is made
     * on first use and the site of Settings.tikMode is opened in it (loadPage).
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void startConverter(int index, String url) {
        String link = url;
        int cut = link.indexOf('?');
        link = cut < 0 ? link : link.substring(0, cut);
        link = link.endsWith("/") ? link.substring(0, link.length() - 1) : link;
        pageText = "'" + link + "'";
        fileName = MainActivity.buildVideoFileName(pageText);
        pageIndex = index + 1;
        failCount = 0;
        resolvedUrl = "";
        skipDownload = false;
        if (webView == null) {
            webView = new WebView(this);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            if (!userAgent.isEmpty()) {
                settings.setUserAgentString(userAgent);
            }
            webView.setWebViewClient(new android.webkit.WebViewClient());
            webView.setWebChromeClient(new app.listeners.FormFillChromeClient(this));
            webView.addJavascriptInterface(this, "HTMLOUT");
            clickDelay = 1500L;
            readDelay = 6000L;
        }
        loadPage(null, index, false);
    }

    /**
     * Opens the converter site of Settings.tikMode in the hidden web view for the page at index
     * (startConverter; TikModeCycler with retry for the next site after one that gave no link):
     * 0 ssstik, 1 snaptik, 2 tikmate, 3 tiktokfull, 4 musicaldown, 5 tiksave, 6 savefrom.
     * FormFillChromeClient fills in its form once it is loaded; PageLoadRunnable (siteMode) sends
     * it and ResolveTask (siteKind) reads the page. resolveRunning holds meanwhile.
     */
    public void loadPage(View view, int index, boolean retry) {
        String[] sites = {"https://ssstik.io/en", "https://snaptik.app/en", "https://tikmate.app/",
                "https://tiktokfull.com/", "https://musicaldown.com/en", "https://tiksave.io/",
                "https://en.savefrom.net/"};
        if (tikMode < 0 || tikMode >= sites.length) {
            tikMode = 0;
        }
        if (skipDownload || webView == null) {
            return;
        }
        siteMode = tikMode;
        siteKind = tikMode;
        pageIndex = index + 1;
        lastUrl = sites[tikMode];
        resolveRunning = true;
        resolving = false;
        webView.stopLoading();
        webView.loadUrl(lastUrl);
        if (!retry) {
            int offset = MainActivity.getBottomOffset(this) + (view != null ? view.getHeight() : 0);
            MainActivity.showToast(this, 0, 3, getString(R.string.findingvideo), offset);
        }
    }

    /**
     * The HTMLOUT interface of the hidden web view: PageLoadRunnable hands the converter page's
     * HTML here once its form was sent; ResolveTask looks for the video's link in it on a worker.
     */
    @android.webkit.JavascriptInterface
    public void getNonWater(String html) {
        if (skipDownload) {
            return;
        }
        new Thread(new app.listeners.ResolveTask(this, html == null ? "" : html, new Handler(getMainLooper()))).start();
    }

    // ---------------------------------------------------------------------------------------
    // The mini-player (the bar's btnitemplaypause) and its playing list (PlayingList)
    // ---------------------------------------------------------------------------------------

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
     * Plays playingPath in the mini-player, from mediaProgress once when playback was handed over
     * (StartupRestorer). Loop mode 1 repeats the file; at its end, modes 2 (all) and 3 (once) go on
     * to the next file of the list (HistoryNavigateTask), mode 0 stops there.
     */
    public void playMedia() {
        releasePlayer();
        currentQueueUrl = playingPath;
        // Handed over anew (StartupRestorer marks it -1): the list is read again when needed.
        synchronized (urlQueue) {
            if (playingIndex < 0) {
                urlQueue.clear();
            }
            playingIndex = Math.max(0, urlQueue.indexOf(playingPath));
        }
        try {
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            player.setDataSource(playingPath);
            player.setLooping(loopMode == 1);
            player.prepare();
            if (mediaProgress > 0) {
                player.seekTo(mediaProgress);
                mediaProgress = 0;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (loopMode == 2 || loopMode == 3) {
                        stepPlaylist(1, false);
                    } else {
                        playState = 2;
                        showPlayerState();
                        savePlayingState();
                    }
                }
            });
            player.start();
            playState = 1;
            isPlaying = true;
        } catch (Exception e) {
            releasePlayer();
            playState = -1;
            MainActivity.showToast(this, getString(R.string.fileerror));
        }
        showPlayerState();
        savePlayingState();
    }

    /** Plays on what the mini-player paused. */
    public void resumeMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            playState = 1;
            showPlayerState();
            savePlayingState();
        }
    }

    /**
     * Play (PlayPauseClickListener2): a paused player goes on where it stopped; otherwise (another
     * file chosen, playState 3, or no player yet) playingPath starts (playMedia).
     */
    public void startPlayback() {
        if (mediaPlayer != null && playState == 2) {
            resumeMedia();
        } else {
            playMedia();
        }
    }

    /** Pause (PlayPauseClickListener2); the list and the position stay. */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playState = 2;
        showPlayerState();
        savePlayingState();
    }

    /** The list went on at the end of a file (HistoryNavigateTask): the file it reached plays. */
    public void playSelected() {
        playingPath = currentQueueUrl;
        startPlayback();
    }

    /** Previous or next was tapped (HistoryNavigateTask): the file chosen plays from its start. */
    public void playInAltMode() {
        playingPath = currentQueueUrl;
        mediaProgress = 0;
        playMedia();
    }

    /**
     * The end of a list played once (loop mode 3): the player stops, the list and the bar's play
     * button go, and the saved list (PlayingList) is erased.
     */
    public void onQueueEnd() {
        releasePlayer();
        playState = -1;
        isPlaying = false;
        playingPath = "";
        currentQueueUrl = "";
        fileNumber = 0;
        urlQueue.clear();
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
        }
        showPlayerState();
        getSharedPreferences("PlayingList", 0).edit().clear().apply();
    }

    /**
     * Moves step files along the list (urlQueue, read first when it is not yet: PlayingListLoader2)
     * and plays there (HistoryNavigateTask, on a worker); byUser: previous or next was tapped.
     */
    public void stepPlaylist(final int step, boolean byUser) {
        if (navigating) {
            return;
        }
        navigating = true;
        altModeRequested = byUser;
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPlayingList(handler);
                new app.listeners.HistoryNavigateTask(Pages.this, step, handler).run();
            }
        }).start();
    }

    /** Reads the playing list into urlQueue when it is not read yet (PlayingListLoader2); on a worker. */
    public void loadPlayingList(Handler handler) {
        synchronized (urlQueue) {
            fileNumber = Math.min(fileNumber, savedLimit);
            if (urlQueue.isEmpty() && fileNumber > 0) {
                new app.listeners.PlayingListLoader2(this, handler, true).run();
            }
        }
    }

    /**
     * The playing list was read (PlayingListLoader2): its count is kept (itemCount, which the
     * mini-player's close looks at) and the mini-player shows where the file stands in it.
     */
    public void refreshPlaying() {
        itemCount = urlQueue.size();
        showPlayerState();
    }

    /**
     * Shows what plays: the bar's play button while a list is held, the play/pause icon, and in
     * the mini-player the file's name with its place in the list.
     */
    public void showPlayerState() {
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
            playButton.setImageResource(playState == 1 ? R.drawable.ic_pause_main : R.drawable.ic_play_main);
        }
        if (playIcon != null) {
            playIcon.setImageResource(playState == 1 ? R.drawable.ic_pause_main : R.drawable.ic_play_main);
        }
        if (playerDialog != null) {
            TextView title = (TextView) playerDialog.getContentView().findViewById(R.id.pptitle);
            String name = playingPath == null || playingPath.isEmpty() ? "" : new File(playingPath).getName();
            int place = urlQueue.indexOf(playingPath);
            title.setText(place < 0 ? name : (place + 1) + "/" + urlQueue.size() + "  " + name);
        }
    }

    /** Stores where the mini-player stands (PlayingList), for the gallery, the browser and the next start. */
    public void savePlayingState() {
        musicLive = mediaPlayer != null;
        getSharedPreferences("PlayingList", 0).edit()
                .putString("playingpath", playingPath)
                .putBoolean("isplaying", isPlaying)
                .putBoolean("mispause", playState != 1)
                .putBoolean("ismusicislive", musicLive)
                .putInt("islooping", loopMode)
                .apply();
    }

    /**
     * The mini-player (the bar's play button), a popup over the bar (playerDialog): the file, the
     * seek bar with its time (PlaybackSeekListener, ProgressUpdateTask while it shows), loop mode
     * (LoopToggleClickListener), previous, play/pause (PlayPauseClickListener2), next and share
     * (ShareClickListener). A second tap closes it.
     */
    public void showPlayer() {
        if (playerDialog != null && playerDialog.isShowing()) {
            playerDialog.dismiss();
            return;
        }
        View box = LayoutInflater.from(this).inflate(R.layout.pagesplayer, null);
        PopupWindow window = new PopupWindow(box, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        playerDialog = window;
        final Handler handler = new Handler(getMainLooper());
        playIcon = (ImageView) box.findViewById(R.id.ppplaypause);
        seekBar = (android.widget.SeekBar) box.findViewById(R.id.ppseekbar);
        timeLabel = (TextView) box.findViewById(R.id.currtime);
        playIcon.setOnClickListener(new app.listeners.PlayPauseClickListener2(this));
        ImageButton loop = (ImageButton) box.findViewById(R.id.pploop);
        int[] loopIcons = {R.drawable.ic_loopnone, R.drawable.ic_loop, R.drawable.ic_loopmultiple, R.drawable.ic_oneway};
        loop.setImageResource(loopIcons[loopMode >= 0 && loopMode < 4 ? loopMode : 1]);
        loop.setOnClickListener(new app.listeners.LoopToggleClickListener(this, loop));
        box.findViewById(R.id.ppprev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepPlaylist(-1, true);
            }
        });
        box.findViewById(R.id.ppnext).setOnClickListener(new app.listeners.PagesActionClickListener(this));
        box.findViewById(R.id.ppshare).setOnClickListener(new app.listeners.ShareClickListener(this));
        seekBar.setOnSeekBarChangeListener(new app.listeners.PlaybackSeekListener(this, handler));
        final app.listeners.ProgressUpdateTask progressTask = new app.listeners.ProgressUpdateTask(this, box, handler);
        // However it closes (a touch beside it, the bar's button again), the mini-player's panel
        // closes: its bar button stays while the list holds files, else it goes (ClearPageListener).
        final app.listeners.ClearPageListener panelCloser = new app.listeners.ClearPageListener(this);
        final View panel = box;
        panelActive = true;
        panelExpanded = true;
        itemCount = urlQueue.size();
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeCallbacks(progressTask);
                panelCloser.onClick(panel);
            }
        });
        showPlayerState();
        handler.post(progressTask);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPlayingList(handler);
            }
        }).start();
        try {
            window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0,
                    playButton == null ? 0 : playButton.getHeight());
        } catch (Exception ignored) {
        }
    }

    /**
     * The files a page's file chooser asked for (PageRefreshTask.onShowFileChooser, request 1) go
     * to the page's callback: the one or several chosen, or none when it was cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == RESULT_OK && data != null) {
            if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                result = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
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
    // The link and page popups of a page, blocking and unblocking a page
    // ---------------------------------------------------------------------------------------

    /**
     * The popup open over the pages: a link's (LinkOpenClickListener, DownloadClickListener), find
     * in page (SubmitClick), or one of the menu's; null before one.
     */
    public PopupWindow popupWindow;
    /** The same link popup for its "open in new page" row (DismissAndOpenClick). */
    public PopupWindow optionsPopup;
    /** The popup of a page itself (its star held): reload, the site's start, block (PageReloadClickListener). */
    public PopupWindow popup;
    /** The dialog of an image or a media link (DialogUrlClickListener); it is also dialog. */
    public Dialog urlDialog;
    /** The link of the link popup (open in new page, My Note's Link), or the start page of the site of the page popup. */
    public String selectedUrl = "";
    /** The web link on the clipboard that the page popup offers to open, "" for none. */
    public String popupUrl = "";
    /** The image or media address of the media dialog. */
    public String dialogUrl = "";
    /** What the media dialog previews: the image or media address, else the link around it. */
    public String primaryUrl;
    public String fallbackUrl;
    /** The download folder a link is downloaded into (DownloadClickListener fills it on first use). */
    public String downloadDirPath = "";
    public String lastDownloadDir = "";
    public boolean isDownloading;
    public int downloadProgress;
    /** The distance from the bottom of the screen of the messages of a link's download. */
    public int lastErrorCode;
    /** An entry was added to the block list here (AdHostBlockTask). */
    public boolean hasAdHosts;
    /** The block list was written after an entry was lifted (AdHostCleaner). */
    public boolean loadFinished;

    /** Closes the link popup, the page popup and the media dialog, whichever is open. */
    public void dismissPagePopups() {
        PopupWindow[] windows = {popupWindow, popup};
        for (PopupWindow window : windows) {
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
        }
        if (urlDialog != null && urlDialog.isShowing()) {
            urlDialog.dismiss();
        }
    }

    /** A popup of rows over a page's web view, closed by a touch beside it. */
    public PopupWindow showRowsPopup(View box, View anchor) {
        PopupWindow window = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setElevation(8f);
        try {
            window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {
        }
        return window;
    }

    /**
     * A long press in a page's web view: on a link its popup (open, open in new page, download:
     * showLinkMenu); on an image, an image in a link or a link to audio or video the media dialog
     * (preview, open: showMediaDialog). Anything else keeps the web view's own long press (text
     * selection).
     */
    public boolean showLinkPopup(PageItem item) {
        WebView.HitTestResult hit = item.webView.getHitTestResult();
        if (hit == null) {
            return false;
        }
        int type = hit.getType();
        String extra = hit.getExtra();
        if (extra == null || extra.isEmpty() || (type != WebView.HitTestResult.SRC_ANCHOR_TYPE
                && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE && type != WebView.HitTestResult.IMAGE_TYPE)) {
            return false;
        }
        dismissPagePopups();
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE && !MainActivity.isMediaFile(extra)) {
            showLinkMenu(item, extra);
        } else {
            showMediaDialog(item, extra, type);
        }
        return true;
    }

    /** The popup of a link (layout pagelinkmenu): its address, open, open in new page, download, download as. */
    public void showLinkMenu(PageItem item, String link) {
        pendingUrl = link;
        selectedUrl = link;
        View box = LayoutInflater.from(this).inflate(R.layout.pagelinkmenu, null);
        ((TextView) box.findViewById(R.id.plheader)).setText(link);
        box.findViewById(R.id.plopen).setOnClickListener(new app.listeners.LinkOpenClickListener(this));
        box.findViewById(R.id.plopennew).setOnClickListener(new app.listeners.DismissAndOpenClick(this));
        box.findViewById(R.id.pldownload).setOnClickListener(new app.listeners.DownloadClickListener(this));
        final PageItem page = item;
        final String address = link;
        box.findViewById(R.id.pldownloadas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadAsDialog(page, address);
            }
        });
        popupWindow = showRowsPopup(box, item.webView);
        optionsPopup = popupWindow;
    }

    /**
     * The dialog of an image or a media link (layout pagemediadialog): its address, preview
     * (DownloadPreview), open it in the page, and for an image in a link open the link, whose
     * address the web view gives a moment later (requestFocusNodeHref); until then that row only
     * closes the dialog.
     */
    public void showMediaDialog(PageItem item, String address, int type) {
        boolean link = type == WebView.HitTestResult.SRC_ANCHOR_TYPE;
        dialogUrl = address;
        primaryUrl = address;
        fallbackUrl = null;
        pendingUrl = "";
        View box = LayoutInflater.from(this).inflate(R.layout.pagemediadialog, null);
        final TextView header = (TextView) box.findViewById(R.id.pmheader);
        header.setText(address);
        ((TextView) box.findViewById(R.id.pmpreview)).setText(link ? R.string.preview : R.string.previewimage);
        box.findViewById(R.id.pmpreview).setOnClickListener(new app.listeners.DismissAndDownloadListener(this));
        ((TextView) box.findViewById(R.id.pmopen)).setText(link ? R.string.open : R.string.openimage);
        box.findViewById(R.id.pmopen).setOnClickListener(new app.listeners.DialogUrlClickListener(this));
        View openLink = box.findViewById(R.id.pmopenlink);
        openLink.setOnClickListener(new app.listeners.DialogOpenClickListener(this));
        openLink.setVisibility(type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ? View.VISIBLE : View.GONE);
        final AlertDialog media = new AlertDialog.Builder(this).setView(box)
                .setNegativeButton(R.string.cancel, new app.listeners.DialogNoOpListener(this)).create();
        dialog = media;
        urlDialog = media;
        media.show();
        if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            Handler hrefHandler = new Handler(getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(android.os.Message msg) {
                    String href = msg.getData() == null ? null : msg.getData().getString("url");
                    if (href != null && !href.isEmpty() && media.isShowing()) {
                        pendingUrl = href;
                        fallbackUrl = href;
                        header.setText(href);
                    }
                    return true;
                }
            });
            item.webView.requestFocusNodeHref(hrefHandler.obtainMessage());
        }
    }

    /**
     * Holding a page's star: the popup of the page itself (layout pagepopup) with its address:
     * reload it or all pages, open the start page of its site, open the web link on the
     * clipboard, find in it (showFindPopup), on a search page the next results
     * (showNextResultsDialog), block the page or lift the entry that blocks it
     * (PopupActionListener). A page showing its home has none.
     */
    public boolean showPagePopup(PageItem item) {
        int index = indexOf(item.webView, item.index);
        String url = index >= 0 && index < pageUrls.size() ? pageUrls.get(index) : "";
        if (!url.startsWith("http") || item.webLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        dismissPagePopups();
        pageUrl = url;
        Uri uri = Uri.parse(url);
        selectedUrl = uri.getHost() == null ? "" : uri.getScheme() + "://" + uri.getHost() + "/";
        popupUrl = "";
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            CharSequence clip = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (clip != null && URLUtil.isNetworkUrl(clip.toString().trim())) {
                popupUrl = clip.toString().trim();
            }
        } catch (Exception ignored) {
        }
        View box = LayoutInflater.from(this).inflate(R.layout.pagepopup, null);
        ((TextView) box.findViewById(R.id.ppheader)).setText(url);
        box.findViewById(R.id.ppreload).setOnClickListener(new app.listeners.PageReloadClickListener(this));
        box.findViewById(R.id.ppreloadall).setOnClickListener(new app.listeners.PagesRefreshClick(this));
        View home = box.findViewById(R.id.pphome);
        home.setOnClickListener(new app.listeners.DialogConfirmListener(this));
        home.setVisibility(selectedUrl.isEmpty() || selectedUrl.equals(url) ? View.GONE : View.VISIBLE);
        View copied = box.findViewById(R.id.ppcopied);
        copied.setOnClickListener(new app.listeners.DismissPagesDialogListener(this));
        copied.setVisibility(popupUrl.isEmpty() ? View.GONE : View.VISIBLE);
        final PageItem page = item;
        box.findViewById(R.id.ppfind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFindPopup(page);
            }
        });
        // A page of search results: the results that come next (showNextResultsDialog).
        final String address = url;
        View nextResults = box.findViewById(R.id.ppnextresults);
        nextResults.setVisibility(Pages.isSearchResults(url) ? View.VISIBLE : View.GONE);
        nextResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextResultsDialog(page, address);
            }
        });
        String entry = blockingEntry(url);
        TextView block = (TextView) box.findViewById(R.id.ppblock);
        block.setText(entry.isEmpty() ? getString(R.string.blockthis) : getString(R.string.unblockentry, entry));
        PopupWindow window = showRowsPopup(box, item.webView);
        block.setOnClickListener(new app.listeners.PopupActionListener(this, window, item.webView, item.starIcon, url));
        box.findViewById(R.id.ppcancel).setOnClickListener(new app.listeners.PopupDismissListener2(this, window));
        popup = window;
        menuPopup = window;
        return true;
    }

    /**
     * Opens url in the page shown (the link popup's and the dialogs' "open"), as if typed in its
     * URL bar; a blocked address shows the blocked page.
     */
    public void openUrl(String url) {
        Pages.openPage(this, false, null, null, url);
    }

    /**
     * Opens url in the page of webView (the page shown when null; starIcon its star when null),
     * or with newPage in a new last page (PagesListeners).
     */
    public static void openPage(Pages pages, boolean newPage, WebView webView, ImageView starIcon, String url) {
        if (newPage) {
            Pages.PagesListeners(pages, false, null, url, null, -1);
            return;
        }
        PageItem item = webView == null ? pages.currentItem() : pages.itemOf(webView);
        if (item == null) {
            return;
        }
        pages.setUrlText(url, item.urlInput);
        Pages.loadPage(pages, pages.indexOf(item.webView, item.index), false, item.urlInput, item.webView,
                item.webLayout, starIcon == null ? item.starIcon : starIcon);
    }

    /**
     * Opens url in a new last page (the link popup's "open in new page"), titled title or the
     * address until the page has its own, its web view starting from state when one is given. The
     * new page is shown, or with background the page at shown stays in sight (-1: the one shown).
     */
    public static void PagesListeners(Pages pages, boolean background, String title, String url, Bundle state, int shown) {
        int before = pages.currentPage - 1;
        pages.openNewPage(url, title);
        if (state != null) {
            pages.pageWebStates.set(pages.pageUrls.size() - 1, state);
        }
        if (background) {
            pages.pager.setCurrentItem(shown < 0 ? before : shown, false);
        }
    }

    /**
     * Plays or shows url before it is downloaded (the media dialog's "preview"): DownloadPreview
     * with VIDEOURL (URL, TITLEURL the file name, from the link when title is one, Path the
     * download folder). Without a network only a message is shown.
     */
    public void openPreview(String url, String title) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (!isNetworkAvailable()) {
            MainActivity.showToast(this, 4, 4, "ERR_INTERNET_DISCONNECTED", lastErrorCode);
            return;
        }
        String name = title == null ? "" : title;
        if (name.contains("://")) {
            name = MainActivity.buildFileName(name, this);
        }
        Intent intent = new Intent(this, DownloadPreview.class);
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("TITLEURL", name);
        bundle.putString("Path", downloadDir);
        intent.putExtra("VIDEOURL", bundle);
        startActivity(intent);
    }

    /** Whether a network connection is up. */
    public boolean isNetworkAvailable() {
        try {
            android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getApplicationContext()
                    .getSystemService(CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether no network connection is up (AdHostCleaner picks the cache mode of the reload by it). */
    public boolean isOffline() {
        return !isNetworkAvailable();
    }

    /** Whether the download folder may be written (DownloadClickListener); see canDownload. */
    public boolean isStorageAvailable() {
        return canDownload();
    }

    /** The entry of the block list (adHosts) that blocks url, matched as isBlockedUrl matches; "" for none. */
    public String blockingEntry(String url) {
        return MainActivity.blockingEntry(adHosts, exactMatch, url);
    }

    /** Whether url is an entry of the block list itself (case aside), so it is not stored twice. */
    public boolean isKnownAdHost(String url) {
        for (Object value : adHosts.toArray()) {
            if (String.valueOf(value).trim().equalsIgnoreCase(url.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The page's popup "block" row (PopupActionListener): an address no entry blocks is added to
     * the block list (AdHostBlockTask: AD_HOST1, the blocked page shown; with fromPage it stays
     * the page's address and its visit is logged); else the entry that blocks it is lifted
     * (AdHostCleaner: AD_HOST1 rewritten; with fromPage the page loads again), the status line
     * saying so meanwhile. Both run on a worker.
     */
    public static void onPopupAction(Pages pages, boolean fromPage, WebView webView, ImageView starIcon, String url) {
        Handler handler = new Handler(pages.getMainLooper());
        String entry = pages.blockingEntry(url);
        if (entry.isEmpty()) {
            PageItem item = pages.itemOf(webView);
            int index = item == null ? pages.currentPage - 1 : pages.indexOf(webView, item.index);
            new Thread(new app.listeners.AdHostBlockTask(pages, url, handler, webView, starIcon, fromPage, index)).start();
        } else {
            MainActivity.setStatusText(pages, pages.getString(R.string.unblockentry, entry));
            new Thread(new app.listeners.AdHostCleaner(pages, entry, handler, fromPage, webView, starIcon)).start();
        }
    }

    /**
     * The page shown in place of a blocked address (AdHostBlockTask): message (or "This page is
     * blocked"), title or else the address, the address, and the entry that blocks it when it is
     * not the address itself. With plain it is the text alone, without the page's margins.
     */
    public String buildBlockedPage(String url, String title, String entry, String message, boolean plain) {
        StringBuilder html = new StringBuilder(plain ? "<html><body>" : "<html><body style=\"font-family:sans-serif;padding:24px\">");
        html.append("<h3>").append(android.text.TextUtils.htmlEncode(message == null ? getString(R.string.pageblocked) : message)).append("</h3>");
        if (title != null && !title.isEmpty()) {
            html.append("<p><b>").append(android.text.TextUtils.htmlEncode(title)).append("</b></p>");
        }
        html.append("<p>").append(android.text.TextUtils.htmlEncode(url == null ? "" : url)).append("</p>");
        if (entry != null && !entry.isEmpty() && !entry.equals(url)) {
            html.append("<p>").append(android.text.TextUtils.htmlEncode(getString(R.string.unblockentry, entry))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /** A visit in the log of the pages visited here (AdHostBlockTask): removed, or put first with its title and date. */
    public static String rewriteEntry(Pages pages, String log, String url, String title, long date, boolean remove) {
        return MainActivity.rewriteIfbEntry(null, log, url, title, date, remove);
    }

    /**
     * After the entry was lifted from the block list (AdHostCleaner): the page of webView loads its
     * address again when the entry was what blocked it, or shows the blocked page when another
     * entry still blocks it; its star shows its state.
     */
    public void refreshPageView(WebView webView, String entry, ImageView starIcon) {
        PageItem item = itemOf(webView);
        int index = item == null ? currentPage - 1 : indexOf(webView, item.index);
        String url = index >= 0 && index < pageUrls.size() ? pageUrls.get(index) : "";
        if (!url.startsWith("http") || !url.toLowerCase(Locale.ROOT).contains(entry.trim().toLowerCase(Locale.ROOT))) {
            return;
        }
        showStar(url, starIcon);
        if (isBlockedUrl(url)) {
            Pages.showBlockedPage(this, webView, url);
            return;
        }
        webView.loadUrl(url);
    }

    // ---------------------------------------------------------------------------------------
    // The menu's page tools: My Note, reading and translating, what a page holds, saving it,
    // desktop mode, this app, the other screens
    // ---------------------------------------------------------------------------------------

    /**
     * Attaches the rows of the menu (HomeMenu.show) that work on the page shown, whose views the
     * holder keeps: the list of the pages, My Note, the page tools, what the page holds, saving
     * it, desktop mode, the start page, help, rating this app, and the gallery, My Note and the
     * lists.
     */
    public void attachMenuTools(View box, final HomeMenuHolder holder) {
        final Pages pages = this;
        box.findViewById(R.id.laypageslist).setOnClickListener(new app.listeners.PageItemMenuClickListener(holder));
        box.findViewById(R.id.layaddnote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pages.showNotePopup(pages, holder);
            }
        });
        box.findViewById(R.id.laypagetools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pages.showToolsPopup(pages, holder);
            }
        });
        box.findViewById(R.id.laypagecontent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pages.showContentPopup(pages, holder);
            }
        });
        box.findViewById(R.id.laysaveas).setOnClickListener(new app.listeners.SaveTitleClickListener(holder));
        box.findViewById(R.id.imgsaveas).setOnClickListener(new app.listeners.ItemTitleClickListener(holder));
        box.findViewById(R.id.laydesktop).setOnClickListener(new app.listeners.DismissDialogListener2(pages));
        box.findViewById(R.id.layhomepage).setOnClickListener(new app.listeners.HomeUrlClickListener(holder));
        box.findViewById(R.id.layhelp).setOnClickListener(new app.listeners.PopupLinkClickListener2(holder));
        box.findViewById(R.id.layrate).setOnClickListener(new app.listeners.PagesDismissClick(holder));
        box.findViewById(R.id.laygallery).setOnClickListener(new app.listeners.PagesClickListener(pages));
        // My Note: the note to edit is reset to the browser's on a worker, which then opens it.
        box.findViewById(R.id.laynote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                new Thread(new app.listeners.ClearRecentTask(pages, new Handler(getMainLooper()))).start();
            }
        });
        box.findViewById(R.id.laylists).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                Pages.openLists(pages);
            }
        });
    }

    /** The menu of the screen again (PagesMenuClickListener: the menu button of a popup). */
    public static void openPagesMenu(Pages pages) {
        pages.new HomeMenu().show(pages.menuButton);
    }

    /** The menu's "open pages" (PageItemMenuClickListener): the list of the pages. */
    public static void handlePageMenuClick(Pages pages) {
        pages.showPagesList();
    }

    /**
     * Shows a popup opened from the menu (the note popup, the page tools, a page's items, the
     * desktop warning) in the middle of the screen; it becomes popupWindow, the menu closes.
     */
    public static PopupWindow openToolPopup(Pages pages, View box) {
        if (pages.menuPopup != null && pages.menuPopup.isShowing()) {
            pages.menuPopup.dismiss();
        }
        if (pages.popupWindow != null && pages.popupWindow.isShowing()) {
            pages.popupWindow.dismiss();
        }
        PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        pages.popupWindow = popup;
        try {
            popup.showAtLocation(pages.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {
        }
        return popup;
    }

    /**
     * Add to My Note (the menu): the page title (editable, cleared by its cross), its address, the
     * link last picked on it and the media found on it, optionally with the page text
     * (BookmarkCheckClick); or what the URL bar holds with or without the page text
     * (DialogCheckClickListener). A box whose piece is missing stays off.
     */
    public static void showNotePopup(Pages pages, HomeMenuHolder holder) {
        PageItem item = pages.currentItem();
        if (item == null) {
            return;
        }
        int index = pages.indexOf(item.webView, item.index);
        View box = LayoutInflater.from(pages).inflate(R.layout.pagesnote, null);
        String title = item.webView.getTitle();
        if (title == null || title.isEmpty()) {
            title = index < pages.pageTitles.size() ? pages.pageTitles.get(index) : "";
        }
        String url = item.webView.getUrl();
        pages.firstContent = url == null || !url.startsWith("http") ? pages.pageUrls.get(index) : url;
        pages.secondContent = pages.selectedUrl == null ? "" : pages.selectedUrl;
        String media = (index < pages.tabAudioUrls.size() ? pages.tabAudioUrls.get(index).toString() : "").trim();
        if (media.isEmpty() && index < pages.snapVideoUrls.size()) {
            media = pages.snapVideoUrls.get(index);
        }
        pages.thirdContent = media.contains("\n") ? media.substring(0, media.indexOf('\n')) : media;
        CheckBox titleBox = (CheckBox) box.findViewById(R.id.chknotetitle);
        EditText titleText = (EditText) box.findViewById(R.id.ednotetitle);
        CheckBox urlBox = (CheckBox) box.findViewById(R.id.chknoteurl);
        CheckBox linkBox = (CheckBox) box.findViewById(R.id.chknotelink);
        CheckBox mediaBox = (CheckBox) box.findViewById(R.id.chknotemedia);
        CheckBox bodyBox = (CheckBox) box.findViewById(R.id.chknotebody);
        titleText.setText(title);
        titleText.setOnTouchListener(new app.listeners.PagesTouchListener(pages, titleText));
        urlBox.setEnabled(!pages.firstContent.isEmpty());
        linkBox.setEnabled(!pages.secondContent.isEmpty());
        mediaBox.setEnabled(!pages.thirdContent.isEmpty());
        titleBox.setChecked(true);
        urlBox.setChecked(!pages.firstContent.isEmpty());
        // Each box has the listener that leaves it out when it looks whether any other is on.
        titleBox.setOnCheckedChangeListener(new app.listeners.PagesCheckBoxColorListener(pages, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        urlBox.setOnCheckedChangeListener(new app.listeners.PagesCheckBoxColorListener2(pages, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        linkBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorListener2(pages, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        mediaBox.setOnCheckedChangeListener(new app.listeners.CheckBoxGroupColorListener(pages, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        bodyBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorListener4(pages, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        box.findViewById(R.id.btnnotesave).setOnClickListener(new app.listeners.BookmarkCheckClick(pages, bodyBox, item.webView,
                titleBox, titleText, urlBox, linkBox, mediaBox));
        CheckBox pageTextBox = (CheckBox) box.findViewById(R.id.chkpagetext);
        CheckBox pageUrlBox = (CheckBox) box.findViewById(R.id.chkpageurl);
        pageTextBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorToggle(holder, pageUrlBox, pageTextBox));
        pageUrlBox.setOnCheckedChangeListener(new app.listeners.CheckedColorListener(holder, pageTextBox, pageUrlBox));
        box.findViewById(R.id.btnpagesave).setOnClickListener(new app.listeners.DialogCheckClickListener(holder, pageTextBox, pageUrlBox));
        Pages.openToolPopup(pages, box);
    }

    /**
     * The page text, sent by the script of the page shown through its INTERFACE bridge (PageItem).
     * pendingAction tells what it was asked for: 19 puts it into My Note after the pieces chosen
     * (processedContent), 2 shows it to read in the page (the address it came from, contentUrl,
     * stays its address), 3 translates it into the device's language in the page.
     */
    public void processContent(final String text) {
        final String body = text == null ? "" : text;
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int action = pendingAction;
                pendingAction = 0;
                PageItem item = currentItem();
                if (action == 19) {
                    String entry = processedContent.isEmpty() || processedContent.endsWith("\n")
                            ? processedContent + body : processedContent + "\n" + body;
                    processedContent = "";
                    if (!entry.trim().isEmpty()) {
                        saveContentEntry(entry);
                    }
                } else if (action == 2 && item != null) {
                    String base = contentUrl.isEmpty() ? item.webView.getUrl() : contentUrl;
                    contentUrl = "";
                    String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                            + "<body style=\"font-family:sans-serif;padding:12px;white-space:pre-wrap\">"
                            + android.text.TextUtils.htmlEncode(body) + "</body></html>";
                    item.webView.loadDataWithBaseURL(base, html, "text/html", "utf-8", base);
                } else if (action == 3 && item != null) {
                    contentUrl = "";
                    // Long pages are cut, an address holds a few thousand characters at most.
                    String part = body.length() > 4000 ? body.substring(0, 4000) : body;
                    item.webView.loadUrl("https://translate.google.com/?sl=auto&tl=" + Locale.getDefault().getLanguage()
                            + "&text=" + Uri.encode(part) + "&op=translate");
                }
            }
        });
    }

    /**
     * The page tools (the menu): read the page text (ContentFetchClickListener, and its icon
     * PageFetchMode2Listener), translate it (PageFetchMode3Listener, and its icon
     * ContentExtractClick), this app's info (PopupClickListener), back to the menu
     * (PagesMenuClickListener).
     */
    public static void showToolsPopup(Pages pages, HomeMenuHolder holder) {
        if (holder.webView == null) {
            return;
        }
        View box = LayoutInflater.from(pages).inflate(R.layout.pagestools, null);
        String url = holder.webView.getUrl() == null ? holder.url : holder.webView.getUrl();
        box.findViewById(R.id.layread).setOnClickListener(new app.listeners.ContentFetchClickListener(holder, url));
        box.findViewById(R.id.imgread).setOnClickListener(new app.listeners.PageFetchMode2Listener(holder, url));
        box.findViewById(R.id.laytranslate).setOnClickListener(new app.listeners.PageFetchMode3Listener(holder, url));
        box.findViewById(R.id.imgtranslate).setOnClickListener(new app.listeners.ContentExtractClick(pages, holder.webView));
        box.findViewById(R.id.layappinfo).setOnClickListener(new app.listeners.PopupClickListener(holder));
        box.findViewById(R.id.laybackmenu).setOnClickListener(new app.listeners.PagesMenuClickListener(holder));
        Pages.openToolPopup(pages, box);
    }

    /**
     * What the page holds (the menu), in extractPopup: its text to read (ExtractBodyTextListener),
     * the media found on it and the pages it went through (PopupItemClickListener2, each a list
     * of its own, showItemPopup).
     */
    public static void showContentPopup(Pages pages, HomeMenuHolder holder) {
        if (holder.webView == null) {
            return;
        }
        if (pages.menuPopup != null && pages.menuPopup.isShowing()) {
            pages.menuPopup.dismiss();
        }
        View box = LayoutInflater.from(pages).inflate(R.layout.pagescontent, null);
        box.findViewById(R.id.tvreadtext).setOnClickListener(new app.listeners.ExtractBodyTextListener(pages, holder.webView));
        int[] rows = {R.id.laymedia, R.id.layhistory};
        for (int i = 0; i < rows.length; i++) {
            HomeMenuHolder list = new HomeMenuHolder(holder.menu);
            list.holder = holder;
            list.category = i + 1;
            box.findViewById(rows[i]).setOnClickListener(new app.listeners.PopupItemClickListener2(list));
        }
        PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        pages.extractPopup = popup;
        try {
            popup.showAtLocation(pages.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * The items of a category of the page shown: 1 the media found on it (its audio links, its
     * Snapchat video), 2 the pages it went through, the newest first (its web view's history,
     * then its saved back list). Each address once.
     */
    public static ArrayList<String> pageItems(Pages pages, int category) {
        ArrayList<String> items = new ArrayList<>();
        PageItem item = pages.currentItem();
        if (item == null) {
            return items;
        }
        int index = pages.indexOf(item.webView, item.index);
        ArrayList<String> found = new ArrayList<>();
        if (category == 1) {
            if (index < pages.tabAudioUrls.size()) {
                java.util.Collections.addAll(found, pages.tabAudioUrls.get(index).toString().split("\n"));
            }
            if (index < pages.snapVideoUrls.size()) {
                found.add(pages.snapVideoUrls.get(index));
            }
        } else {
            android.webkit.WebBackForwardList history = item.webView.copyBackForwardList();
            for (int i = history.getCurrentIndex(); i >= 0; i--) {
                found.add(history.getItemAtIndex(i).getUrl());
            }
            if (index < pages.backwardHistories.size()) {
                java.util.Collections.addAll(found, pages.backwardHistories.get(index).split("\n"));
            }
        }
        for (String url : found) {
            String entry = url == null ? "" : url.trim();
            if (entry.startsWith("http") && !items.contains(entry)) {
                items.add(entry);
            }
        }
        return items;
    }

    /**
     * The items of a category of the page shown (PopupItemClickListener2; holder: the menu's), a
     * row each (HomeMenuAdapter): a tap opens it in the page, its icon in a new page. The popup's
     * buttons go back to the menu (PagesMenuClickListener) or close it (PopupCloseListener2).
     */
    public static void showItemPopup(Pages pages, HomeMenuHolder holder, int category) {
        View box = LayoutInflater.from(pages).inflate(R.layout.pagesitems, null);
        ((TextView) box.findViewById(R.id.itemstitle)).setText(category == 1 ? R.string.pagemedia : R.string.pagehistory);
        ListView list = (ListView) box.findViewById(R.id.itemslist);
        list.setEmptyView(box.findViewById(R.id.itemsempty));
        list.setAdapter(pages.new HomeMenuAdapter(holder.menu, Pages.pageItems(pages, category)));
        box.findViewById(R.id.btnitemsmenu).setOnClickListener(new app.listeners.PagesMenuClickListener(holder));
        box.findViewById(R.id.btnitemsclose).setOnClickListener(new app.listeners.PopupCloseListener2(holder));
        Pages.openToolPopup(pages, box);
    }

    /** Opens an item of a page's list (showItemPopup): mode 1 in a new page, else in the page shown. */
    public static void showItem(Pages pages, int mode, String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (mode == 1) {
            pages.openNewPage(url, "");
            return;
        }
        PageItem item = pages.currentItem();
        if (item != null) {
            pages.setUrlText(url, item.urlInput);
            Pages.loadPage(pages, pages.indexOf(item.webView, item.index), false, item.urlInput, item.webView,
                    item.webLayout, item.starIcon);
        }
    }

    /**
     * Saves what a page shows (SaveTitleClickListener, ItemTitleClickListener; url "" the page
     * itself, as a web archive name.mht) or the file at url into the download folder, after the
     * name was confirmed in a dialog. The callers save now what they name: type 0 (a page or a
     * file), queued false (not behind the downloads running).
     */
    public void saveItem(final WebView view, final String url, String name, int type, final boolean queued) {
        final boolean pageSave = url == null || url.isEmpty();
        fileInfo = pageSave ? "" : url;
        fileTitle = name == null || name.trim().isEmpty() ? "Noname" : name.trim();
        if (pageSave && !fileTitle.toLowerCase(Locale.ROOT).endsWith(".mht")) {
            fileTitle = fileTitle + ".mht";
        }
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(fileTitle);
        int dot = fileTitle.lastIndexOf('.');
        input.setSelection(0, dot > 0 ? dot : fileTitle.length());
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(pageSave ? R.string.savepageas : R.string.downloadas)
                .setView(input)
                .setPositiveButton(R.string.save, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface d, int which) {
                        hideKeyboard();
                        String typed = MainActivity.sanitizeFileName(input.getText().toString(), false);
                        if (!typed.isEmpty()) {
                            fileTitle = typed;
                        }
                        new File(downloadDir).mkdirs();
                        if (pageSave) {
                            savePageArchive(view, downloadDir + fileTitle);
                        } else {
                            startDownload(url, fileTitle, downloadDir);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new app.listeners.HideKeyboardListener(this, input))
                .create();
        dialog.setOnDismissListener(new app.listeners.PagesDismissListener(this));
        saveMode = 1;
        dialogOpen = true;
        dialog.show();
    }

    /** Writes the page of view as a web archive at path and says where, or that it failed. */
    public void savePageArchive(WebView view, final String path) {
        try {
            view.saveWebArchive(path, false, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String saved) {
                    saveMode = 0;
                    MainActivity.showToast(Pages.this, saved != null ? getString(R.string.saved, saved) : getString(R.string.pagenotsaved));
                }
            });
        } catch (Exception e) {
            saveMode = 0;
            MainActivity.showToast(this, getString(R.string.pagenotsaved));
        }
    }

    /**
     * Desktop / mobile site for the page shown (the menu): the page switches to the other mode;
     * unless "don't show again" was chosen (Settings.dontshowdesktopwarn) a popup says the page
     * reloads first (DesktopWarningClickListener).
     */
    public static void showDesktopWarning(Pages pages) {
        PageItem item = pages.currentItem();
        if (item == null) {
            return;
        }
        int index = pages.indexOf(item.webView, item.index);
        int mode = pages.getSharedPreferences("BkPage" + index, 0).getBoolean("Enabledesktop", false) ? 0 : 1;
        String url = item.webView.getUrl();
        if (url == null || !url.startsWith("http")) {
            url = pages.pageUrls.get(index);
        }
        if (pages.getSharedPreferences("Settings", 0).getBoolean("dontshowdesktopwarn", false)) {
            Pages.loadWithMode(pages, url, item.webView, item.webView.getSettings(), mode);
            return;
        }
        View box = LayoutInflater.from(pages).inflate(R.layout.desktopwarn, null);
        PopupWindow popup = Pages.openToolPopup(pages, box);
        box.findViewById(R.id.btndesktopok).setOnClickListener(new app.listeners.DesktopWarningClickListener(pages,
                (CheckBox) box.findViewById(R.id.chkdontshow), popup, url, item.webView, item.webView.getSettings(), mode));
        final PopupWindow warning = popup;
        final Pages owner = pages;
        box.findViewById(R.id.btndesktopcancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warning.dismiss();
            }
        });
        // Back: the menu again.
        box.findViewById(R.id.btndesktopback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warning.dismiss();
                Pages.openPagesMenu(owner);
            }
        });
    }

    /**
     * Loads the page in a mode: 1 the desktop site (DESKTOP_AGENT), 0 the mobile one (the agent
     * the browser handed over, else the web view's own). The page keeps its choice
     * (BkPage&lt;n&gt;.Enabledesktop) and loads url, or reloads without one.
     */
    @SuppressLint("ApplySharedPref")
    public static void loadWithMode(Pages pages, String url, WebView webView, WebSettings webSettings, int mode) {
        boolean desktop = mode == 1;
        PageItem item = pages.itemOf(webView);
        int index = item == null ? pages.currentPage - 1 : pages.indexOf(webView, item.index);
        pages.getSharedPreferences("BkPage" + index, 0).edit().putBoolean("Enabledesktop", desktop).commit();
        webSettings.setUserAgentString(desktop ? DESKTOP_AGENT : (pages.userAgent.isEmpty() ? null : pages.userAgent));
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else {
            webView.reload();
        }
    }

    /**
     * This app's info (PopupClickListener): the system's details of the package, its name and
     * version said meanwhile.
     */
    public static void applyAppInfo(Context context, Pages pages, String packageName) {
        String name = packageName == null || packageName.isEmpty() ? context.getPackageName() : packageName;
        MainActivity.showToast(pages, pages.getString(R.string.app_name) + " " + (pages.versionName == null ? "" : pages.versionName));
        try {
            context.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + name)));
        } catch (Exception ignored) {
        }
    }

    /**
     * Rate this app (PagesDismissClick): its page in the store app, else the store's web page,
     * else that page in the page shown.
     */
    public static void openAppPage(Context context, Pages pages, String packageName) {
        String name = packageName == null || packageName.trim().isEmpty() ? context.getPackageName() : packageName.trim();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + name)));
        } catch (android.content.ActivityNotFoundException noStore) {
            String web = "https://play.google.com/store/apps/details?id=" + name;
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
            } catch (Exception noBrowser) {
                Pages.showItem(pages, 0, web);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the gallery (the menu): PlaybackStateSaver2 stores where the mini-player stands and
     * starts the gallery, its toasts above the bottom bar (bottomPix); the gallery takes the file
     * over, so the player here stops.
     */
    public static void openGallery(final Pages pages) {
        pages.bottomPix = MainActivity.getBottomOffset(pages);
        final Handler handler = new Handler(pages.getMainLooper());
        final app.listeners.PlaybackStateSaver2 saver = new app.listeners.PlaybackStateSaver2(pages,
                pages.getSharedPreferences("PlayingList", 0).edit(), handler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                saver.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pages.releasePlayer();
                        pages.taskRunning = false;
                    }
                });
            }
        }).start();
    }

    /**
     * Opens the speed dial, bookmarks and history (the menu) once the pages are stored where
     * LinkList reads them (persistState); LinkList knows by Gotopager.CallformPager that a link
     * chosen there comes back here (CallfromList, StartupRestorer).
     */
    public static void openLists(final Pages pages) {
        final Handler handler = new Handler(pages.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pages.persistState(pages);
                // A link chosen there opens in this page (StartupRestorer).
                pages.pendingIndex = pages.currentPage - 1;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle call = new Bundle();
                        call.putBoolean("CallformPager", true);
                        Intent intent = new Intent(pages, LinkList.class);
                        intent.putExtra("Gotopager", call);
                        pages.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    /** The name the "download as" dialog gives the file, and its extension kept meanwhile (UrlSubmitClick2). */
    public String extension = "";
    /** The "download as" dialog is open (DialogDismissClickListener clears it). */
    public boolean dialogShown;
    /** Find in page works on the page shown: it shows its web page, not its home (SubmitClick). */
    public boolean useSearch;
    /** The text last looked for in the page shown (handleInput); the next look goes on from its match. */
    public String findText = "";

    /**
     * The link popup's "download as": a dialog (layout pagesaveas) with the file name the link
     * gives (the cross at its end empties it, ClearTextTouchListener); Download downloads the link
     * under the name typed (UrlSubmitClick2, startLoad), Cancel closes it (DialogDismissClickListener).
     */
    public void showDownloadAsDialog(PageItem item, String link) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View box = LayoutInflater.from(this).inflate(R.layout.pagesaveas, null);
        EditText input = (EditText) box.findViewById(R.id.psname);
        String suggested = MainActivity.buildFileName(link, this);
        // A name typed without an extension keeps the link's.
        extension = suggested.contains(".") ? suggested.substring(suggested.lastIndexOf('.')) : "";
        input.setText(suggested);
        input.setOnTouchListener(new app.listeners.ClearTextTouchListener(this, input));
        android.app.AlertDialog ask = new android.app.AlertDialog.Builder(this).setTitle(R.string.downloadas)
                .setView(box).create();
        box.findViewById(R.id.psok).setOnClickListener(new app.listeners.UrlSubmitClick2(this, input, link, input, ask,
                item.webView, link, 1));
        box.findViewById(R.id.pscancel).setOnClickListener(new app.listeners.DialogDismissClickListener(this, input));
        dialog = ask;
        dialogShown = true;
        ask.show();
    }

    /**
     * Downloads under name into the download folder (the "download as" dialog): with mode 1 the
     * link url, with mode 0 the page webView shows. Without replace a file of that name already
     * there is kept and the new one gets a number: "clip (1).mp4".
     */
    public void startLoad(WebView webView, String url, String name, int mode, boolean replace) {
        String source = mode == 0 && webView.getUrl() != null ? webView.getUrl() : url;
        String target = name;
        if (!replace) {
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; new File(downloadDir, target).exists(); i++) {
                target = base + " (" + i + ")" + ext;
            }
        }
        startDownload(source, target, downloadDir);
    }

    /** The state the page shown shows after a dialog of it closed: its back and forward buttons, its star. */
    public void updateState() {
        refreshNavigation();
        PageItem item = currentItem();
        if (item != null) {
            showStar(pageUrls.get(currentPage - 1), item.starIcon);
        }
    }

    /**
     * The page popup's "find in page" (popupWindow, layout pagefind): the text (the cross at its
     * end empties it and the count, ClearTextTouchListener4); Find marks all its matches in the
     * page (SubmitClick, search), Find next goes to the next one (PageDialogClickListener,
     * handleInput). The count of the matches shows under the text.
     */
    public void showFindPopup(PageItem item) {
        dismissPagePopups();
        useSearch = item.webLayout.getVisibility() == View.VISIBLE;
        View box = LayoutInflater.from(this).inflate(R.layout.pagefind, null);
        EditText input = (EditText) box.findViewById(R.id.pffind);
        final TextView count = (TextView) box.findViewById(R.id.pfcount);
        input.setText(findText);
        input.setOnTouchListener(new app.listeners.ClearTextTouchListener4(this, input, count));
        box.findViewById(R.id.pffindbtn).setOnClickListener(new app.listeners.SubmitClick(this, input));
        box.findViewById(R.id.pfnext).setOnClickListener(new app.listeners.PageDialogClickListener(this, item.webView, input));
        item.webView.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int active, int matches, boolean done) {
                count.setText(matches == 0 ? "0/0" : (active + 1) + "/" + matches);
                count.setVisibility(View.VISIBLE);
            }
        });
        popupWindow = showRowsPopup(box, item.webView);
        input.requestFocus();
    }

    /**
     * Looks for text in the page shown: fromStart marks all matches (findAllAsync) and goes to the
     * first; else it goes to the next match, or the one before with backward.
     */
    public void search(boolean fromStart, boolean backward, String text) {
        PageItem item = currentItem();
        if (item == null) {
            return;
        }
        findText = text;
        if (fromStart) {
            item.webView.findAllAsync(text);
        } else {
            item.webView.findNext(!backward);
        }
    }

    /** Ends find in page: the matches of the page shown are no longer marked, the text is forgotten. */
    public void resetSearch() {
        findText = "";
        PageItem item = currentItem();
        if (item != null) {
            item.webView.clearMatches();
        }
    }

    /**
     * Find next (PageDialogClickListener): the next match of the text in webView's page; a text
     * not looked for yet is looked for from the start.
     */
    public static void handleInput(Pages pages, WebView webView, EditText input) {
        String text = input.getText().toString();
        if (text.isEmpty()) {
            return;
        }
        if (text.equals(pages.findText)) {
            webView.findNext(true);
        } else {
            pages.findText = text;
            webView.findAllAsync(text);
        }
    }

    /** The first mode, 0, as in GallaryA. */
    public static final int DEFAULT_MODE = 0;

    /**
     * The page popup's "reload all pages" (PagesRefreshClick): every open page that shows its web
     * page loads its address again (a blocked one shows the blocked page); pages not built yet
     * load theirs when shown.
     */
    public void refreshPages() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        for (int i = 0; i < pageRecords.size() && i < pageUrls.size(); i++) {
            PageItem item = pageRecords.get(i);
            String url = pageUrls.get(i);
            if (item == null || !url.startsWith("http") || item.webLayout.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (isBlockedUrl(url)) {
                Pages.showBlockedPage(this, item.webView, url);
            } else {
                item.webView.loadUrl(url);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // The menu's gallery and desktop rows, the mini-player's next and close, the next results
    // of a search, the bookmarks and recent sites read again after another screen
    // ---------------------------------------------------------------------------------------

    /** The gallery is being opened (startTask); a tap meanwhile starts nothing. */
    public boolean taskRunning;
    /** The mini-player is open with its controls (showPlayer); its close (ClearPageListener) clears both. */
    public boolean panelActive;
    public boolean panelExpanded;
    /** The recent sites are read again from the history files at their next build (PageListUpdater). */
    public boolean reloadHistory;
    /** The rows of the recent sites (buildHistoryList), for ItemListAdapter. */
    public ArrayList<LinkItem> historyList = new ArrayList<>();
    /** The first result a search page shows (Google's start, Bing's first less one) and the results of a page. */
    public int pageOffset;
    public int pageStep = 10;
    /** The bookmarks read again (PageUrlLoader): URLLIST entries loadStart to before loadEnd; cancelLoading stops it. */
    public int loadStart;
    public int loadEnd;
    public boolean cancelLoading;

    /**
     * Whether the gallery may open (PagesClickListener): it lists the download folder, which needs
     * the storage permission (asked for when it is missing, isStorageAvailable).
     */
    public boolean isReady() {
        return isStorageAvailable();
    }

    /**
     * The menu's gallery (PagesClickListener): the menu closes and the gallery opens
     * (openGallery); taskRunning holds until its start is on its way.
     */
    public static void startTask(Pages pages) {
        pages.taskRunning = true;
        if (pages.menuPopup != null && pages.menuPopup.isShowing()) {
            pages.menuPopup.dismiss();
        }
        Pages.openGallery(pages);
    }

    /**
     * The mini-player's next (PagesActionClickListener, which marks a tap in altModeRequested):
     * step files on in the list; a file reached by a tap plays from its start.
     */
    public static void performAction(Pages pages, int step) {
        pages.stepPlaylist(step, pages.altModeRequested);
    }

    /**
     * The mini-player closed with a list held (ClearPageListener): the bar's play button shows
     * what plays (showPlayerState).
     */
    public static void refreshPanel(Pages pages) {
        pages.showPlayerState();
    }

    /** The menu's desktop row (DismissDialogListener2, the menu closed first): desktop or mobile site. */
    public static void runPopupAction(Pages pages) {
        Pages.showDesktopWarning(pages);
    }

    /** Whether url is a page of results of a search on Google or Bing (as toUrl makes them). */
    public static boolean isSearchResults(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        String host = uri.getHost() == null ? "" : uri.getHost();
        return (host.contains("google.") || host.endsWith("bing.com")) && "/search".equals(uri.getPath())
                && uri.getQueryParameter("q") != null;
    }

    /** The first result a search page shows, counted from 0 (Google's start, Bing's first from 1). */
    public static int resultsOffset(String url) {
        Uri uri = Uri.parse(url);
        boolean bing = uri.getHost() != null && uri.getHost().endsWith("bing.com");
        try {
            String value = uri.getQueryParameter(bing ? "first" : "start");
            return value == null ? 0 : Math.max(0, Integer.parseInt(value) - (bing ? 1 : 0));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The page popup's "next results" on a search page: a dialog names the results that come
     * next (from pageOffset, the page's, on by pageStep); OK loads them (PageReloadDialogListener),
     * Cancel only closes it (NoOpDialogClickListener2).
     */
    public void showNextResultsDialog(PageItem item, String url) {
        dismissPagePopups();
        pageOffset = Pages.resultsOffset(url);
        String query = Uri.parse(url).getQueryParameter("q");
        AlertDialog next = new AlertDialog.Builder(this)
                .setTitle(R.string.nextresults)
                .setMessage(getString(R.string.nextresultsof, pageOffset + pageStep + 1, pageOffset + 2 * pageStep, query))
                .setPositiveButton(R.string.ok, new app.listeners.PageReloadDialogListener(this, item.urlInput,
                        item.webView, url, indexOf(item.webView, item.index)))
                .setNegativeButton(R.string.cancel, new app.listeners.NoOpDialogClickListener2(this))
                .create();
        dialog = next;
        next.show();
    }

    /**
     * Loads in the page at position (webView) the results of the search url from offset on
     * (PageReloadDialogListener: the next ones), as if the address were typed in its URL bar;
     * with stored the search kept by storeUrl (currentUrl) is paged instead of url.
     */
    public void loadPage(WebView webView, String url, int offset, int position, boolean stored) {
        String search = stored ? currentUrl : url;
        PageItem item = itemOf(webView);
        if (item == null || search == null || !Pages.isSearchResults(search)) {
            return;
        }
        setUrlText(Pages.resultsPage(search, offset), item.urlInput);
        Pages.loadPage(this, position, false, item.urlInput, webView, item.webLayout, item.starIcon);
    }

    /** The search url showing its results from offset (counted from 0) on: Google's start, Bing's first. */
    public static String resultsPage(String url, int offset) {
        Uri uri = Uri.parse(url);
        boolean bing = uri.getHost() != null && uri.getHost().endsWith("bing.com");
        Uri.Builder paged = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(bing ? "first" : "start")) {
                for (String value : uri.getQueryParameters(name)) {
                    paged.appendQueryParameter(name, value);
                }
            }
        }
        paged.appendQueryParameter(bing ? "first" : "start", String.valueOf(bing ? offset + 1 : offset));
        return paged.build().toString();
    }

    /**
     * Back from another screen (onResume after the first): LinkList may have changed the
     * bookmarks or the visited pages (Settings.isvaforuprequireupdte: 1 the bookmarks, 2 the
     * visited pages, 3 both; the browser clears the mark when it has read them). Changed bookmarks
     * are read again on a worker (PageUrlLoader, into bookmarkUrls) and the star of the page shown
     * follows them; a page showing its home builds its recent sites again (PageListUpdater), from
     * the history files when they changed.
     */
    public void reloadLists() {
        int changed = getSharedPreferences("Settings", 0).getInt("isvaforuprequireupdte", 0);
        final Handler handler = new Handler(getMainLooper());
        final PageItem item = currentItem();
        if (changed == 1 || changed == 3) {
            cancelLoading = false;
            loadStart = 0;
            loadEnd = getSharedPreferences("URLLIST", 0).getInt("SIZE", 0);
            bookmarkUrls = "";
            final app.listeners.PageUrlLoader loader = new app.listeners.PageUrlLoader(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loader.run();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int index = item == null ? -1 : indexOf(item.webView, item.index);
                            if (index >= 0 && index < pageUrls.size()) {
                                showStar(pageUrls.get(index), item.starIcon);
                            }
                        }
                    });
                }
            }).start();
        }
        if (item != null && item.gridLayout.getVisibility() == View.VISIBLE) {
            reloadHistory = changed >= 2;
            new Thread(new app.listeners.PageListUpdater(this, handler, item.recentList, item.emptyText)).start();
        }
    }

    /**
     * Reads the visited pages into historyUrls and their titles into historyTitles (oldest first,
     * as PageStateUpdater adds a visit at the end), the newest 100, each page once at its last
     * visit: the log not stored yet (historyData) and VisitedPath/pp&lt;i&gt;.txt (visitedLines).
     * A page without a title has its URL as title. Runs on a worker (PageListUpdater).
     */
    public static void loadHistory(Pages pages) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (String line : Pages.visitedLines(pages)) {
            String[] parts = Pages.splitEntry(line);
            if (parts != null && !urls.contains(parts[0]) && urls.size() < 100) {
                urls.add(0, parts[0]);
                titles.add(0, parts[1].trim().isEmpty() ? parts[0] : parts[1].trim());
            }
        }
        pages.historyUrls.clear();
        pages.historyUrls.addAll(urls);
        pages.historyTitles.clear();
        pages.historyTitles.addAll(titles);
    }

    /**
     * The rows of the recent sites (PageListUpdater): up to 12 pages of historyUrls, the newest
     * first, each once, its address, title and site (LinkItem: label, extra, link).
     */
    public static void buildHistoryList(Pages pages) {
        ArrayList<LinkItem> items = new ArrayList<>();
        ArrayList<String> seen = new ArrayList<>();
        for (int i = pages.historyUrls.size() - 1; i >= 0 && items.size() < 12; i--) {
            String url = pages.historyUrls.get(i);
            if (url == null || url.isEmpty() || seen.contains(url)) {
                continue;
            }
            seen.add(url);
            String title = i < pages.historyTitles.size() ? pages.historyTitles.get(i) : "";
            LinkItem item = new LinkItem();
            item.label = url;
            item.extra = title == null || title.isEmpty() ? url : title;
            item.link = Pages.hostOf(url);
            items.add(item);
        }
        pages.historyList = items;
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
            // A page left in desktop mode stays in it (loadWithMode).
            if (pages.getSharedPreferences("BkPage" + index, 0).getBoolean("Enabledesktop", false)) {
                settings.setUserAgentString(DESKTOP_AGENT);
            }
            // The page text the menu's tools ask for comes back through processContent: the page's
            // script reaches that alone, and it counts only while its page is the one shown.
            webView.addJavascriptInterface(new Object() {
                @android.webkit.JavascriptInterface
                public void processContent(final String text) {
                    new Handler(pages.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (pages.currentItem() == PageItem.this) {
                                pages.processContent(text);
                            }
                        }
                    });
                }
            }, "INTERFACE");
            webView.setWebViewClient(new PageWebViewClient(pages));
            webView.setWebChromeClient(new PageRefreshTask(this, index, webView, mediaButton, urlInput, progressBar,
                    stopButton, reloadButton, topBar, bottomBar, starIcon, backButton, forwardButton, snapchatView));
            // A long press on a link or an image: its popup; on the star: the popup of the page.
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return pages.showLinkPopup(PageItem.this);
                }
            });
            starIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return pages.showPagePopup(PageItem.this);
                }
            });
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
            mediaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pages.offerMedia(PageItem.this, false);
                }
            });
            snapchatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pages.offerMedia(PageItem.this, true);
                }
            });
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
            // The cross at the end of the grid's search field empties it.
            searchInput.setOnTouchListener(new app.listeners.ClearTextTouchListener2(pages, searchInput));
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
        /** The screen, for the handlers that reach it through the menu (HomeUrlClickListener). */
        public final Pages owner = Pages.this;
        public final HomeMenuHolder holder = new HomeMenuHolder(this);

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
            // The rows that work on the page shown.
            holder.bind(pages.currentItem());
            pages.attachMenuTools(box, holder);
            try {
                popup.showAtLocation(pages.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.END, 0,
                        anchor == null ? 0 : anchor.getHeight());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The rows of a page's items (showItemPopup), an address each (holder HomeMenuHolder): a tap
     * on the row (MenuItemClickListener2) or on its address (PopupItemClickListener) opens it in
     * the page, its icon in a new page (ShowItemClick).
     */
    public class HomeMenuAdapter extends BaseAdapter {
        public final Pages pages = Pages.this;
        public final HomeMenu menu;
        public final List<String> urls;

        public HomeMenuAdapter(HomeMenu menu, List<String> urls) {
            this.menu = menu;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(pages).inflate(R.layout.pagesitemrow, parent, false);
            }
            HomeMenuHolder holder = new HomeMenuHolder(menu);
            holder.menuAdapter = this;
            holder.position = position;
            holder.url = urls.get(position);
            holder.mode = 1;
            TextView address = (TextView) row.findViewById(R.id.itemrowurl);
            address.setText(holder.url);
            row.setOnClickListener(new app.listeners.MenuItemClickListener2(holder, position));
            address.setOnClickListener(new app.listeners.PopupItemClickListener(holder, position));
            row.findViewById(R.id.itemrownew).setOnClickListener(new app.listeners.ShowItemClick(holder));
            row.setTag(holder);
            return row;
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
        /** The menu the holder belongs to, under the names its handlers use for it. */
        public HomeMenu owner;
        public HomeMenu parent;
        public HomeMenu outer;
        /**
         * The page the menu works on (bind): its web view (also item), its URL field (also input,
         * urlInput, inputField), its web page's layout (also panel) and its home button.
         */
        public WebView webView;
        public WebView item;
        public EditText input;
        public EditText urlInput;
        public EditText inputField;
        public View homeLayout;
        public View panel;
        public ImageView homeIcon;
        /** A row of a page's items (HomeMenuAdapter): its list, its address and how its icon opens it (showItem). */
        public HomeMenuAdapter menuAdapter;
        public String url = "";
        public int mode;
        /** A list of a page's items to show (PopupItemClickListener2): the menu's holder and the category (pageItems). */
        public HomeMenuHolder holder;
        public int category;

        public HomeMenuHolder() {
        }

        public HomeMenuHolder(HomeMenu menu) {
            this.menu = menu;
            this.owner = menu;
            this.parent = menu;
            this.outer = menu;
        }

        /** Takes the views of the page the menu works on, and the list of the pages. */
        public void bind(PageItem page) {
            adapter = menu.pages.pagesAdapter;
            if (page == null) {
                return;
            }
            webView = page.webView;
            item = page.webView;
            input = page.urlInput;
            urlInput = page.urlInput;
            inputField = page.urlInput;
            homeLayout = page.webLayout;
            panel = page.webLayout;
            homeIcon = page.homeButton;
            int index = menu.pages.indexOf(page.webView, page.index);
            url = index < menu.pages.pageUrls.size() ? menu.pages.pageUrls.get(index) : "";
            // The address the menu's rows name the page by (SaveTitleClickListener).
            menu.pages.pageUrl = url;
        }

        /** A row of a page's items tapped (MenuItemClickListener2, PopupItemClickListener): it opens in the page. */
        public void onItemClick(int position, View view) {
            if (menuAdapter != null && position >= 0 && position < menuAdapter.getCount()) {
                Pages.showItem(menu.pages, 0, menuAdapter.urls.get(position));
            }
        }
    }
}
