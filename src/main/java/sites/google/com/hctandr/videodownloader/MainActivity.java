package sites.google.com.hctandr.videodownloader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import app.listeners.ActivityInitTask;
import app.listeners.ActionClickListener;
import app.listeners.AdapterRefreshTask;
import app.listeners.BackButtonListener2;
import app.listeners.BackPageTask;
import app.listeners.BackButtonListener;
import app.listeners.BannerCloseClick;
import app.listeners.BookmarkSaveListener;
import app.listeners.ClearClipboardClick;
import app.listeners.ClearHistoryListener;
import app.listeners.ClearStatusTask;
import app.listeners.CloseActionClickListener;
import app.listeners.CancelClick;
import app.listeners.ClearPlaylistClickListener;
import app.listeners.DismissClickListener;
import app.listeners.DownloadItem2;
import app.listeners.DownloadItem;
import app.listeners.FindNextListener;
import app.listeners.HideBannerClickListener;
import app.listeners.HideButtonClickListener;
import app.listeners.HideViewClickListener;
import app.listeners.HideViewListener;
import app.listeners.HistoryEntry;
import app.listeners.HistoryItemClickListener;
import app.listeners.HistoryRemover;
import app.listeners.InitAsyncTask;
import app.listeners.ItemListAdapter;
import app.listeners.LabelHolder;
import app.listeners.LoopButtonListener;
import app.listeners.LinkItem;
import app.listeners.MenuClickListener;
import app.listeners.ModeClickListener;
import app.listeners.MultiTapClickListener;
import app.listeners.NavigationClickListener;
import app.listeners.PageHistoryTask;
import app.listeners.PlayPauseListener;
import app.listeners.PlaybackStateSaver;
import app.listeners.PlayingListLoader;
import app.listeners.ProgressUpdateTask2;
import app.listeners.ProgressPageListener;
import app.listeners.RecentListResetTask;
import app.listeners.ResolveMediaUrlTask;
import app.listeners.ResolveUrlTask;
import app.listeners.ResourceInterceptClient;
import app.listeners.RestoreQueriesTask;
import app.listeners.RemoveAdHostTask;
import app.listeners.ResultGridAdapter;
import app.listeners.SaveStateTask;
import app.listeners.SaveShortcutsTask;
import app.listeners.SearchClearTouchListener2;
import app.listeners.SeekBarListener;
import app.listeners.ShareFileListener;
import app.listeners.SearchFieldTouchListener;
import app.listeners.SearchTextWatcher;
import app.listeners.SelectionUpdateTask;
import app.listeners.StartClickListener;
import app.listeners.StartTaskListener;
import app.listeners.StartupTask;
import app.listeners.StopLoadClick;
import app.listeners.SuggestionLoader;
import app.listeners.TikTokLinkClick;
import app.listeners.ToggleOptionsClickListener;
import app.listeners.UrlEnterKeyListener2;
import app.listeners.UrlEnterKeyListener;
import app.listeners.UrlHistoryRestorer;
import app.listeners.UrlLoadListener;
import app.listeners.UrlNavigationTask;
import app.listeners.UrlLoadTask2;
import app.listeners.UrlSubmitListener;
import app.listeners.UrlTextWatcher;
import app.listeners.VolumeToggleListener;

/**
 * The browser: one web page with its URL bar, the home screen (speed dial and recent sites) and
 * the audio mini-player. The views are found and wired by the start tasks (InitAsyncTask,
 * ActivityInitTask, StartupTask, MainInitTask); the handlers live in app.listeners.
 */
public class MainActivity extends AppCompatActivity {
    public boolean abcBlocker;
    public boolean activeFlag;
    public ArrayList<String> adHosts = new ArrayList<>();
    public ResultGridAdapter adapter;
    public AlertDialog addHomeDialog;
    public boolean addingBookmark;
    public boolean adsEnabled;
    public boolean allowFileAccess;
    public boolean allowNavigation;
    public RelativeLayout animView;
    public boolean animatedBlocker;
    public boolean animating;
    public boolean animating2;
    public boolean audioFocusLost;
    public int audioFocusState;
    public boolean desktopMode;
    public ArrayList<String> nameList = new ArrayList<>();
    public String authority = "";
    /** The list of the URL bar's suggestions (the same ListView as suggestionList). */
    public ListView autoCompleteList;
    public boolean autoDownload;
    public boolean autoPlay;
    public boolean autoReload;
    public boolean autoStart;
    public ImageButton backButton;
    public boolean backPending;
    public StringBuilder backStackBuilder = new StringBuilder();
    public StringBuilder backwardBuffer = new StringBuilder();
    public StringBuilder backwardBuffer2 = new StringBuilder();
    public String backwardHistory = "";
    public String baseUrl = "";
    public boolean bingEngine;
    public boolean bitLyBlocker;
    public boolean bizBlocker;
    public boolean blockFacebook;
    public ArrayList<String> blockedHosts = new ArrayList<>();
    public String blockedUrls = "";
    public ImageView bookmarkIcon;
    public boolean bookmarkSaved;
    public String bookmarkText = "";
    public View bottomBar;
    public RelativeLayout browserLayout;
    public boolean busy;
    public boolean cacheCleared;
    public boolean canGoBack;
    public boolean checkingAll;
    public String chromeVersion = "";
    public View clearAllButton;
    public boolean clearPending;
    public boolean clearPending2;
    public WebViewClient clearState;
    public boolean clearing;
    public View clipboardBar;
    public boolean clipboardShown;
    public TextView clipboardText;
    public ImageButton closeButton;
    public boolean clubBlocker;
    public PopupWindow confirmPopup;
    public StringBuilder contentBuffer = new StringBuilder();
    public PopupWindow controlsPopup;
    public int currentIndex;
    public int currentPage;
    public int currentPageState;
    public String currentPageUrl = "";
    public int currentPlayOffset;
    public int currentStep;
    public int currentTab;
    public TextView currentTimeText;
    public String currentTitle = "";
    public String currentUrl = "";
    public String currentUrl2 = "";
    public String currentUrl3 = "";
    public String currentUrl4 = "";
    public String currentVersion = "";
    public String currentVideoUrl = "";
    public boolean defaultEnabled;
    public String mobileUserAgent = "";
    public boolean dialogShown2;
    public String dialogUrl = "";
    public String downloadDir = "";
    public String downloadDir2 = "";
    public ArrayList<LinkItem> downloadItems = new ArrayList<>();
    public int downloadMode;
    public boolean downloadStarted;
    public ArrayList<String> dirList = new ArrayList<>();
    public boolean downloadVisible;
    public boolean exactMatch;
    public boolean exitPending;
    public boolean fadeDone;
    public ValueCallback<Uri[]> fileChooserCallback;
    public String fileExtension = "";
    public ListView fileList;
    public String fileName = "";
    public ImageButton forwardButton;
    public String forwardHistory = "";
    public boolean fullscreen;
    public boolean fullscreen2;
    public boolean funBlocker;
    public boolean gridLoaded;
    public GridView gridView;
    public boolean hasSuggestions;
    public boolean hasSupportedMedia;
    public boolean hasTiktok;
    public boolean hasUpdate;
    public boolean hasUrlListItems;
    public WebView hiddenWebView;
    public boolean historyCleared;
    public int historyIndex;
    public boolean historyLoaded;
    public boolean historySaving;
    public int historySize;
    public ArrayList<HistoryEntry> mediaItems = new ArrayList<>();
    public int historyStart;
    public ArrayList<String> historyUrls = new ArrayList<>();
    /** The adapter of the recent sites (fileList), set by MainActivity$BuildHostListTask. */
    public ItemListAdapter currentTask;
    public ImageButton homeButton;
    public List<LabelHolder> homeItems = new ArrayList<>();
    public View homeLayout;
    public boolean homeMode;
    public StringBuilder homeUrlBuffer = new StringBuilder();
    public String hostNote = "";
    public Bundle ieng;
    public long initialDelay;
    public boolean initialized;
    public boolean isAddDialogOpen;
    public boolean isDownloadPending;
    public boolean isFetching;
    public boolean isFetching2;
    public boolean isFinished;
    public boolean isFullscreen;
    public boolean isLive;
    public boolean isLoading;
    public boolean isLoading2;
    public boolean isLoadingList;
    public boolean isMediaPaused;
    public boolean isMuted;
    public boolean isNetworkAvailable;
    public boolean isOverlayVisible;
    public boolean isPageLoading;
    public boolean isPaused;
    public boolean isPlaying;
    public boolean isRunning;
    public boolean isSaving;
    public boolean isSharing;
    public boolean isWakeLocked;
    public ArrayList<DownloadItem2> items = new ArrayList<>();
    public String languageCode = "";
    public long lastActionTime;
    public String lastFilePath = "";
    public String lastPlayedTitle = "";
    public long lastRequestTime;
    public boolean lifeBlocker;
    public boolean linkCheckRunning;
    public boolean liveBlocker;
    public int localCount;
    public int loopMode;
    public int mascotLevel;
    public int maxRecent;
    public int maxRetries;
    /** The media links found on the page shown (BrowserWebViewClient.onLoadResource), one a line. */
    public StringBuilder mediaUrls = new StringBuilder();
    public boolean meBlocker;
    public MediaPlayer mediaPlayer;
    public int mediaProgress;
    public ImageView menuButton;
    public ImageButton menuButton2;
    public View menuLayout;
    public ImageButton musicIconButton;
    public RelativeLayout overlayLayout;
    public RelativeLayout overlayLayout2;
    public TextView pageCounter;
    public ArrayList<String> pageDates = new ArrayList<>();
    public View pageIcon;
    public ArrayList<DownloadItem2> pageItems = new ArrayList<>();
    public String pageKey = "";
    public View pageLabel;
    public SharedPreferences pageListPrefs;
    public int pageSlot;
    public String pageTitle = "";
    public int parseState;
    public String pastedText = "";
    public boolean pendingFlag;
    public ArrayList<String> pendingPages = new ArrayList<>();
    public String pendingUrl = "";
    public String pendingUrl2 = "";
    public String pendingUrl3 = "";
    public ImageButton playButton;
    public int playState;
    public String playingPath = "";
    public int popupGap;
    public String popupUrl = "";
    public int popupXOffset;
    public int popupYOffset;
    public int popupYOffset2;
    public SharedPreferences.Editor prefsEditor;
    public boolean primaryInitDone;
    public ProgressBar progressBar;
    public ProgressBar progressBar2;
    public List<LabelHolder> recordItems = new ArrayList<>();
    public boolean restoreEnabled;
    public int restoreLimit;
    public int restoreVisibleLimit;
    public int retryCount;
    public boolean retrying;
    public PopupWindow saveAsPopup;
    public int savedVolume;
    public float scaleFactor;
    public double screenHeight;
    public long scriptDelay;
    public int searchEngine;
    public boolean searchMode;
    public String secondUrl = "";
    public boolean secondaryInitDone;
    public SeekBar seekBar;
    public String selectedText = "";
    public View selectionBar;
    public String shareUrl = "";
    public int shortcutCount;
    public boolean startPending;
    public TextView statusText;
    public TextView statusText2;
    public int suggestionCount;
    /** The adapter on suggestionList: HistoryAdapter (typed history) or SuggestionAdapter. */
    public BaseAdapter suggestionAdapter;
    /** What a suggestion row's arrow does with its text: it is put in the URL bar to edit. */
    public ValueCallback<String> suggestionCallback;
    /**
     * The rows of suggestionList: HistoryEntry (typed history, AdapterRefreshTask) or LabelHolder
     * (suggestions, SuggestionLoader).
     */
    public ArrayList suggestionItems = new ArrayList();
    public ListView suggestionList;
    public View suggestionPanel;
    public boolean suggestionPending;
    public boolean suggestionsEnabled;
    public boolean suggestionsPending;
    public boolean suppressUrlRestore;
    public String tikTokUrl = "";
    public Bundle timeoutA;
    public Bundle timeoutB;
    public Bundle timeoutC;
    public boolean topBlocker;
    public int totalCount;
    public int totalPages;
    public float touchDownY;
    public float touchStartY;
    public boolean tvBlocker;
    public EditText urlEditText;
    public EditText urlField;
    public EditText urlInput;
    public ArrayList<String> urlList = new ArrayList<>();
    public List<LabelHolder> urlListItems = new ArrayList<>();
    public boolean urlSubmitted;
    public boolean vipBlocker;
    public boolean visitedLoaded;
    public ArrayList<String> visitedUrls = new ArrayList<>();
    public String watermarkFreeUrl = "";
    public WebSettings webSettings;
    public WebView webView;
    public WebView webView2;
    public boolean winBlocker;
    public boolean xyzBlocker;
    public static WebResourceResponse blockedPageResponse;
    /** What the ticked blocker boxes of the settings block (initBlockLists), in the browser and Pages. */
    public static ArrayList<String> blockedKinds = new ArrayList<>();
    public static ByteArrayInputStream cachedStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Settings are read on a worker; InitAsyncTask then binds the views on this thread.
        new Thread(new InitAsyncTask(this, new Handler(getMainLooper()))).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // Back from DownloadPr: the media chosen there are downloaded.
        restoreDownloadQueue();
        // Back from the gallery: the list it handed over plays on in the mini-player.
        takeOverPlayback();
        // Back from LinkList: its changes are taken over.
        applyListChanges();
        // Back from Pages: the page chosen there is shown.
        backFromPages();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Pages brings this screen back (SavePagerStateTask) with the state of the page chosen.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        // The mini-player ends with the screen.
        stopMedia();
        super.onDestroy();
    }

    /** The device's back key does what the bottom bar's Back does. */
    @Override
    public void onBackPressed() {
        new BackButtonListener2(this).onClick(backButton);
    }

    /**
     * Reads the saved settings (Settings, the page list in BackPagerInfo) into the fields. Runs on
     * a worker thread before any view is bound.
     */
    public static void loadSettings(MainActivity activity) {
        SharedPreferences settings = activity.getSharedPreferences("Settings", 0);
        activity.animatedBlocker = settings.getBoolean("Animatedblocker", false);
        activity.xyzBlocker = settings.getBoolean("Xyzblocker", false);
        activity.bitLyBlocker = settings.getBoolean("BitLyblocker", false);
        activity.blockFacebook = settings.getBoolean("BlockFBIns", false);
        activity.abcBlocker = settings.getBoolean("Abcblocker", false);
        activity.winBlocker = settings.getBoolean("Winblocker", false);
        activity.liveBlocker = settings.getBoolean("Liveblocker", false);
        activity.bizBlocker = settings.getBoolean("Bizblocker", false);
        activity.funBlocker = settings.getBoolean("Funblocker", false);
        activity.tvBlocker = settings.getBoolean("Tvblocker", false);
        activity.meBlocker = settings.getBoolean("Meblocker", false);
        activity.clubBlocker = settings.getBoolean("Clubblocker", false);
        activity.lifeBlocker = settings.getBoolean("Lifeblocker", false);
        activity.topBlocker = settings.getBoolean("Topblocker", false);
        activity.vipBlocker = settings.getBoolean("Vipblocker", false);
        activity.bingEngine = settings.getBoolean("Bingengine", false);
        activity.exactMatch = settings.getBoolean("Exactmatch", false);
        activity.languageCode = settings.getString("LangTrans", "en");
        // The converter site of the watermark-free TikTok download (0 to 6).
        activity.maxRecent = settings.getInt("tikMode", 1);
        activity.pageListPrefs = activity.getSharedPreferences("BackPagerInfo", 0);
        activity.prefsEditor = activity.pageListPrefs.edit();
        activity.currentPage = activity.pageListPrefs.getInt("currpageNo", 1);
        activity.totalPages = activity.pageListPrefs.getInt("totalpage", 1);
        activity.currentUrl2 = activity.pageListPrefs.getString("PageUrl" + (activity.currentPage - 1), "");
    }

    /**
     * Finds the views and sets up both web views, then starts the home screen, the block lists
     * and, when Pages handed a web view state back, its restore.
     */
    public static void bindViews(final MainActivity activity) {
        new ActivityInitTask(activity).run();
        final Handler handler = new Handler(activity.getMainLooper());
        // One worker, so the page (UrlCheckTask) is shown after the home screen is laid out.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new StartupTask(activity, handler).run();
                new MainActivity$UrlCheckTask(activity, 1, handler, true).run();
            }
        }).start();
        Intent intent = activity.getIntent();
        Bundle state = intent.getBundleExtra("state");
        if (state != null) {
            new Thread(new MainActivity$RestoreStateTask(activity, handler, state, intent)).start();
        }
    }

    /**
     * Builds the speed dial: the six built-in tiles, then the saved ones of URLHOMESHORTCUT
     * (MainActivity$LoadSaveTask), which end with the blank "+" tile.
     */
    public static void initHomeShortcuts(MainActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("URLHOMESHORTCUT", 0);
        activity.pageItems.clear();
        activity.homeUrlBuffer.setLength(0);
        String[][] builtIn = {
                {"Google", "https://www.google.com/", "google.com", "G"},
                {"YouTube", "https://m.youtube.com/", "youtube.com", "Y"},
                {"Facebook", "https://m.facebook.com/", "facebook.com", "F"},
                {"Instagram", "https://www.instagram.com/", "instagram.com", "I"},
                {"TikTok", "https://www.tiktok.com/", "tiktok.com", "T"},
                {"Snapchat", "https://www.snapchat.com/", "snapchat.com", "S"}};
        for (String[] tile : builtIn) {
            activity.pageItems.add(new DownloadItem2(tile[0], tile[1], "", tile[2], tile[3], false));
            activity.homeUrlBuffer.append(tile[1]).append("\n");
        }
        activity.shortcutCount = prefs.getInt("SIZE", 0);
        new MainActivity$LoadSaveTask(activity, prefs, prefs.edit(), new Handler(activity.getMainLooper()), true, false).run();
    }

    /**
     * Shows the home screen (speed-dial grid) in place of the page, inflating it on first use.
     * The forward button may then bring the page back once (allowNavigation), and the home button
     * shows that home is on.
     */
    public void setupHomeLayout() {
        if (homeLayout == null) {
            ViewGroup pageArea = (ViewGroup) browserLayout.getParent();
            homeLayout = LayoutInflater.from(this).inflate(R.layout.home, pageArea, false);
            // Right above the page, below the suggestions that open over both.
            pageArea.addView(homeLayout, pageArea.indexOfChild(browserLayout) + 1);
            gridView = (GridView) homeLayout.findViewById(R.id.gridview);
            adapter = new ResultGridAdapter(this, R.layout.grid_item, pageItems);
            gridView.setAdapter(adapter);
            initHomeListeners();
        } else {
            adapter.notifyDataSetChanged();
        }
        homeLayout.setVisibility(View.VISIBLE);
        browserLayout.setVisibility(View.GONE);
        allowNavigation = true;
        buildRecentList();
        if (homeButton != null) {
            homeButton.setImageResource(R.drawable.ic_homemenu);
        }
    }

    /**
     * Brings the home screen back to its first state: no selection, grid at the top.
     */
    public void restoreHomeView() {
        hasTiktok = false;
        for (DownloadItem2 item : pageItems) {
            item.selected = false;
        }
        setupHomeLayout();
        gridView.setSelection(0);
    }

    /**
     * Shows the page in place of the home screen, or the home screen when there is no page.
     */
    public void showWebView(boolean show) {
        if (show) {
            showBrowser();
            if (!currentUrl2.equals(webView.getUrl())) {
                webView.loadUrl(currentUrl2);
            }
        } else {
            setupHomeLayout();
        }
    }

    /**
     * Shows the second web view (reader and translation) over the page; Back closes it.
     */
    public void showWebView() {
        webView2.setVisibility(View.VISIBLE);
        webView2.bringToFront();
        backButton.setEnabled(true);
        backButton.setImageAlpha(255);
    }

    /**
     * Loads the block list AD_HOST<listIndex> (count Adhost<listIndex>, entries Ads0, Ads1, ...)
     * into adHosts; AD_HOST1 holds the blocked hosts and URLs. The blocker boxes ticked in the
     * settings (the *Blocker fields, blockFacebook) go into blockedKinds: the host endings of the
     * site types, bit.ly, Facebook and Instagram, and ".gif" for animated ads.
     */
    public static void initBlockLists(MainActivity activity, int listIndex) {
        SharedPreferences adPrefs = activity.getSharedPreferences("AD_HOST" + listIndex, 0);
        int count = adPrefs.getInt("Adhost" + listIndex, 0);
        ArrayList<String> hosts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String host = adPrefs.getString("Ads" + i, "");
            if (!host.trim().isEmpty() && !hosts.contains(host)) {
                hosts.add(host);
            }
        }
        activity.adHosts = hosts;
        boolean[] ticked = {activity.xyzBlocker, activity.bitLyBlocker, activity.abcBlocker, activity.winBlocker,
                activity.liveBlocker, activity.bizBlocker, activity.tvBlocker, activity.meBlocker, activity.funBlocker,
                activity.clubBlocker, activity.lifeBlocker, activity.topBlocker, activity.vipBlocker,
                activity.animatedBlocker, activity.blockFacebook, activity.blockFacebook};
        String[] kinds = {".xyz", ".bit.ly", ".abc", ".win", ".live", ".biz", ".tv", ".me", ".fun", ".club", ".life",
                ".top", ".vip", ".gif", ".facebook.com", ".instagram.com"};
        ArrayList<String> blocked = new ArrayList<>();
        for (int i = 0; i < kinds.length; i++) {
            if (ticked[i]) {
                blocked.add(kinds[i]);
            }
        }
        blockedKinds = blocked;
    }

    /**
     * Loads the typed URL and search history (Histories: HSize, HURL0, HURL1, ...).
     */
    public static void initHistoryAdapter(MainActivity activity) {
        SharedPreferences histories = activity.getSharedPreferences("Histories", 0);
        int size = histories.getInt("HSize", 0);
        ArrayList<HistoryEntry> entries = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String url = histories.getString("HURL" + i, "");
            if (!url.isEmpty()) {
                entries.add(new HistoryEntry(url));
            }
        }
        activity.mediaItems = entries;
        activity.historySize = entries.size();
    }

    /**
     * Loads the bookmarked URLs (URLLIST: SIZE, URL0, URL1, ...) into bookmarkText, one a line.
     */
    public static void loadUrlListHistory(MainActivity activity) {
        SharedPreferences urlList = activity.getSharedPreferences("URLLIST", 0);
        int size = urlList.getInt("SIZE", 0);
        StringBuilder urls = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String url = urlList.getString("URL" + i, "");
            if (!url.isEmpty() && urls.indexOf(url + "\n") == -1) {
                urls.append(url).append("\n");
            }
        }
        activity.bookmarkText = urls.toString();
    }

    /**
     * Loads what the home screen and the URL bar use besides the speed dial: the blocked hosts and
     * the typed history.
     */
    public static void loadStartupData(MainActivity activity) {
        initBlockLists(activity, 1);
        initHistoryAdapter(activity);
    }

    /**
     * Reloads the block list AD_HOST&lt;listIndex&gt; on a worker, then shows the page (or home) when
     * showPage is set.
     */
    public void startPageLoad(int listIndex, boolean showPage) {
        new Thread(new MainActivity$UrlCheckTask(this, listIndex, new Handler(getMainLooper()), showPage)).start();
    }

    /** Ends a share handed in from another app, so the next load is a normal page load. */
    public static void resetShareState(MainActivity activity) {
        activity.isSharing = false;
    }

    /**
     * Reads the current page's slot: its URL (PageUrl&lt;n&gt;), its back and forward history and its
     * desktop mode (BkPage&lt;n&gt;).
     */
    public static void loadPageState(MainActivity activity) {
        int slot = activity.currentPage - 1;
        activity.currentUrl2 = activity.pageListPrefs.getString("PageUrl" + slot, "");
        SharedPreferences page = activity.getSharedPreferences("BkPage" + slot, 0);
        activity.backwardHistory = page.getString("BackwardHistory", "");
        activity.forwardHistory = page.getString("ForwardHistory", "");
        activity.desktopMode = page.getBoolean("Enabledesktop", false);
    }

    /** Returns to the page that was open before the speed dial changed, or to home without one. */
    public void restoreSession() {
        showWebView(!currentUrl2.isEmpty() && !currentUrl2.equals("about:blank"));
    }

    /**
     * Opens what was typed or chosen: a web address as it is (https:// added when it has no
     * scheme), anything else as a search on Google or, with Settings.Bingengine, Bing. The editing
     * of the URL bar ends, the reader closes (resetWebViews) and the bar shows the address.
     */
    public void openLoadedUrl(String text) {
        String url = text.trim();
        // A blank entry opens nothing: the page shown stays.
        if (url.isEmpty()) {
            return;
        }
        if (!url.contains("://") && !url.startsWith("about:") && !url.startsWith("javascript:")) {
            if (!url.contains(" ") && url.contains(".")) {
                url = "https://" + url;
            } else {
                url = (bingEngine ? "https://www.bing.com/search?q=" : "https://www.google.com/search?q=")
                        + Uri.encode(url);
            }
        }
        currentUrl2 = url;
        closeSearch(false);
        updateUrlBar(url);
        checkHostAllowed(this, url);
        resetWebViews();
        showBrowser();
        webView.loadUrl(url);
    }

    /**
     * Shows the page area in place of the home screen: the page counts as shown (gridLoaded), the
     * forward button steps the page again (no allowNavigation) and the home button leads home.
     */
    public void showBrowser() {
        if (homeLayout != null) {
            homeLayout.setVisibility(View.GONE);
        }
        browserLayout.setVisibility(View.VISIBLE);
        gridLoaded = true;
        allowNavigation = false;
        autoReload = false;
        if (homeButton != null) {
            homeButton.setImageResource(R.drawable.ic_home_main);
        }
    }

    /**
     * Downloads url into folder/name on a worker, showing its progress in the download bar; when
     * it ends, the next queued download (urlList, nameList, dirList) starts.
     */
    public void startDownload(final String url, final String name, final String folder) {
        isRunning = true;
        final Handler handler = new Handler(getMainLooper());
        statusText2.setText(name);
        progressBar2.setProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(folder, name);
                final boolean done = MainActivity.transferFile(MainActivity.this, url, file, new java.util.function.IntConsumer() {
                    @Override
                    public void accept(final int progress) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar2.setProgress(progress);
                                statusText2.setText(name + "  " + progress + "%");
                            }
                        });
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isRunning = false;
                        chromeVersion = chromeVersion.replace(url + "\n", "");
                        if (done) {
                            lastFilePath = file.getAbsolutePath();
                            statusText2.setText(name);
                            findViewById(R.id.btnopenfile).setVisibility(View.VISIBLE);
                        } else {
                            statusText2.setText(getString(R.string.fileerror));
                        }
                        if (!urlList.isEmpty()) {
                            startDownload(urlList.remove(0), nameList.remove(0), dirList.remove(0));
                        } else {
                            new ClearStatusTask(MainActivity.this).run();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The transfer of a download, on the caller's worker (startDownload here and in Pages): url
     * (HTTP or HTTPS) into file, its folder made, with the cookies of the page (a TikTok video,
     * served from another host: the web id of tiktok.com and its referer); progress gets the
     * percentage after each block. The finished file is recorded where the gallery reads the
     * downloads (recordDownload); a failed one is deleted. True when the whole file was written.
     */
    public static boolean transferFile(Context context, String url, File file, java.util.function.IntConsumer progress) {
        try {
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            String cookie = getCookie(url);
            if (cookie.isEmpty()) {
                // A TikTok video is served from another host than the page with its cookies.
                cookie = getWebIdCookie(url);
            }
            if (!cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (url.contains("tiktok") && url.contains("video_mp4")) {
                connection.setRequestProperty("Referer", "https://www.tiktok.com/");
            }
            long length = connection.getContentLengthLong();
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    progress.accept(length > 0 ? (int) (total * 100 / length) : 100);
                }
            }
        } catch (Exception e) {
            file.delete();
            return false;
        }
        try {
            recordDownload(context, file, url);
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Opens a link of the page (the link popup's "open" for an image inside a link,
     * DismissAndOpenListener): in the background it is only kept as a page to open later
     * (savePageEntry), otherwise it opens in this page.
     */
    public static void loadLink(MainActivity activity, String url, boolean inBackground) {
        if (inBackground) {
            activity.savePageEntry(url);
        } else {
            openLink(activity, url);
        }
    }

    /** Opens the address in this page (UrlSubmitClickListener); see openUrl(activity, url, false). */
    public static void openUrl(MainActivity activity, String url) {
        openUrl(activity, url, false);
    }

    /**
     * Opens the address of a popup: in a new page (openNewPage), or in this page, where the
     * reader or translation view (webView2) closes first so the page is seen.
     */
    public static void openUrl(MainActivity activity, String url, boolean newPage) {
        if (newPage) {
            activity.openNewPage(url);
            return;
        }
        if (activity.webView2 != null && activity.webView2.getVisibility() == View.VISIBLE) {
            activity.resetWebViews();
        }
        openLink(activity, url);
    }

    /**
     * Stores where the mini-player stands before the page list opens (BackClickListener on the
     * page counter): the position in the file (mediaProgress, which SaveStateTask hands on, and
     * as a percentage currentPlayOffset) with the file, loop mode and state (saveNowPlaying), in
     * PlayingList. With no player the stored state stays as it is.
     */
    @SuppressLint("ApplySharedPref")
    public static void savePlaybackState(MainActivity activity) {
        MediaPlayer player = activity.mediaPlayer;
        if (player == null) {
            return;
        }
        try {
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            activity.mediaProgress = position;
            if (duration > 0) {
                activity.currentPlayOffset = (int) (position * 100L / duration);
            }
        } catch (Exception ignored) {
        }
        activity.saveNowPlaying();
        activity.getSharedPreferences("PlayingList", 0).edit()
                .putInt("progressMedia", activity.mediaProgress)
                .putInt("progressSeekbar", activity.currentPlayOffset)
                .commit();
    }

    /**
     * "Close this page" with more than one page open (MainDialogConfirmClick): the page leaves
     * the page list and the page left in its place is loaded (closePage, BackPageTask).
     */
    public static void reloadPage(MainActivity activity) {
        activity.closePage();
    }

    /**
     * Rate this app (ShareLinkListener, with autoPlay): the package's listing in the store app
     * itself; without the store app, openPlayStore (the store page in a browser).
     */
    public static void openAppListing(MainActivity activity, String packageName) {
        Intent listing = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName.trim()));
        listing.setPackage("com.android.vending");
        listing.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(listing);
        } catch (ActivityNotFoundException noStoreApp) {
            openPlayStore(activity, packageName);
        }
    }

    /** The desktop/mobile site row of the main menu (MainPopupActionClick). */
    public static void handlePopupAction(MainActivity activity) {
        showDesktopWarning(activity);
    }

    /** The find-in-page row of the main menu (PopupDismissClickListener4). */
    public static void handleMenuItem(MainActivity activity) {
        activity.openFindBar();
    }

    /**
     * After a tool popup of the menu is closed without its action (PopupCloseListener): the
     * keyboard its fields opened goes, and the page (or home) has the focus again.
     */
    public static void onControlsClosed(MainActivity activity) {
        try {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        if (activity.webView != null && activity.browserLayout != null
                && activity.browserLayout.getVisibility() == View.VISIBLE) {
            activity.webView.requestFocus();
        }
    }

    /** Shows the main menu at the menu button (OpenMenuListener, MainPopupDismissClick: "back"). */
    public void showMenuPopup() {
        openmainContextMenu(menuButton2);
    }

    /** Opens a link of the page, chosen in its long-press menu, in this page. */
    public static void openLink(MainActivity activity, String url) {
        activity.updateUrlBar(url);
        activity.openLoadedUrl(url);
    }

    /**
     * Rewrites the entry of url in a history log (lines IFBUrl&lt;url&gt;IFB_Title&lt;title&gt;IFB_DATE&lt;ms&gt;):
     * it is removed when remove is set, otherwise put first with the new title and date.
     */
    public static String rewriteIfbEntry(MainActivity activity, String log, String url, String title, long date, boolean remove) {
        String marker = "IFBUrl" + url + "IFB_Title";
        int start = log.indexOf(marker);
        if (start < 0) {
            return log;
        }
        int end = log.indexOf('\n', start);
        String rest = log.substring(0, start) + (end < 0 ? "" : log.substring(end + 1));
        return remove ? rest : marker + title + "IFB_DATE" + date + "\n" + rest;
    }

    /**
     * After a favourite folder was added (MenuItemClickListener, item menu "homeshortcut") or
     * removed (RemoveFavoriteRunnable, then RefreshFileCountRunnable on the main thread): the
     * FavFolder preferences (Size, Path<i>), the gallery's favourites (allItems) and their path
     * list (logBuffer) already hold the change. The storage-root listing, where loadFolderList
     * shows the favourites as rows, is redrawn, and the text is shown as a message (an empty text
     * is the check mark of a done action).
     */
    public static void refreshFavorites(GallaryA gallery, String text) {
        if (gallery == null) {
            return;
        }
        try {
            if (gallery.currentPath.equals(gallery.emulatedRoot) && gallery.adapter != null) {
                gallery.adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
        showToast(gallery, text);
    }

    /** Leaves the app: the page list is kept for the next start, the screen is closed. */
    public void exitApp() {
        if (webView != null) {
            webView.stopLoading();
        }
        finishAndRemoveTask();
    }

    /**
     * Puts the controls in their first state: no progress, stop and find hidden, page count. Also
     * finds the views of the URL bar's overlay (copied link, hint, suggestions), its cancel label
     * and the find bar's next button, which ActivityInitTask leaves to this screen.
     */
    public static void initControls(final MainActivity activity) {
        activity.pageCounter.setText(String.valueOf(activity.totalPages));
        activity.progressBar.setProgress(0);
        activity.progressBar2.setProgress(0);
        activity.playButton.setVisibility(View.GONE);
        activity.overlayLayout2.setVisibility(View.GONE);
        activity.urlEditText = activity.urlField;
        activity.pageLabel = activity.findViewById(R.id.tvcancel);
        activity.pageIcon = activity.findViewById(R.id.btnfindnext);
        activity.menuLayout = activity.findViewById(R.id.suggestmenu);
        activity.clipboardBar = activity.findViewById(R.id.clipboardlay);
        activity.clipboardText = (TextView) activity.findViewById(R.id.tvclipboard);
        activity.bottomBar = activity.findViewById(R.id.hintlay);
        activity.suggestionPanel = activity.findViewById(R.id.suggestlay);
        activity.suggestionList = (ListView) activity.findViewById(R.id.suggestlist);
        activity.autoCompleteList = activity.suggestionList;
        activity.suggestionCallback = new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String text) {
                activity.setSearchText(text);
            }
        };
    }

    /** Attaches the handlers of the URL bar, the find bar, the suggestions and the bottom bar. */
    public static void initListeners(MainActivity activity) {
        activity.urlField.setOnKeyListener(new UrlEnterKeyListener2(activity));
        activity.urlField.addTextChangedListener(new UrlTextWatcher(activity));
        activity.urlField.setOnTouchListener(new SearchFieldTouchListener(activity));
        activity.pageLabel.setOnClickListener(new ToggleOptionsClickListener(activity));
        activity.suggestionList.setOnItemClickListener(new HistoryItemClickListener(activity));
        // The copied link: tapping it or "open" opens it, "edit" puts it in the URL bar.
        activity.clipboardText.setOnClickListener(new HideViewListener(activity));
        activity.findViewById(R.id.btnopenclip).setOnClickListener(new BannerCloseClick(activity));
        activity.findViewById(R.id.btnpasteclip).setOnClickListener(new HideViewClickListener(activity));
        activity.findViewById(R.id.btnclearclip).setOnClickListener(new ClearClipboardClick(activity));
        activity.findViewById(R.id.btnclosehint).setOnClickListener(new HideBannerClickListener(activity));
        activity.urlInput.setOnKeyListener(new UrlEnterKeyListener(activity));
        activity.urlInput.addTextChangedListener(new SearchTextWatcher(activity));
        activity.urlInput.setOnTouchListener(new SearchClearTouchListener2(activity));
        activity.pageIcon.setOnClickListener(new FindNextListener(activity));
        activity.findViewById(R.id.btnclosefind).setOnClickListener(new CloseActionClickListener(activity));
        activity.backButton.setOnClickListener(new BackButtonListener2(activity));
        activity.forwardButton.setOnClickListener(new NavigationClickListener(activity));
        activity.homeButton.setOnClickListener(new BackButtonListener(activity));
        activity.menuButton2.setOnClickListener(new MenuClickListener(activity));
        // The music icon opens the mini-player; "open" under a finished download opens the file
        // (several downloaded: the gallery).
        activity.musicIconButton.setOnClickListener(new HideButtonClickListener(activity));
        activity.findViewById(R.id.btnopenfile).setOnClickListener(new MultiTapClickListener(activity));
        activity.playButton.setOnClickListener(new StopLoadClick(activity));
        // The page counter: where the player stands is stored (BackClickListener), then the
        // pages open.
        final app.listeners.BackClickListener playerSaver = new app.listeners.BackClickListener(activity);
        activity.pageCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerSaver.onClick(v);
                activity.openPages();
            }
        });
        activity.bookmarkIcon.setOnClickListener(new BookmarkSaveListener(activity));
        // The floating download button: the media of the page, or a TikTok video without watermark.
        activity.closeButton = (ImageButton) activity.findViewById(R.id.closeButton);
        activity.closeButton.setOnClickListener(new TikTokLinkClick(activity));
        // The answer of blocked requests (BrowserWebViewClient).
        MainActivity.prepareBlockedResponse(activity);
    }

    /**
     * Before a typed address opens: find mode ends, the suggestions close and the keyboard goes
     * away. The typed text joins the typed history (Histories) on a worker, unless a recording is
     * running (activeFlag).
     */
    public void resetSessionState() {
        clearPending = false;
        overlayLayout2.setVisibility(View.GONE);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(urlField.getWindowToken(), 0);
        urlField.clearFocus();
        closeSearch(false);
        final String typed = urlField.getText().toString().trim();
        if (!typed.isEmpty() && !activeFlag) {
            activeFlag = true;
            final Handler handler = new Handler(getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MainActivity.recordHistoryUrl(MainActivity.this, typed);
                    } finally {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activeFlag = false;
                            }
                        });
                    }
                }
            }).start();
        }
    }

    // ---------------------------------------------------------------------------------------
    // URL bar: editing, suggestions, typed history
    // ---------------------------------------------------------------------------------------

    /**
     * Shows the overlay under the URL bar (menuLayout: copied link, hint, suggestions), which a
     * touch of the page or its buttons close again (isOverlayVisible).
     */
    public void showSuggestionMenu() {
        if (menuLayout != null) {
            menuLayout.setVisibility(View.VISIBLE);
            isOverlayVisible = true;
        }
    }

    /**
     * The URL bar was emptied or touched empty (UrlTextWatcher, SearchFieldTouchListener, or after
     * a deletion): the typed history is listed with its restore icons and delete buttons
     * (AdapterRefreshTask, on a worker) under the hint bar. A web link on the clipboard is kept in
     * downloadDir and offered in the clipboard bar (SuggestionLoader with an empty query); without
     * one that bar goes away.
     */
    public static void startLinkScan(MainActivity activity) {
        activity.suggestionsEnabled = true;
        activity.suggestionsPending = true;
        activity.restoreEnabled = true;
        activity.restoreLimit = activity.mediaItems.size();
        activity.restoreVisibleLimit = activity.restoreLimit;
        activity.showSuggestionMenu();
        if (activity.bottomBar != null) {
            activity.bottomBar.setVisibility(View.VISIBLE);
        }
        Handler handler = new Handler(activity.getMainLooper());
        new Thread(new AdapterRefreshTask(activity, new ArrayList(), handler)).start();
        String clip = "";
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clip = clipboard.getText().toString().trim();
        } catch (Exception ignored) {
        }
        if (URLUtil.isNetworkUrl(clip)) {
            activity.downloadDir = clip;
            new Thread(new SuggestionLoader(activity, "", new ArrayList(), handler)).start();
        } else {
            activity.downloadDir = "";
            activity.clipboardShown = false;
            if (activity.clipboardBar != null) {
                activity.clipboardBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up suggestions for text typed in the URL bar (SuggestionLoader, on a worker: typed
     * history, bookmarks, speed dial and visited pages, then the suggestion server). The copied
     * link is no longer offered while typing. An empty text lists the typed history instead
     * (startLinkScan).
     */
    public static void startUrlFetch(MainActivity activity, String query) {
        if (query == null || query.trim().isEmpty()) {
            startLinkScan(activity);
            return;
        }
        activity.searchMode = true;
        activity.suggestionPending = true;
        activity.clipboardShown = false;
        if (activity.clipboardBar != null) {
            activity.clipboardBar.setVisibility(View.GONE);
        }
        activity.showSuggestionMenu();
        new Thread(new SuggestionLoader(activity, query, new ArrayList(), new Handler(activity.getMainLooper()))).start();
    }

    /**
     * Deletes an entry of the typed history (the delete button of a HistoryAdapter row):
     * HistoryRemover rewrites Histories on a worker and then lists the rest again.
     */
    public void startBatch(String url) {
        clearing = true;
        new Thread(new HistoryRemover(this, mediaItems.size(), url, new Handler(getMainLooper()))).start();
    }

    /**
     * Puts the text in the URL bar with the cursor at its end: a copied link to edit
     * (HideViewClickListener), a suggestion (suggestionCallback), or "" to empty it.
     */
    public void setSearchText(String text) {
        if (urlField == null) {
            return;
        }
        String value = text == null ? "" : text;
        urlField.setText(value);
        urlField.setSelection(urlField.getText().length());
    }

    /**
     * Ends the editing of the URL bar (the cancel label, back, forward and home while pageLabel is
     * shown, or leaving the screen): suggestions and the overlay close, late results are dropped
     * (searchMode, suggestionsEnabled), the bookmark star comes back and the keyboard goes away.
     * With restoreUrl the bar shows the page's address again instead of what was typed.
     */
    public void closeSearch(boolean restoreUrl) {
        homeMode = false;
        searchMode = false;
        suggestionsEnabled = false;
        isOverlayVisible = false;
        if (menuLayout != null) {
            menuLayout.setVisibility(View.GONE);
        }
        if (suggestionPanel != null) {
            suggestionPanel.setVisibility(View.GONE);
        }
        if (pageLabel != null) {
            pageLabel.setVisibility(View.GONE);
        }
        if (bookmarkIcon != null) {
            bookmarkIcon.setVisibility(View.VISIBLE);
        }
        if (urlField == null) {
            return;
        }
        urlField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(urlField.getWindowToken(), 0);
        urlField.clearFocus();
        if (restoreUrl) {
            String url = currentPageUrl != null && !currentPageUrl.isEmpty() ? currentPageUrl : currentUrl2;
            updateUrlBar(url == null ? "" : url);
        }
    }

    /**
     * Before a suggestion or history row opens (HistoryItemClickListener): the editing and find in
     * page end and the page that is loading stops.
     */
    public void prepareForNewUrl() {
        closeSearch(false);
        if (clearPending) {
            showRecentPanel();
        }
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * Records a typed or chosen entry in the typed history (Histories: HSize, HURL, HTIT,
     * iconsearch; index 0 is the newest). An entry already there moves to the front with its
     * title; iconsearch tells a search from a web address. At most 100 entries are kept. Runs on a
     * worker; activeFlag is held meanwhile and cleared by the caller (ResetLoadingFlagTask).
     */
    public static void recordHistoryUrl(MainActivity activity, String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        activity.activeFlag = true;
        ArrayList<HistoryEntry> entries = new ArrayList<>();
        for (String stored : writeTypedHistory(activity, url.trim())) {
            entries.add(new HistoryEntry(stored));
        }
        // A new list, so the suggestion workers reading the old one are not disturbed.
        activity.mediaItems = entries;
        activity.historySize = entries.size();
    }

    /**
     * Writes entry at the front of the typed history (Histories: HSize, HURL, HTIT, iconsearch;
     * index 0 is the newest, at most 100 kept) and returns the URLs as stored. An entry already
     * there moves to the front with its title; iconsearch tells a search from a web address. Used
     * by the browser (recordHistoryUrl) and by Pages (recordQuery).
     */
    @SuppressLint("ApplySharedPref")
    public static synchronized ArrayList<String> writeTypedHistory(Context context, String entry) {
        SharedPreferences prefs = context.getSharedPreferences("Histories", 0);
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
        for (int i = 0; i < urls.size(); i++) {
            editor.putString("HURL" + i, urls.get(i));
            if (!titles.get(i).isEmpty()) {
                editor.putString("HTIT" + i, titles.get(i));
            }
            editor.putBoolean("iconsearch" + i, searches.get(i));
        }
        editor.commit();
        return urls;
    }

    /**
     * Loads the sites saved on the home screen's speed dial (URLHOMESHORTCUT: Name, URL) into
     * homeItems, "name\nURL" each, for the suggestions. Runs once, on a suggestion worker.
     */
    public void loadHistory() {
        SharedPreferences prefs = getSharedPreferences("URLHOMESHORTCUT", 0);
        int size = prefs.getInt("SIZE", 0);
        List<LabelHolder> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String url = prefs.getString("URL" + i, "");
            if (!url.isEmpty()) {
                items.add(new LabelHolder(labelText(prefs.getString("Name" + i, ""), url)));
            }
        }
        homeItems = items;
    }

    /**
     * Loads the visited pages (the page log being written, currentUrl, then
     * VisitedPath/pp&lt;PAGELIMIT&gt;.txt down to pp0.txt, lines IFBUrl&lt;url&gt;IFB_Title&lt;title&gt;IFB_DATE&lt;ms&gt;,
     * newest first) into recordItems, "title\nURL" each, every URL once and at most 500. Runs
     * once, on a suggestion worker.
     */
    public void loadVisited() {
        List<LabelHolder> items = new ArrayList<>();
        StringBuilder seen = new StringBuilder();
        int limit = getSharedPreferences("VisitedPage", 0).getInt("PAGELIMIT", 0);
        String folder = getFilesDir() + "/VisitedPath/";
        for (int index = limit + 1; index >= 0 && items.size() < 500; index--) {
            String log = index > limit ? currentUrl : readFileAsString(folder + "pp" + index + ".txt");
            if (log == null) {
                continue;
            }
            for (String line : log.split("\n")) {
                int urlStart = line.indexOf("IFBUrl");
                int titleStart = line.indexOf("IFB_Title");
                if (urlStart < 0 || titleStart < urlStart) {
                    continue;
                }
                String url = line.substring(urlStart + 6, titleStart);
                int dateStart = line.indexOf("IFB_DATE", titleStart);
                String title = line.substring(titleStart + 9, dateStart < 0 ? line.length() : dateStart);
                if (!url.isEmpty() && seen.indexOf(url + "\n") < 0) {
                    seen.append(url).append("\n");
                    items.add(new LabelHolder(labelText(title, url)));
                    if (items.size() >= 500) {
                        break;
                    }
                }
            }
        }
        recordItems = items;
    }

    /** A suggestion's text: "title\nURL", or the URL alone when the title is empty or the same. */
    public static String labelText(String title, String url) {
        String name = title == null ? "" : title.trim();
        return name.isEmpty() || name.equals(url) ? url : name + "\n" + url;
    }

    /**
     * First of the lists the typed-history list prepares once (AdapterRefreshTask): the bookmarks
     * (URLLIST: Name, URL) into urlListItems, which the suggestions search next to the typed
     * history.
     */
    public void initPrimary() {
        SharedPreferences prefs = getSharedPreferences("URLLIST", 0);
        int size = prefs.getInt("SIZE", 0);
        List<LabelHolder> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String url = prefs.getString("URL" + i, "");
            if (!url.isEmpty()) {
                items.add(new LabelHolder(labelText(prefs.getString("Name" + i, ""), url)));
            }
        }
        urlListItems = items;
        hasUrlListItems = true;
    }

    /**
     * Second of them: the speed dial and the visited pages (loadHistory, loadVisited), unless a
     * suggestion lookup already loaded them.
     */
    public void initSecondary() {
        if (!historyLoaded) {
            historyLoaded = true;
            loadHistory();
        }
        if (!visitedLoaded) {
            visitedLoaded = true;
            loadVisited();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Opening pages: blocked hosts, saved history
    // ---------------------------------------------------------------------------------------

    /**
     * Whether the URL is on the block list (adHosts, as requests are checked by
     * shouldBlockRequest): such a page is not loaded, and an entry already covering it is not
     * added again.
     */
    public boolean matchesFilter(String url) {
        return MainActivity.shouldBlockRequest(this, url);
    }

    /**
     * Before a chosen row opens (LoadPageTask), and whenever a URL opens (openLoadedUrl,
     * BrowserWebViewClient.onPageStarted, SaveStateTask): isFinished tells whether its host is
     * blocked, and the star shows it (blocked, bookmarked or not).
     */
    public static void checkHostAllowed(MainActivity activity, String url) {
        activity.isFinished = activity.matchesFilter(url);
        if (activity.isFinished) {
            activity.bookmarkIcon.setImageResource(R.drawable.ic_block);
        } else if (activity.bookmarkText.contains(url + "\n")) {
            activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmarksolid);
        } else {
            activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
        }
    }

    /** Opens the chosen row (LoadPageTask), or the blocked page when checkHostAllowed found it blocked. */
    public static void loadPageUrl(MainActivity activity, String url) {
        if (activity.isFinished) {
            activity.showBlockedPage(url, false);
        } else {
            activity.openLoadedUrl(url);
        }
    }

    /**
     * Shows, in place of a blocked page, a page that says so with its address; the URL bar keeps
     * the address and the star shows the block. With showMessage a message says it too.
     */
    public void showBlockedPage(String url, boolean showMessage) {
        String address = url == null ? "" : url;
        webView.stopLoading();
        currentUrl2 = address;
        currentPageUrl = address;
        showBrowser();
        updateUrlBar(address);
        String html = "<html><body style=\"font-family:sans-serif;padding:24px\"><h3>"
                + TextUtils.htmlEncode(getString(R.string.pageblocked)) + "</h3><p>"
                + TextUtils.htmlEncode(address) + "</p></body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        if (bookmarkIcon != null) {
            bookmarkIcon.setImageResource(R.drawable.ic_block);
        }
        if (showMessage) {
            MainActivity.showToast(this, 0, 5, getString(R.string.pageblocked), getBottomOffset(this));
        }
    }

    /** Loads the URL in the page, from the cache when there is no network, and shows the page. */
    public void loadUrlWithCache(String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        if (webSettings != null) {
            webSettings.setCacheMode(isNetworkAvailable() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        currentUrl2 = url.trim();
        showBrowser();
        webView.loadUrl(currentUrl2);
    }

    /**
     * Opens a saved forward page (UrlPasteTask): UrlLoadTask2 checks the block list on a worker,
     * then loads it or shows it blocked.
     */
    public static void runInBackground(MainActivity activity, String url) {
        new Thread(new UrlLoadTask2(activity, url, new Handler(activity.getMainLooper()))).start();
    }

    /**
     * Takes the next page out of the saved forward list text ("current\nnext\nlater\n", as
     * refreshUi puts it in pastedText): returns the second line, "" when there is none. The list
     * moves on: pastedText starts at the returned page, forwardHistory keeps the pages after it
     * and contentBuffer (the web view's forward pages) is emptied.
     */
    public static String extractLine(MainActivity activity, String text) {
        ArrayList<String> lines = new ArrayList<>();
        for (String line : (text == null ? "" : text).split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        if (lines.size() < 2) {
            return "";
        }
        StringBuilder rest = new StringBuilder();
        for (int i = 2; i < lines.size(); i++) {
            rest.append(lines.get(i)).append("\n");
        }
        activity.forwardHistory = rest.toString();
        activity.contentBuffer = new StringBuilder();
        activity.pastedText = lines.get(1) + "\n" + rest;
        return lines.get(1);
    }

    /**
     * Brings the bars up to date (forward button, page or home shown): the back and forward
     * buttons, the home button's icon, and the forward list the forward button walks when the web
     * view has no page ahead (pastedText: the page shown, then contentBuffer and forwardHistory).
     */
    public void refreshUi() {
        updateNavButtons();
        boolean homeShown = homeLayout != null && homeLayout.getVisibility() == View.VISIBLE;
        if (homeButton != null) {
            homeButton.setImageResource(homeShown ? R.drawable.ic_homemenu : R.drawable.ic_home_main);
        }
        String current = webView == null ? null : webView.getUrl();
        if (current == null || current.isEmpty()) {
            current = currentPageUrl == null || currentPageUrl.isEmpty() ? currentUrl2 : currentPageUrl;
        }
        pastedText = (current == null ? "" : current) + "\n"
                + (contentBuffer == null ? "" : contentBuffer.toString())
                + (forwardHistory == null ? "" : forwardHistory);
    }

    /**
     * Back without overlays or editing (BackButtonListener2): with home over a page, the page
     * comes back; otherwise the web view goes back, or else the page before it in the saved
     * history (backwardHistory, newest first) opens, the web view forgets the page left once it is
     * on, and the current one becomes the next forward page; with nothing behind, home is shown,
     * and back on home without a page arms the exit (autoReload) that the next back runs.
     */
    public void resetState() {
        String shown = webView.getUrl();
        boolean hasPage = shown != null && !shown.isEmpty() && !shown.equals("about:blank");
        if (homeLayout != null && homeLayout.getVisibility() == View.VISIBLE) {
            if (hasPage) {
                showWebView(true);
            } else {
                // At the root: the next back closes this page and leaves (HistoryBackRunnable).
                autoReload = true;
            }
        } else if (webView.canGoBack()) {
            webView.stopLoading();
            try {
                WebBackForwardList history = webView.copyBackForwardList();
                updateUrlBar(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            } catch (Exception ignored) {
            }
            webView.goBack();
        } else {
            String current = hasPage ? shown : currentPageUrl;
            String previous = "";
            StringBuilder rest = new StringBuilder();
            for (String line : (backwardHistory == null ? "" : backwardHistory).split("\n")) {
                String entry = line.trim();
                if (entry.isEmpty() || (previous.isEmpty() && entry.equals(current))) {
                    continue;
                }
                if (previous.isEmpty()) {
                    previous = entry;
                }
                rest.append(entry).append("\n");
            }
            if (previous.isEmpty()) {
                setupHomeLayout();
            } else {
                backwardHistory = rest.toString();
                if (current != null && !current.isEmpty()) {
                    forwardHistory = current + "\n" + (forwardHistory == null ? "" : forwardHistory);
                }
                updateUrlBar(previous);
                loadUrlWithCache(previous);
                clearHistoryWhenOn(current);
            }
        }
        updateNavButtons();
    }

    /**
     * Reload from the controls popup (DismissClickListener): the page loads again (from the cache
     * when offline), or the last page address when the web view shows none.
     */
    public static void retryLoad(MainActivity activity) {
        activity.retrying = true;
        String shown = activity.webView.getUrl();
        if (shown != null && !shown.isEmpty() && !shown.startsWith("about:") && !shown.startsWith("data:")) {
            if (activity.webSettings != null) {
                activity.webSettings.setCacheMode(activity.isNetworkAvailable()
                        ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            activity.progressBar.setProgress(0);
            activity.webView.reload();
        } else {
            String url = activity.currentPageUrl == null || activity.currentPageUrl.isEmpty()
                    ? activity.currentUrl2 : activity.currentPageUrl;
            activity.loadUrlWithCache(url);
        }
    }

    /**
     * Closes the popups that may stand over the screen (controls, confirm and Save-As popups),
     * first of what the back button closes.
     */
    public void closeOverlays() {
        PopupWindow[] popups = {controlsPopup, confirmPopup, saveAsPopup};
        for (PopupWindow popup : popups) {
            try {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Closes the second web view (reader or translation, shown by CustomWebViewClient at steps 7
     * and 8): it stops and hides, and the page is shown again.
     */
    public void resetWebViews() {
        hasUpdate = false;
        exitPending = false;
        currentStep = 0;
        if (webView2 != null) {
            webView2.stopLoading();
            webView2.setVisibility(View.GONE);
        }
        if (webView != null) {
            webView.requestFocus();
        }
    }

    /**
     * Full screen for the page (isFullscreen): the status bar and the address bar (animView) hide;
     * off brings them back.
     */
    public static void setFullscreen(MainActivity activity, boolean on) {
        activity.isFullscreen = on;
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (activity.animView != null) {
            activity.animView.setVisibility(on ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The main menu (MenuClickListener on btnmenu), a popup over the bottom bar (controlsPopup):
     * "Reload" (DismissClickListener) and "Find in page" (openFindBar), "My Note"
     * (RecentListResetTask), "Exit" (StartClickListener) and "Files" (ActionClickListener, the
     * gallery). A second tap closes it.
     */
    public void openmainContextMenu(View anchor) {
        if (controlsPopup != null && controlsPopup.isShowing()) {
            controlsPopup.dismiss();
            return;
        }
        View box = getLayoutInflater().inflate(R.layout.mainmenu, null);
        final PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        controlsPopup = popup;
        box.findViewById(R.id.layreload).setOnClickListener(new DismissClickListener(this));
        // Close this page: the only page is emptied (clearBrowsingData), else the page left loads.
        box.findViewById(R.id.layclosepage).setOnClickListener(new app.listeners.MainDialogConfirmClick(this));
        attachPageTools(box);
        box.findViewById(R.id.layfind).setOnClickListener(new app.listeners.PopupDismissClickListener4(this));
        // My Note: the recent path is reset on a worker, which then opens the notepad.
        box.findViewById(R.id.laynote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                new Thread(new RecentListResetTask(MainActivity.this, new Handler(getMainLooper()))).start();
            }
        });
        box.findViewById(R.id.layexit).setOnClickListener(new StartClickListener(this));
        box.findViewById(R.id.laygallery).setOnClickListener(new ActionClickListener(this));
        // Speed dial, bookmarks, history: LinkList opens once the page's history is saved.
        final StartTaskListener listOpener = new StartTaskListener(this);
        box.findViewById(R.id.laylists).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                listOpener.onClick(v);
            }
        });
        try {
            popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.END, 0,
                    anchor == null ? 0 : anchor.getHeight());
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------------------------------
    // Find in page
    // ---------------------------------------------------------------------------------------

    /**
     * Find in page (main menu): the find bar (overlayLayout2) opens empty under the address bar
     * with the keyboard; what is typed there is found (SearchTextWatcher) while clearPending holds.
     */
    public void openFindBar() {
        closeSearch(false);
        urlInput.setText("");
        clearPending = true;
        overlayLayout2.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        pageIcon.setVisibility(View.GONE);
        urlInput.requestFocus();
        showKeyboard(urlInput);
    }

    /**
     * Finds the text in the page (the matches are highlighted and counted by FindResultListener);
     * with next the next match of the current search is shown instead. An empty text clears the
     * matches and the count.
     */
    public void findInPage(String query, boolean next) {
        if (query == null || query.isEmpty()) {
            resetSearchState();
            return;
        }
        if (next) {
            webView.findNext(true);
        } else {
            webView.findAllAsync(query);
        }
    }

    /** Clears what finding left: the highlighted matches, the count (statusText) and the next button. */
    public void resetSearchState() {
        if (webView != null) {
            webView.clearMatches();
        }
        if (statusText != null) {
            statusText.setVisibility(View.GONE);
        }
        if (pageIcon != null) {
            pageIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Ends find in page (back, the menu button, the find bar's close, Enter in it): the find bar
     * closes with its matches and count, the keyboard goes away and the page is shown as before,
     * its address bar included.
     */
    public void showRecentPanel() {
        clearPending = false;
        resetSearchState();
        if (overlayLayout2 != null) {
            overlayLayout2.setVisibility(View.GONE);
        }
        if (urlInput != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
            urlInput.clearFocus();
        }
        if (animView != null && animView.getVisibility() != View.VISIBLE) {
            flashBar();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sizes and times
    // ---------------------------------------------------------------------------------------

    /**
     * A byte count as the lists and status lines show it: up to 1023 in bytes, then KB, MB, GB or
     * TB with two decimals (1024 based). For example 512 gives "512 B" and 1536 gives "1.50 KB". A
     * negative count is shown as "0 B".
     */
    public static String formatFileSize(long size) {
        if (size < 1024L) {
            return Math.max(size, 0L) + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024.0 && unit < units.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.2f %s", value, units[unit]);
    }

    /**
     * A play position or duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. For
     * example 30000 gives "00:30" and 3725000 gives "1:02:05". Negative values count as 0, which
     * gives the "00:00" the players show before a track is loaded.
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(millis, 0L) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // ---------------------------------------------------------------------------------------
    // Messages
    // ---------------------------------------------------------------------------------------

    /**
     * A short message at the bottom of the screen, above the navigation bar. An empty text means
     * that an action is done (copied, saved, removed ...), and a check mark is shown for it.
     */
    public static void showToast(Context context, String text) {
        if (context == null) {
            return;
        }
        int bottomOffset;
        try {
            bottomOffset = getBottomOffset(context);
        } catch (Exception e) {
            bottomOffset = 100;
        }
        showToast(context, 0, 0, text, bottomOffset);
    }

    /**
     * A message with a display time and a kind.
     * seconds: how long it should stay; up to the 2 s of a short toast it is a short one, beyond
     * that a long one (3.5 s).
     * kind: 0 done or plain information, 3 busy, 4 error, 5 warning (blocked, invalid input, file
     * error). Busy, error and warning texts get a leading mark; an empty text of any kind shows the
     * mark of its kind alone (a check mark for 0).
     * bottomOffset: distance in pixels from the bottom of the screen, as the callers compute it
     * (getBottomOffset, getTopOffset, or the "BottomPix" value handed to the gallery). Android 11
     * and later place text toasts themselves and ignore it.
     * Calls from a background thread are passed to the main thread.
     */
    public static void showToast(final Context context, final int seconds, final int kind, final String text, final int bottomOffset) {
        if (context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, seconds, kind, text, bottomOffset);
                }
            });
            return;
        }
        String mark;
        if (kind == 3) {
            mark = "\u231B";          // hourglass
        } else if (kind == 4) {
            mark = "\u2716";          // heavy multiplication x
        } else if (kind == 5) {
            mark = "\u26A0";          // warning sign
        } else {
            mark = "\u2713";          // check mark
        }
        String message;
        if (text == null || text.trim().isEmpty()) {
            message = mark;
        } else if (kind == 3 || kind == 4 || kind == 5) {
            message = mark + " " + text;
        } else {
            message = text;
        }
        try {
            Toast toast = Toast.makeText(context, message, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, Math.max(bottomOffset, 0));
            toast.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Offset for messages from the top system bar: the status bar height plus a 16dp margin, in
     * pixels. DownloadPr uses it as the offset of its messages (Android 10 aside).
     */
    public static int getTopOffset(Context context) {
        Resources resources = context.getResources();
        int barHeight = 0;
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            barHeight = resources.getDimensionPixelSize(id);
        }
        return barHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
    }

    /**
     * Offset for messages from the bottom of the screen: the navigation bar height plus a 16dp
     * margin, in pixels, so a message sits just above the bar.
     */
    public static int getBottomOffset(Context context) {
        Resources resources = context.getResources();
        int barHeight = 0;
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            barHeight = resources.getDimensionPixelSize(id);
        }
        return barHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
    }

    // ---------------------------------------------------------------------------------------
    // Hosts and site names
    // ---------------------------------------------------------------------------------------

    /**
     * Removes a leading "http://" or "https://" and then a leading "www.", "m." or "mobile." (any
     * case), so "https://www.example.org/a" gives "example.org/a" and "m.youtube.com" gives
     * "youtube.com". Site icons are stored under this stripped host (files/<host>.jpg). A typed
     * "https://www." gives "", and null gives "".
     */
    public static String stripHostPrefix(String text) {
        if (text == null) {
            return "";
        }
        String host = text.trim();
        String lower = host.toLowerCase(Locale.ROOT);
        if (lower.startsWith("https://")) {
            host = host.substring(8);
        } else if (lower.startsWith("http://")) {
            host = host.substring(7);
        }
        lower = host.toLowerCase(Locale.ROOT);
        if (lower.startsWith("www.")) {
            host = host.substring(4);
        } else if (lower.startsWith("mobile.")) {
            host = host.substring(7);
        } else if (lower.startsWith("m.")) {
            host = host.substring(2);
        }
        return host;
    }

    /**
     * The one-letter caption of a site: the first character of its host, upper-cased, after the
     * prefix is stripped. Takes a host or a whole URL: "https://www.example.org/x" and
     * "example.org" both give "E". Nothing left gives "".
     */
    public static String getSiteNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String name = url.trim();
        if (name.contains("://")) {
            String host = Uri.parse(name).getHost();
            if (host != null) {
                name = host;
            }
        }
        name = stripHostPrefix(name);
        if (name.isEmpty()) {
            return "";
        }
        return name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase(Locale.getDefault());
    }

    // ---------------------------------------------------------------------------------------
    // File types
    // ---------------------------------------------------------------------------------------

    /**
     * The type code of a file, from the end of its name (any case). The gallery keeps it as the
     * item's rank: 1 to 9 audio (played in the app, artwork from the file), 10 to 24 video with a
     * play icon except 18, the images (thumbnail without play icon), 25 pdf, 26 txt, 27 Word, 28
     * zip, 29 rar, 30 PowerPoint, 31 Excel, 50 MPEG transport stream (.ts), 0 anything else.
     * Folders get 100 from the callers.
     */
    public static int getFileTypeCode(String name) {
        if (name == null) {
            return 0;
        }
        String lower = name.trim().toLowerCase(Locale.ROOT);
        // Audio
        if (lower.endsWith(".mp3")) return 1;
        if (lower.endsWith(".m4a")) return 2;
        if (lower.endsWith(".aac")) return 3;
        if (lower.endsWith(".wav")) return 4;
        if (lower.endsWith(".ogg") || lower.endsWith(".oga")) return 5;
        if (lower.endsWith(".flac")) return 6;
        if (lower.endsWith(".amr")) return 7;
        if (lower.endsWith(".opus")) return 8;
        if (lower.endsWith(".wma")) return 9;
        // Video
        if (lower.endsWith(".mp4")) return 11;
        if (lower.endsWith(".mkv")) return 10;
        if (lower.endsWith(".webm")) return 12;
        if (lower.endsWith(".3gp")) return 13;
        if (lower.endsWith(".mov")) return 14;
        if (lower.endsWith(".avi")) return 15;
        if (lower.endsWith(".flv")) return 16;
        if (lower.endsWith(".mpeg") || lower.endsWith(".mpg")) return 17;
        // Images
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")
                || lower.endsWith(".webp") || lower.endsWith(".bmp") || lower.endsWith(".heic")) return 18;
        // More video
        if (lower.endsWith(".m4v")) return 19;
        if (lower.endsWith(".wmv")) return 20;
        if (lower.endsWith(".3g2")) return 21;
        if (lower.endsWith(".vob")) return 22;
        if (lower.endsWith(".m3u8")) return 23;
        if (lower.endsWith(".mts") || lower.endsWith(".m2ts")) return 24;
        // Documents and archives
        if (lower.endsWith(".pdf")) return 25;
        if (lower.endsWith(".txt")) return 26;
        if (lower.endsWith(".doc") || lower.endsWith(".docx")) return 27;
        if (lower.endsWith(".zip")) return 28;
        if (lower.endsWith(".rar")) return 29;
        if (lower.endsWith(".ppt") || lower.endsWith(".pptx")) return 30;
        if (lower.endsWith(".xls") || lower.endsWith(".xlsx")) return 31;
        if (lower.endsWith(".ts")) return 50;
        return 0;
    }

    /** Whether a name or path is an image (type code 18: jpg, jpeg, png, gif, webp, bmp, heic). */
    public static boolean isImageName(String name) {
        return getFileTypeCode(name) == 18;
    }

    /** Whether a name or path is a video: type codes 10 to 24 other than the images, and 50 (.ts). */
    public static boolean isVideoFile(String name) {
        int code = getFileTypeCode(name);
        return (code >= 10 && code < 25 && code != 18) || code == 50;
    }

    /** Whether a name or path is audio: type codes 1 to 9. */
    public static boolean isAudioFile(String name) {
        int code = getFileTypeCode(name);
        return code > 0 && code < 10;
    }

    /**
     * Whether a file name or a link is audio or video. A link ("…://…") is judged by its path;
     * streamed media often has no extension there, so a media extension anywhere in the link
     * after ".", "_", "/" or "=" also counts, as in "…/?mime_type=video_mp4".
     */
    public static boolean isMediaFile(String name) {
        if (name == null) {
            return false;
        }
        if (name.contains("://")) {
            String path = Uri.parse(name.trim()).getPath();
            if (path != null && (isAudioFile(path) || isVideoFile(path))) {
                return true;
            }
            Matcher matcher = Pattern.compile("[._/=](mp4|m4v|webm|mkv|3gp|mov|avi|flv|mpe?g|m3u8|ts|mp3|m4a|aac|wav|ogg|opus|flac)(?![a-z0-9])")
                    .matcher(name.toLowerCase(Locale.ROOT));
            return matcher.find();
        }
        return isAudioFile(name) || isVideoFile(name);
    }

    // ---------------------------------------------------------------------------------------
    // File names
    // ---------------------------------------------------------------------------------------

    /**
     * A name that can be used for a file or folder: characters no file system takes (\ / : * ? "
     * < > | and control characters) become spaces, runs of blanks one space, the ends are trimmed
     * and leading dots dropped (no hidden file, no "." or ".."). The part before the extension is
     * cut to 100 characters.
     * baseName true: the name has no extension (a title, a typed name; callers add an extension
     * themselves), so dots are removed as well, e.g. "Mr. Smith: live" gives "Mr Smith live".
     * baseName false: the last dot starts the extension and is kept, e.g. "a/b.mp4" gives "a b.mp4".
     * Null gives "".
     */
    public static String sanitizeFileName(String name, boolean baseName) {
        if (name == null) {
            return "";
        }
        String clean = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", " ");
        if (baseName) {
            clean = clean.replace('.', ' ');
        }
        clean = clean.replaceAll("\\s+", " ").trim();
        while (clean.startsWith(".")) {
            clean = clean.substring(1).trim();
        }
        String extension = "";
        if (!baseName) {
            int dot = clean.lastIndexOf('.');
            if (dot > 0) {
                extension = clean.substring(dot).trim();
                clean = clean.substring(0, dot).trim();
            }
        }
        if (clean.length() > 100) {
            clean = clean.substring(0, 100).trim();
        }
        if (clean.isEmpty()) {
            return "";
        }
        return clean + extension;
    }

    /**
     * A file name for a download link, ready to use: the last path segment (decoded), or for a
     * content: link the document's name, or for a data: link the MIME type's extension. The
     * extension (up to 5 characters after the last dot) is kept, or else taken from the link; the
     * rest is sanitized. Without a usable name the host is used ("example_org"), else "download".
     * For example "https://x.org/v/clip%201.mp4?s=1" gives "clip 1.mp4".
     */
    public static String buildFileName(String url, Context context) {
        String name = "";
        String extension = "";
        if (url == null) {
            url = "";
        }
        Uri uri = Uri.parse(url.trim());
        try {
            String scheme = uri.getScheme();
            if ("content".equalsIgnoreCase(scheme) && context != null) {
                DocumentFile document = DocumentFile.fromSingleUri(context, uri);
                if (document != null && document.getName() != null) {
                    name = document.getName();
                }
            } else if ("data".equalsIgnoreCase(scheme)) {
                // data:<mime>[;base64],<data>
                String head = url.trim().substring(5);
                int end = head.length();
                if (head.indexOf(';') >= 0) end = Math.min(end, head.indexOf(';'));
                if (head.indexOf(',') >= 0) end = Math.min(end, head.indexOf(','));
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(head.substring(0, end).toLowerCase(Locale.ROOT));
                if (ext != null && !ext.isEmpty()) {
                    extension = "." + ext;
                }
            } else if (!uri.isOpaque() && uri.getLastPathSegment() != null) {
                name = uri.getLastPathSegment();
            }
        } catch (Exception ignored) {
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && name.length() - dot <= 6) {
            extension = name.substring(dot).toLowerCase(Locale.ROOT);
            name = name.substring(0, dot);
        }
        if (extension.isEmpty()) {
            try {
                String ext = MimeTypeMap.getFileExtensionFromUrl(url);
                if (ext != null && !ext.isEmpty()) {
                    extension = "." + ext.toLowerCase(Locale.ROOT);
                }
            } catch (Exception ignored) {
            }
        }
        // Only letters and digits stay in the extension, so a bad one cannot break the path.
        extension = extension.replaceAll("[^.a-z0-9]", "");
        if (extension.equals(".")) {
            extension = "";
        }
        name = sanitizeFileName(name, true);
        if (name.isEmpty()) {
            String host = uri.isOpaque() ? null : uri.getHost();
            if (host != null) {
                name = sanitizeFileName(stripHostPrefix(host).replace('.', '_'), true);
            }
        }
        if (name.isEmpty()) {
            name = "download";
        }
        return name + extension;
    }

    /**
     * The name under which a detected media link is offered: buildFileName, and when that name has
     * no known type (streams rarely have an extension) the extension is replaced by ".mp4". For
     * example "https://cdn.x/v/abc?mime=1" gives "abc.mp4" and ".../play.php" gives "play.mp4".
     */
    public static String fileNameFromUrl(String url, Context context) {
        String name = buildFileName(url, context);
        if (getFileTypeCode(name) == 0) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                name = name.substring(0, dot);
            }
            name = name + ".mp4";
        }
        return name;
    }

    /**
     * A title made from a page URL when the page reported none: the file name buildFileName makes
     * for it without the extension, e.g. "https://x.org/news/big-day.html" gives "big-day", and a
     * bare host gives "x_org".
     */
    public static String titleFromUrl(String url, Context context) {
        String name = buildFileName(url, context);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file name in a Content-Disposition header: the RFC 5987 form filename*=charset''value
     * (percent-decoded) first, otherwise filename="value" or filename=value. Only the last path
     * component is returned. No name gives "".
     */
    public static String extractFilename(String contentDisposition) {
        if (contentDisposition == null) {
            return "";
        }
        String name = "";
        Matcher extended = Pattern.compile("filename\\*\\s*=\\s*([^';]*)'[^']*'([^;]+)", Pattern.CASE_INSENSITIVE)
                .matcher(contentDisposition);
        if (extended.find()) {
            String charset = extended.group(1).trim();
            if (charset.isEmpty()) {
                charset = "UTF-8";
            }
            try {
                name = URLDecoder.decode(extended.group(2).trim().replace("+", "%2B"), charset);
            } catch (Exception e) {
                name = extended.group(2).trim();
            }
        }
        if (name.isEmpty()) {
            Matcher plain = Pattern.compile("filename\\s*=\\s*(\"([^\"]*)\"|([^;]+))", Pattern.CASE_INSENSITIVE)
                    .matcher(contentDisposition);
            if (plain.find()) {
                name = plain.group(2) != null ? plain.group(2) : plain.group(3);
            }
        }
        name = name.trim();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return name;
    }

    // ---------------------------------------------------------------------------------------
    // Files
    // ---------------------------------------------------------------------------------------

    /**
     * Deletes everything inside a folder, its sub-folders included, and with deleteSelf the folder
     * (or the single file) itself. A linked folder inside is removed as a link; what it points to is
     * left alone. Returns whether everything was deleted.
     */
    public static boolean deleteRecursive(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return true;
        }
        boolean deleted = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                String parentPath;
                try {
                    parentPath = file.getCanonicalPath();
                } catch (Exception e) {
                    parentPath = file.getAbsolutePath();
                }
                for (File child : children) {
                    boolean inside;
                    try {
                        inside = child.getCanonicalPath().equals(new File(parentPath, child.getName()).getPath());
                    } catch (Exception e) {
                        inside = false;
                    }
                    if (child.isDirectory() && inside) {
                        deleted &= deleteRecursive(child, true);
                    } else {
                        deleted &= child.delete();
                    }
                }
            }
        }
        if (deleteSelf) {
            deleted &= file.delete();
        }
        return deleted;
    }

    /** Whether the folder at the path exists and the app may write in it directly (without a granted document tree). */
    public static boolean isDirectoryWritable(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String readFileAsString(String path) {
        if (path == null) {
            return null;
        }
        FileInputStream reader = null;
        try {
            reader = new FileInputStream(new File(path));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[65536];
            int read;
            while ((read = reader.read(buf)) != -1) {
                bos.write(buf, 0, read);
            }
            return bos.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Writes the text as UTF-8 to the file, replacing what it held. Returns whether it was written. */
    public boolean writeFile(String path, String content) {
        if (path == null || content == null) {
            return false;
        }
        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(new File(path), false);
            writer.write(content.getBytes("UTF-8"));
            writer.flush();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A file path for a picked document (ACTION_OPEN_DOCUMENT). A file: link gives its path; a
     * document on the device's storage or a "raw:" download gives the path of that file when it
     * can be read there; any other content is copied into the cache folder and that copy's path is
     * returned. Null when nothing can be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                String authority = uri.getAuthority();
                File file = null;
                if ("com.android.externalstorage.documents".equals(authority)) {
                    // "primary:Download/x.txt" or "<volume id>:x.txt"
                    int colon = documentId.indexOf(':');
                    String volume = colon >= 0 ? documentId.substring(0, colon) : documentId;
                    String relative = colon >= 0 ? documentId.substring(colon + 1) : "";
                    String root = "primary".equalsIgnoreCase(volume)
                            ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + volume;
                    file = new File(root, relative);
                } else if ("com.android.providers.downloads.documents".equals(authority) && documentId.startsWith("raw:")) {
                    file = new File(documentId.substring(4));
                }
                if (file != null && file.isFile() && file.canRead()) {
                    return file.getPath();
                }
            }
        } catch (Exception ignored) {
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            String name = null;
            DocumentFile document = DocumentFile.fromSingleUri(context, uri);
            if (document != null) {
                name = document.getName();
            }
            name = sanitizeFileName(name, false);
            if (name.isEmpty()) {
                name = "document";
            }
            File copy = new File(context.getCacheDir(), "picked_" + name);
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copy);
            byte[] buf = new byte[65536];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            out.flush();
            return copy.getPath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // URLs, text and cookies
    // ---------------------------------------------------------------------------------------

    /**
     * A URL in the form the WebView reports it, so the two can be compared: trimmed, spaces as
     * %20, scheme and host in lower case, and a "/" after a bare host ("HTTPS://Example.org?q=1"
     * gives "https://example.org/?q=1"). Null gives "".
     */
    public static String cleanUrl(String url) {
        if (url == null) {
            return "";
        }
        String cleaned = url.trim().replace(" ", "%20");
        int schemeEnd = cleaned.indexOf("://");
        if (schemeEnd <= 0) {
            return cleaned;
        }
        int authorityStart = schemeEnd + 3;
        int authorityEnd = cleaned.length();
        for (int i = authorityStart; i < cleaned.length(); i++) {
            char c = cleaned.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                authorityEnd = i;
                break;
            }
        }
        String head = cleaned.substring(0, authorityEnd).toLowerCase(Locale.ROOT);
        String rest = cleaned.substring(authorityEnd);
        if (!rest.startsWith("/")) {
            rest = "/" + rest;
        }
        return head + rest;
    }

    /**
     * A media link cut out of a page's HTML or JSON, made usable: JSON escapes ("\/", "\\u0026")
     * and HTML entities (&amp; and the like) are undone, then it is normalised as cleanUrl(url).
     * The context is not needed for the text itself. Null gives "".
     */
    public static String cleanUrl(Context context, String url) {
        if (url == null) {
            return "";
        }
        String cleaned = url.trim().replace("\\/", "/");
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(cleaned);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(buffer);
        cleaned = buffer.toString()
                .replace("&amp;", "&")
                .replace("&#38;", "&")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&lt;", "<")
                .replace("&gt;", ">");
        return cleanUrl(cleaned);
    }

    /**
     * Pasted or stored multi-line text tidied up: line breaks as "\n", every line trimmed, blank
     * lines dropped, and each remaining line ended by "\n" (the one-entry-per-line form the lists
     * use). The context is not needed for the text itself. Null gives "".
     */
    public static String cleanText(Context context, String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String line : text.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                builder.append(trimmed).append("\n");
            }
        }
        return builder.toString();
    }

    /** The cookies the browser holds for the URL, as a Cookie header value; "" when there are none. */
    public static String getCookie(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        }
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            return cookie != null ? cookie : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only the web id cookies (names starting with "tt_webid") the browser holds for the URL, as a
     * Cookie header value. A TikTok media link is served from another host than the page that set
     * them, so for such a link the cookies of https://www.tiktok.com/ are read when the link itself
     * has none. "" when there is none.
     */
    public static String getWebIdCookie(String url) {
        StringBuilder builder = new StringBuilder();
        String[] sources = {url, url != null && url.contains("tiktok") ? "https://www.tiktok.com/" : null};
        for (String source : sources) {
            if (source == null || builder.length() > 0) {
                continue;
            }
            for (String part : getCookie(source).split(";")) {
                String pair = part.trim();
                if (pair.startsWith("tt_webid")) {
                    if (builder.length() > 0) {
                        builder.append("; ");
                    }
                    builder.append(pair);
                }
            }
        }
        return builder.toString();
    }

    // ---------------------------------------------------------------------------------------
    // Instance helpers
    // ---------------------------------------------------------------------------------------

    /**
     * Whether the app may write to shared storage. Without the permission it is requested
     * (request code 200, as in the other screens) and false is returned; the user repeats the
     * action after granting it. From Android 13 the permission no longer exists for apps and is
     * never granted, so true is returned there.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            return false;
        }
        return true;
    }

    /** Whether a network connection is up (needs ACCESS_NETWORK_STATE). */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the soft keyboard for the field (the caller has given it the focus). */
    public void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception ignored) {
        }
    }

    /** Puts the text (a link) on the clipboard and confirms it with a "done" message. */
    public void copyToClipboard(String text) {
        if (text == null) {
            return;
        }
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("", text));
                showToast(this, 0, 0, "", popupYOffset2);
            }
        } catch (Exception ignored) {
        }
    }

    /** Offers the text (a link) to other apps through the share chooser. */
    public void shareText(String text) {
        if (text == null) {
            return;
        }
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Tells whether a request must be answered with the blocked response instead of being loaded:
     * an entry of adHosts blocks it (blockingEntry), or a ticked blocker box (isBlockedKind).
     */
    public static boolean shouldBlockRequest(MainActivity activity, String url) {
        return activity != null && (!blockingEntry(activity.adHosts, activity.exactMatch, url).isEmpty()
                || isBlockedKind(url));
    }

    /**
     * Whether a ticked blocker box of the settings blocks the web address (blockedKinds, for the
     * browser and Pages): its host ends with the kind, or for animated ads its path ends in .gif.
     */
    public static boolean isBlockedKind(String url) {
        if (url == null || !url.startsWith("http")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = ("." + uri.getHost()).toLowerCase(Locale.ROOT);
        String path = String.valueOf(uri.getPath()).toLowerCase(Locale.ROOT);
        for (String kind : blockedKinds) {
            if (kind.equals(".gif") ? path.endsWith(kind) : host.endsWith(kind)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The entry of the block list hosts that blocks url ("" for none; for the browser and Pages):
     * only web addresses are checked, each non-empty entry ignoring case; with exactMatch it must
     * be the host or the whole URL, otherwise the URL only has to contain it.
     */
    public static String blockingEntry(ArrayList<String> hosts, boolean exactMatch, String url) {
        if (hosts == null || url == null || !url.startsWith("http")) {
            return "";
        }
        // WebView asks from its own threads while the UI thread may edit the list, so a copy is
        // walked; a list that changes during the copy lets the request through.
        Object[] entries;
        try {
            entries = hosts.toArray();
        } catch (Exception e) {
            return "";
        }
        String lowerUrl = url.toLowerCase(Locale.ROOT);
        String host = "";
        try {
            String parsedHost = Uri.parse(url).getHost();
            if (parsedHost != null) {
                host = parsedHost.toLowerCase(Locale.ROOT);
            }
        } catch (Exception ignored) {
        }
        for (Object value : entries) {
            if (!(value instanceof String)) continue;
            String entry = ((String) value).trim().toLowerCase(Locale.ROOT);
            if (entry.isEmpty()) continue;
            if (exactMatch ? entry.equals(host) || entry.equals(lowerUrl) : lowerUrl.contains(entry)) {
                return (String) value;
            }
        }
        return "";
    }

    /**
     * Gallery size sort "SizeDe" (SortAndRefreshTask2, ScanFilesRunnable, GallaryA): largest file
     * first. Equal sizes keep their order, the sort being stable.
     */
    public static class BySizeDescComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            return Long.compare(second.length, first.length);
        }
    }

    /**
     * Gallery size sort "SizeAs" (SortAndRefreshTask, ScanFilesRunnable, GallaryA): smallest file
     * first.
     */
    public static class BySizeComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            return Long.compare(first.length, second.length);
        }
    }

    /**
     * Gallery date sort "DateAs" (GallerySortTask3, ScanFilesRunnable, GallaryA): oldest
     * modification time first.
     */
    public static class ByDateComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            return Long.compare(first.updated, second.updated);
        }
    }

    /**
     * Gallery date sort "DateDe", the default order (GallerySortTask2, ScanFilesRunnable,
     * GallaryA): newest modification time first.
     */
    public static class ByDateDescComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            return Long.compare(second.updated, first.updated);
        }
    }

    /**
     * Gallery name sort "NameAs" (GallerySortTask22, ScanFilesRunnable, GallaryA): file name A to
     * Z ignoring case; names equal but for case are put in a fixed order by their exact text. A
     * missing name counts as empty.
     */
    public static class ByNameComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            String a = first.label == null ? "" : first.label;
            String b = second.label == null ? "" : second.label;
            int byName = a.compareToIgnoreCase(b);
            return byName != 0 ? byName : a.compareTo(b);
        }
    }

    /**
     * Gallery name sort "NameDe" (SortGalleryTask, ScanFilesRunnable, GallaryA): the exact reverse
     * of ByNameComparator, Z to A.
     */
    public static class ByNameDescComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            return new ByNameComparator().compare(second, first);
        }
    }

    /**
     * Gallery type sort "TypeAs" (SortGallerySortTask, ScanFilesRunnable, GallaryA): by the type
     * code in rank (getFileTypeCode) from low to high, then by the lowercased extension, then by
     * name A to Z.
     */
    public static class ByTypeComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            int byType = Integer.compare(first.rank, second.rank);
            if (byType != 0) return byType;
            String a = first.label == null ? "" : first.label;
            String b = second.label == null ? "" : second.label;
            int byExtension = MediaTypeComparator.extensionOf(a).toLowerCase(Locale.ROOT)
                    .compareTo(MediaTypeComparator.extensionOf(b).toLowerCase(Locale.ROOT));
            if (byExtension != 0) return byExtension;
            int byName = a.compareToIgnoreCase(b);
            return byName != 0 ? byName : a.compareTo(b);
        }
    }

    /**
     * Gallery type sort "TypeDe" (GallerySortTask, ScanFilesRunnable, GallaryA): the exact reverse
     * of ByTypeComparator, highest type code first.
     */
    public static class ByTypeDescComparator implements Comparator<DownloadItem> {
        @Override
        public int compare(DownloadItem first, DownloadItem second) {
            return new ByTypeComparator().compare(second, first);
        }
    }

    /**
     * Paths A to Z ignoring case (GallaryA's join puts the selected files in this order before
     * grouping them by type).
     */
    public static class CaseInsensitiveComparator implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            String a = first == null ? "" : first;
            String b = second == null ? "" : second;
            return a.compareToIgnoreCase(b);
        }
    }

    /**
     * Paths by their extension, the text from the last dot on exactly as GallaryA's join cuts it
     * (case kept, so every group it writes to one file is adjacent); a path without a dot has an
     * empty extension and comes first. Equal extensions keep their order, the sort being stable.
     */
    public static class MediaTypeComparator implements Comparator<String> {
        @Override
        public int compare(String first, String second) {
            return extensionOf(first).compareTo(extensionOf(second));
        }

        /** The text from the last dot to the end, or "" for null or a name without a dot. */
        public static String extensionOf(String path) {
            if (path == null) return "";
            int dot = path.lastIndexOf(".");
            return dot < 0 ? "" : path.substring(dot);
        }
    }

    /**
     * Recent-sites list (MainActivity$BuildHostListTask): by site name, the domain in link, A to Z
     * ignoring case. Entries of one site compare equal, so the stable sort keeps them in the order
     * they were added: the host page first, then its pages newest first.
     */
    public static class NameComparator implements Comparator<LinkItem> {
        @Override
        public int compare(LinkItem first, LinkItem second) {
            String a = first.link == null ? "" : first.link;
            String b = second.link == null ? "" : second.link;
            return a.compareToIgnoreCase(b);
        }
    }

    /**
     * Default handler for uncaught exceptions, set by the other screens: it starts MainActivity
     * afresh in a new task and ends the crashed process.
     */
    public static class CrashRestarter implements Thread.UncaughtExceptionHandler {
        public final Activity activity;

        public CrashRestarter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e("CrashRestarter", "Uncaught exception in " + thread.getName(), throwable);
            try {
                Intent intent = new Intent(activity, MainActivity.class);
                // A new task that replaces the old one, so the screen that crashed is not shown
                // again.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } catch (Exception ignored) {
            }
            try {
                activity.finish();
            } catch (Exception ignored) {
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Chrome client of the main web view: shows the load progress in progressBar, with the stop
     * button in place of the home button while a load runs (unless it was stopped, backPending),
     * keeps the page title, and once a page is complete records it (PageHistoryTask).
     */
    public class ChromeClient extends WebChromeClient {
        public final MainActivity activity;
        /** The bar given at construction; null uses the activity's progressBar. */
        public final ProgressBar bar;
        /** Set once the current load is recorded, cleared when a new load reports progress. */
        public boolean recorded;
        public String recordedUrl = "";

        public ChromeClient(ProgressBar bar) {
            this.activity = MainActivity.this;
            this.bar = bar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ProgressBar progress = bar != null ? bar : activity.progressBar;
            if (newProgress < 100) {
                recorded = false;
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(newProgress);
                }
                if (!activity.backPending && activity.playButton != null && activity.homeButton != null) {
                    activity.playButton.setVisibility(View.VISIBLE);
                    activity.homeButton.setVisibility(View.GONE);
                }
                return;
            }
            if (progress != null) {
                progress.setProgress(100);
                progress.setVisibility(View.INVISIBLE);
            }
            if (activity.playButton != null && activity.homeButton != null) {
                activity.playButton.setVisibility(View.GONE);
                activity.homeButton.setVisibility(View.VISIBLE);
            }
            recordPage(view);
        }

        /** A tile just added for this page takes its icon (saveSiteIcon). */
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            activity.saveSiteIcon(view.getUrl(), icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty title is not kept, so PageHistoryTask falls back to the URL.
            if (title != null && !title.trim().isEmpty()) {
                activity.pageTitle = title;
            }
        }

        /**
         * Starts PageHistoryTask once per load of a web page. The task clears the clearing flag
         * when done; while the flag is set (history being cleared or recorded) nothing starts.
         */
        public void recordPage(WebView view) {
            String url = view.getUrl();
            if (url == null || !(url.startsWith("http") || url.startsWith("file://"))) {
                return;
            }
            if (recorded && url.equals(recordedUrl)) {
                return;
            }
            if (activity.clearing) {
                return;
            }
            recorded = true;
            recordedUrl = url;
            activity.currentPageUrl = url;
            activity.clearing = true;
            final Handler handler = new Handler(activity.getMainLooper());
            try {
                WebBackForwardList history = view.copyBackForwardList();
                final PageHistoryTask task = new PageHistoryTask(this, history.getCurrentIndex(),
                        history, history.getSize(), handler);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } catch (Exception e) {
                            // The task posts the flag reset only when it ends normally.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    activity.clearing = false;
                                }
                            });
                        }
                    }
                }).start();
            } catch (Exception e) {
                activity.clearing = false;
            }
        }
    }

    /**
     * Web view client of the main web view: keeps the URL bar and currentPageUrl on the loading
     * page, hands links of other schemes to apps, and answers blocked requests with the blocked
     * response.
     */
    public class BrowserWebViewClient extends WebViewClient {
        /** The URL bar given at construction; null uses the activity's urlField. */
        public final EditText urlBar;

        public BrowserWebViewClient(EditText urlBar) {
            this.urlBar = urlBar;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (url == null || url.startsWith("about:") || url.startsWith("javascript:")) {
                return;
            }
            MainActivity.this.currentPageUrl = url;
            // A new load: its progress shows the stop button again.
            MainActivity.this.backPending = false;
            // The new page has no title yet; onReceivedTitle sets it.
            MainActivity.this.pageTitle = null;
            showUrl(url);
            checkHostAllowed(MainActivity.this, url);
            // The media of the last page are no longer offered.
            clearDetectedMedia();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url == null || url.startsWith("about:") || url.startsWith("javascript:")) {
                return;
            }
            // After redirects the page may end on another URL than it started with.
            MainActivity.this.currentPageUrl = url;
            // A page is shown: the note tools may take its text.
            MainActivity.this.canGoBack = true;
            showUrl(url);
            // A Snapchat page names its video only in its HTML: ResolveMediaUrlTask fetches it.
            if (url.contains("snapchat.com/") && !url.endsWith("snapchat.com/") && !MainActivity.this.isFetching2) {
                MainActivity.this.isFetching2 = true;
                new Thread(new ResolveMediaUrlTask(MainActivity.this, url, new StringBuilder(),
                        new Handler(getMainLooper()))).start();
            }
        }

        /** Every resource the page loads: audio and video links are offered for download. */
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            addDetectedMedia(url);
        }

        /** Puts the URL in the bar, unless the user is typing there. */
        public void showUrl(String url) {
            EditText field = urlBar != null ? urlBar : MainActivity.this.urlField;
            if (field != null && !field.isFocused()) {
                field.setText(url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = null;
            try {
                url = request.getUrl().toString();
            } catch (Exception ignored) {
            }
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }

        /**
         * Returns false, so the web view loads the link, for web, file, data, about and
         * javascript URLs. Any other scheme is offered to an app; an intent: link with a browser
         * fallback URL loads that URL in this web view instead.
         */
        public boolean handleUrl(WebView view, String url) {
            if (url == null) return true;
            if (URLUtil.isNetworkUrl(url) || url.startsWith("file:") || url.startsWith("data:")
                    || url.startsWith("about:") || url.startsWith("javascript:")) {
                return false;
            }
            try {
                if (url.startsWith("intent:")) {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Only apps that accept browser links can be reached.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                    } else {
                        MainActivity.this.startActivity(intent);
                    }
                } else {
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception ignored) {
                // No app takes the link: it is dropped.
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = null;
            try {
                url = request.getUrl().toString();
            } catch (Exception ignored) {
            }
            if (url != null && MainActivity.shouldBlockRequest(MainActivity.this, url)) {
                // The same static stream is handed out for every blocked request.
                return new WebResourceResponse("text/html", "utf-8", MainActivity.cachedStream);
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (MainActivity.shouldBlockRequest(MainActivity.this, url)) {
                return MainActivity.blockedPageResponse;
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Chrome client of the second web view (webView2, the helper pages): shows its load progress
     * in progressBar2, but only while no download is running, which uses the same bar.
     */
    public class SecondaryChromeClient extends WebChromeClient {
        /** The bar given at construction; null uses the activity's progressBar2. */
        public final ProgressBar bar;

        public SecondaryChromeClient(ProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            ProgressBar progress = bar != null ? bar : MainActivity.this.progressBar2;
            if (progress == null || MainActivity.this.isRunning) {
                return;
            }
            // A finished load empties the bar again.
            progress.setProgress(newProgress < 100 ? newProgress : 0);
        }
    }

    /**
     * Shows the address bar (animView) again after collapseView folded it away while scrolling
     * (ScrollChangeListener), growing it back to its full height in 250 ms. fadeDone is cleared,
     * so the next fast downward scroll can fold it again. While a collapse is still running
     * (animating2, cleared by FlagResetRunnable 255 ms after it started) the bar is shown once
     * that collapse has ended.
     */
    public void flashBar() {
        final RelativeLayout bar = animView;
        if (bar == null) {
            fadeDone = false;
            return;
        }
        if (animating2) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!animating2) {
                        flashBar();
                    }
                }
            }, 260L);
            return;
        }
        fadeDone = false;
        Animation running = bar.getAnimation();
        boolean moving = running != null && running.hasStarted() && !running.hasEnded();
        if (bar.getVisibility() == View.VISIBLE && !moving) {
            // Already shown at its own height.
            return;
        }
        bar.clearAnimation();
        final ViewGroup.LayoutParams params = bar.getLayoutParams();
        if (params == null) {
            bar.setVisibility(View.VISIBLE);
            return;
        }
        // The full height is what the bar's content needs at the width it is given.
        int width = bar.getWidth();
        if (bar.getParent() instanceof View && ((View) bar.getParent()).getWidth() > 0) {
            width = ((View) bar.getParent()).getWidth();
        }
        bar.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = bar.getMeasuredHeight();
        final int startHeight = bar.getVisibility() == View.VISIBLE ? bar.getHeight() : 0;
        if (targetHeight <= 0 || startHeight >= targetHeight) {
            // Already at full height (or nothing to measure): just make sure it is shown.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bar.setVisibility(View.VISIBLE);
            bar.requestLayout();
            return;
        }
        params.height = startHeight;
        bar.setVisibility(View.VISIBLE);
        Animation expand = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime >= 1f) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    params.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
                }
                bar.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        expand.setDuration(250L);
        bar.startAnimation(expand);
    }

    /**
     * Folds the view up to no height in the given time and then hides it (GONE), giving the page
     * the room (ScrollChangeListener, on a fast downward scroll). The view gets its own layout
     * height back once hidden, so flashBar can show it at full size again.
     */
    public static void collapseView(final RelativeLayout view, int duration) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int initialHeight = view.getMeasuredHeight();
        if (params == null || initialHeight <= 0) {
            view.setVisibility(View.GONE);
            return;
        }
        // A collapse that starts while flashBar is still growing the bar must not keep the
        // in-between height as the bar's own height.
        Animation running = view.getAnimation();
        final int layoutHeight = (running != null && running.hasStarted() && !running.hasEnded())
                ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
        view.clearAnimation();
        Animation collapse = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime >= 1f) {
                    view.setVisibility(View.GONE);
                    params.height = layoutHeight;
                } else {
                    params.height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        collapse.setDuration(Math.max(duration, 0));
        view.startAnimation(collapse);
    }

    /**
     * Puts the page URL back into the empty URL bar (MainTouchListener, on a touch of the page).
     * isPaused is held while the text is set, so UrlTextWatcher does not take it for typing.
     */
    public void updateUrlBar(String url) {
        if (url == null || urlField == null) {
            return;
        }
        boolean wasPaused = isPaused;
        isPaused = true;
        try {
            urlField.setText(url);
            // The start of the address (scheme and host) stays in sight.
            urlField.setSelection(0);
        } catch (Exception ignored) {
        } finally {
            isPaused = wasPaused;
        }
    }

    /**
     * Pull to refresh (MainTouchListener: a drag of more than 500 pixels down at the top of the
     * page, after it stopped the load): loads the page again, from the cache when offline, and
     * shows the address bar.
     */
    public static void pullToRefresh(MainActivity activity) {
        if (activity == null || activity.webView == null) {
            return;
        }
        String shown = activity.webView.getUrl();
        String url = shown;
        if (url == null || url.isEmpty() || url.startsWith("about:")) {
            url = activity.currentPageUrl;
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            if (activity.webSettings != null) {
                activity.webSettings.setCacheMode(activity.isNetworkAvailable()
                        ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        } catch (Exception ignored) {
        }
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(0);
        }
        activity.flashBar();
        if (url.equals(shown)) {
            activity.webView.reload();
        } else {
            activity.webView.loadUrl(url);
        }
    }

    /**
     * A tap on a speed-dial tile (ResultGridAdapter). Normally it opens the tile's site (its URL
     * is the item's fileName); the blank last tile, the "+", opens the URL bar for typing. In
     * selection mode (hasTiktok, set by the tile menu's "select") a tap from the seventh tile on
     * checks or unchecks the tile, and the last tile, which then shows the delete icon, deletes
     * the checked tiles.
     */
    public void onPageSelected(int position) {
        if (pageItems == null || position < 0 || position >= pageItems.size()) {
            return;
        }
        DownloadItem2 item = pageItems.get(position);
        String url = item.fileName == null ? "" : item.fileName.trim();
        String title = item.title == null ? "" : item.title;
        boolean lastTile = position == pageItems.size() - 1;
        if (hasTiktok) {
            if (lastTile && url.isEmpty() && title.isEmpty()) {
                trimHistory(pageItems.size());
            } else if (position >= 6) {
                item.selected = !(item.selected != null && item.selected);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            return;
        }
        if (url.isEmpty()) {
            // The "+" tile (and any blank one): the user types the address of the site.
            if (animView != null && animView.getVisibility() != View.VISIBLE) {
                flashBar();
            }
            if (urlField != null) {
                urlField.requestFocus();
                urlField.selectAll();
                showKeyboard(urlField);
            }
            return;
        }
        updateUrlBar(url);
        openLoadedUrl(url);
    }

    /**
     * Opens the URL as a new page ("open in new page" of the tile, recent-site and link menus)
     * and shows it here: the page shown now keeps its slot (PageUrl/PageTitle in the page list,
     * its history in BkPage), the new page gets the next slot with no history and becomes the
     * current one. An empty URL opens a blank page on the home screen.
     */
    public void openNewPage(String url) {
        final String target = url == null ? "" : url.trim();
        try {
            int oldSlot = currentPage - 1;
            String oldUrl = currentPageUrl;
            try {
                String shown = webView != null ? webView.getUrl() : null;
                if (shown != null && (shown.startsWith("http") || shown.startsWith("file://"))) {
                    oldUrl = shown;
                }
            } catch (Exception ignored) {
            }
            if (oldSlot >= 0) {
                prefsEditor.putString("PageUrl" + oldSlot, oldUrl == null ? "" : oldUrl);
                prefsEditor.putString("PageTitle" + oldSlot, pageTitle == null ? "" : pageTitle);
                SharedPreferences.Editor oldPage = getSharedPreferences("BkPage" + oldSlot, 0).edit();
                oldPage.putString("BackwardHistory", (backwardBuffer == null ? "" : backwardBuffer.toString())
                        + (backwardHistory == null ? "" : backwardHistory));
                oldPage.putString("ForwardHistory", (contentBuffer == null ? "" : contentBuffer.toString())
                        + (forwardHistory == null ? "" : forwardHistory));
                oldPage.apply();
            }
            int newSlot = totalPages;
            getSharedPreferences("BkPage" + newSlot, 0).edit().clear().apply();
            prefsEditor.putString("PageUrl" + newSlot, target);
            prefsEditor.putString("PageTitle" + newSlot, target);
            totalPages += 1;
            currentPage = totalPages;
            prefsEditor.putInt("totalpage", totalPages);
            prefsEditor.putInt("currpageNo", currentPage);
            prefsEditor.apply();
        } catch (Exception ignored) {
        }
        // The new page starts with empty history, like a page switched to in BackPageTask.
        backwardHistory = "";
        forwardHistory = "";
        backwardBuffer = new StringBuilder();
        contentBuffer = new StringBuilder();
        backwardBuffer2 = new StringBuilder();
        backStackBuilder = new StringBuilder();
        canGoBack = false;
        pageTitle = "";
        currentPageUrl = target;
        currentUrl2 = currentUrl4 = target;
        // A new page is a mobile page (its BkPage has no Enabledesktop).
        if (desktopMode && webSettings != null) {
            desktopMode = false;
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUserAgentString(mobileUserAgent);
        }
        if (pageCounter != null) {
            pageCounter.setText(currentPage + "/" + totalPages);
        }
        updateNavButtons();
        if (target.isEmpty()) {
            updateUrlBar("");
            setupHomeLayout();
            return;
        }
        final String previousUrl = webView != null ? webView.getUrl() : null;
        updateUrlBar(target);
        openLoadedUrl(target);
        clearHistoryWhenOn(previousUrl);
    }

    /**
     * Once the page that opens now is on (openNewPage, BackPageTask: another address than
     * previousUrl, loaded), the web view forgets the pages of the old one.
     */
    public void clearHistoryWhenOn(final String previousUrl) {
        final Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            int tries = 0;

            @Override
            public void run() {
                tries++;
                try {
                    String shown = webView.getUrl();
                    boolean arrived = shown != null && webView.getProgress() == 100
                            && (!shown.equals(previousUrl) || tries > 3);
                    if (arrived || tries >= 40) {
                        webView.clearHistory();
                        updateNavButtons();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                handler.postDelayed(this, 250L);
            }
        }, 250L);
    }

    /**
     * Opens the URL as a new page in the background ("open in background" of the tile menu and
     * the link popup): it is added as the last page of the page list (PageUrl/PageTitle, an empty
     * BkPage) while the page shown now stays; the page counter shows the new count.
     */
    public void savePageEntry(String url) {
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        String target = url.trim();
        int slot = totalPages;
        try {
            getSharedPreferences("BkPage" + slot, 0).edit().clear().apply();
            prefsEditor.putString("PageUrl" + slot, target);
            prefsEditor.putString("PageTitle" + slot, target);
            totalPages = slot + 1;
            if (currentPage < 1) {
                currentPage = 1;
            }
            prefsEditor.putInt("totalpage", totalPages);
            prefsEditor.putInt("currpageNo", currentPage);
            prefsEditor.apply();
        } catch (Exception e) {
            return;
        }
        if (pageCounter != null) {
            pageCounter.setText((totalPages == 1 ? "" : currentPage + "/") + totalPages);
        }
        MainActivity.showToast(this, getString(R.string.pageinbackground, totalPages));
    }

    /**
     * Deletes the checked speed-dial tiles (tile menu "delete", which checks that tile, or the
     * delete tile in selection mode). size is the tile count taken before: tiles from the seventh
     * up to the one before the last, the "+" tile, are looked at; the six built-in ones are never
     * removed. A site icon no other tile uses is deleted, URLHOMESHORTCUT is written again (the
     * other pages are told to reload it) and selection mode ends.
     */
    public void trimHistory(int size) {
        if (pageItems == null) {
            return;
        }
        int end = Math.min(size, pageItems.size());
        final ArrayList<String> iconPaths = new ArrayList<>();
        boolean removed = false;
        for (int i = end - 2; i >= 6; i--) {
            try {
                DownloadItem2 item = pageItems.get(i);
                if (item.selected != null && item.selected) {
                    pageItems.remove(i);
                    removed = true;
                    if (item.filePath != null && !item.filePath.isEmpty()) {
                        iconPaths.add(item.filePath);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Leave selection mode.
        hasTiktok = false;
        autoStart = false;
        for (DownloadItem2 item : pageItems) {
            item.selected = false;
        }
        try {
            if (selectionBar != null) selectionBar.setVisibility(View.GONE);
            if (clearAllButton != null) clearAllButton.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
        if (!removed) {
            if (adapter != null) adapter.notifyDataSetChanged();
            return;
        }
        // The list of speed-dial URLs (one a line) follows the tiles left.
        homeUrlBuffer.setLength(0);
        for (DownloadItem2 item : pageItems) {
            if (item.fileName != null && !item.fileName.isEmpty()) {
                homeUrlBuffer.append(item.fileName).append("\n");
            }
        }
        blockedUrls = homeUrlBuffer.toString();
        // Icons still shown by another tile are kept.
        for (DownloadItem2 item : pageItems) {
            if (item.filePath != null) {
                iconPaths.removeAll(Collections.singleton(item.filePath));
            }
        }
        final ArrayList<DownloadItem2> saved = new ArrayList<>();
        for (int i = 6; i < pageItems.size(); i++) {
            DownloadItem2 item = pageItems.get(i);
            if (item.fileName != null && !item.fileName.isEmpty()) {
                saved.add(item);
            }
        }
        shortcutCount = saved.size();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        final String iconDir = getFilesDir().getAbsolutePath();
        new Thread(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                try {
                    SharedPreferences.Editor editor = getSharedPreferences("URLHOMESHORTCUT", 0).edit();
                    editor.clear();
                    editor.putBoolean("requiredreload", true);
                    int index = 0;
                    for (DownloadItem2 item : saved) {
                        editor.putString("Name" + index, item.title);
                        editor.putString("URL" + index, item.fileName);
                        editor.putString("Path" + index, item.filePath);
                        editor.putString("Host" + index, item.folder);
                        editor.putString("Cap" + index, item.source);
                        index++;
                    }
                    // The empty last slot, which LinkList's addHomeShortcut fills.
                    editor.putString("Name" + index, "");
                    editor.putString("URL" + index, "");
                    editor.putString("Path" + index, "");
                    editor.putString("Host" + index, "");
                    editor.putString("Cap" + index, "");
                    editor.putInt("SIZE", index + 1);
                    editor.commit();
                } catch (Exception ignored) {
                }
                for (String path : iconPaths) {
                    try {
                        File icon = new File(path);
                        // Only the app's own icon files are deleted.
                        if (icon.getAbsolutePath().startsWith(iconDir) && icon.isFile()) {
                            icon.delete();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }

    /**
     * The Save-As popup (saveAsPopup) for a download the page offers (SafeDownloadListener,
     * DownloadStartListener), a watermark-free video (ResolveUrlTask) or, with an empty URL, the
     * page itself (TitleFetchClick, ResetTitleClickListener; saved as a web archive, .mht). It
     * shows the file name, size (lastRequestTime, in bytes) and folder. "Rename" opens a dialog
     * with an EditText: OK is UrlSubmitListener (takes the new name, keeping fileExtension when
     * none is typed), Cancel is UrlLoadListener; both come back here with fileName. "Download"
     * starts the download or, while one is running (queued says so when the popup opens), puts
     * it in the queue (urlList, nameList, dirList) that the running download works through.
     */
    public void showSaveAsDialog(final String url, String name, final boolean queued) {
        try {
            if (saveAsPopup != null && saveAsPopup.isShowing()) {
                saveAsPopup.dismiss();
            }
        } catch (Exception ignored) {
        }
        final boolean pageSave = url == null || url.isEmpty();
        if (name == null || name.trim().isEmpty()) {
            name = pageSave ? "Noname" : MainActivity.buildFileName(url, this);
        }
        name = name == null || name.trim().isEmpty() ? "Noname" : name.trim();
        if (pageSave && !name.toLowerCase().endsWith(".mht")) {
            name = name + ".mht";
        }
        int dot = name.lastIndexOf('.');
        fileExtension = dot > 0 ? name.substring(dot) : "";
        fileName = name;
        if (currentTitle == null || currentTitle.isEmpty()) {
            currentTitle = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
        }
        final String folder = currentTitle.endsWith("/") ? currentTitle : currentTitle + "/";

        View box = getLayoutInflater().inflate(R.layout.saveas, null);
        ((TextView) box.findViewById(R.id.saveastitle)).setText(pageSave ? R.string.savepageas : R.string.downloadas);
        TextView nameView = box.findViewById(R.id.saveasname);
        nameView.setText(fileName);
        String info = getString(R.string.folder, folder);
        if (!pageSave && lastRequestTime > 0) {
            info = getString(R.string.filesize, MainActivity.formatFileSize(lastRequestTime)) + "\n" + info;
        }
        if (!pageSave && queued) {
            info += "\n" + getString(R.string.waitsinqueue);
        }
        ((TextView) box.findViewById(R.id.saveasinfo)).setText(info);
        ((TextView) box.findViewById(R.id.saveasok)).setText(pageSave ? R.string.save : (queued ? R.string.queue : R.string.download));

        final PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        saveAsPopup = popup;

        View.OnClickListener rename = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                final EditText input = new EditText(MainActivity.this);
                input.setSingleLine(true);
                input.setText(fileName);
                int cut = fileName.lastIndexOf('.');
                input.setSelection(0, cut > 0 ? cut : fileName.length());
                // The clear icon at the end empties the name.
                input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
                input.setOnTouchListener(new app.listeners.ClearTextTouchListener5(MainActivity.this, input));
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.filename)
                        .setView(input)
                        .setPositiveButton(R.string.ok, null)
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog.show();
                // Set after show(), so an empty name keeps the dialog open (UrlSubmitListener).
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new UrlSubmitListener(MainActivity.this, input, input, dialog, url));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setOnClickListener(new UrlLoadListener(MainActivity.this, input, dialog, url));
                showKeyboard(input);
            }
        };
        nameView.setOnClickListener(rename);
        box.findViewById(R.id.saveasrename).setOnClickListener(rename);
        box.findViewById(R.id.saveascancel).setOnClickListener(new app.listeners.DismissPopupClick(this, popup));
        box.findViewById(R.id.saveasok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                File dir = new File(folder);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                final String name = fileName;
                if (pageSave) {
                    if (!hasStoragePermission() || webView == null) {
                        return;
                    }
                    webView.saveWebArchive(folder + name, false, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String path) {
                            MainActivity.showToast(MainActivity.this,
                                    path != null ? getString(R.string.saved, path) : getString(R.string.pagenotsaved));
                        }
                    });
                } else if (isRunning) {
                    // Decided now, not when the popup opened: the running download may be over.
                    if (chromeVersion == null) chromeVersion = "";
                    String marker = url + "\n";
                    if (chromeVersion.contains(marker)) {
                        MainActivity.showToast(MainActivity.this, getString(R.string.alreadyqueued, name));
                        return;
                    }
                    if (urlList == null) urlList = new ArrayList<>();
                    if (nameList == null) nameList = new ArrayList<>();
                    if (dirList == null) dirList = new ArrayList<>();
                    urlList.add(url);
                    nameList.add(name);
                    dirList.add(folder);
                    chromeVersion = chromeVersion + marker;
                    MainActivity.showToast(MainActivity.this, getString(R.string.queued, name));
                } else {
                    downloadStarted = name.endsWith("m3u8");
                    parseState = 0;
                    startDownload(url, name, folder);
                }
            }
        });
        try {
            popup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------------------------------
    // The audio mini-player (btnitemplaypause) and its playlist (PlayingList)
    // ---------------------------------------------------------------------------------------

    /**
     * The mini-player (HideButtonClickListener on btnitemplaypause), a popup over the bottom bar
     * (confirmPopup): the title, the seek bar with its time (SeekBarListener, ProgressUpdateTask2
     * while it shows), loop mode, previous, play/pause, next, sound, share and stop-and-clear. A
     * second tap closes it.
     */
    public static void showPlayer(final MainActivity activity) {
        if (activity.confirmPopup != null && activity.confirmPopup.isShowing()) {
            activity.confirmPopup.dismiss();
            return;
        }
        View box = activity.getLayoutInflater().inflate(R.layout.miniplayer, null);
        PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        activity.confirmPopup = popup;
        final Handler handler = new Handler(activity.getMainLooper());
        activity.menuButton = (ImageView) box.findViewById(R.id.mplaypause);
        activity.seekBar = (SeekBar) box.findViewById(R.id.mseekbar);
        activity.currentTimeText = (TextView) box.findViewById(R.id.mtime);
        activity.showPlayerState();
        activity.seekBar.setProgress(activity.currentPlayOffset);
        activity.menuButton.setOnClickListener(new PlayPauseListener(activity));
        box.findViewById(R.id.mprev).setOnClickListener(new CancelClick(activity));
        box.findViewById(R.id.mnext).setOnClickListener(new ModeClickListener(activity));
        ImageButton loop = (ImageButton) box.findViewById(R.id.mloop);
        int[] loopIcons = {R.drawable.ic_loopnone, R.drawable.ic_loop, R.drawable.ic_loopmultiple, R.drawable.ic_oneway};
        loop.setImageResource(loopIcons[activity.loopMode >= 0 && activity.loopMode < 4 ? activity.loopMode : 1]);
        loop.setOnClickListener(new LoopButtonListener(activity, loop));
        ImageButton volume = (ImageButton) box.findViewById(R.id.mvolume);
        volume.setImageResource(activity.isMuted ? R.drawable.ic_voloff : R.drawable.ic_volume);
        volume.setOnClickListener(new VolumeToggleListener(activity, volume));
        box.findViewById(R.id.mshare).setOnClickListener(new ShareFileListener(activity));
        box.findViewById(R.id.mclear).setOnClickListener(new ClearPlaylistClickListener(activity));
        box.findViewById(R.id.mclose).setOnClickListener(new app.listeners.DismissPopupListener(activity, popup));
        activity.seekBar.setOnSeekBarChangeListener(new SeekBarListener(activity, handler));
        final ProgressUpdateTask2 progress = new ProgressUpdateTask2(activity, handler);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                handler.removeCallbacks(progress);
            }
        });
        handler.post(progress);
        try {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0,
                    activity.musicIconButton == null ? 0 : activity.musicIconButton.getHeight());
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows what plays: the music icon of the bottom bar while a list is held, the play/pause icon
     * and the title (file name of playingPath) in the mini-player when it is open.
     */
    public void showPlayerState() {
        if (musicIconButton != null) {
            musicIconButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
            musicIconButton.setImageResource(playState == 1 ? R.drawable.ic_pause_main : R.drawable.ic_play_main);
        }
        if (confirmPopup != null) {
            TextView title = (TextView) confirmPopup.getContentView().findViewById(R.id.mtitle);
            if (title != null) {
                title.setText(playingPath == null ? "" : new File(playingPath).getName());
            }
        }
        if (menuButton != null) {
            menuButton.setImageResource(playState == 1 ? R.drawable.ic_pause_main : R.drawable.ic_play_main);
        }
    }

    /** Stores where the player stands (PlayingList), for the gallery, Pages and the next start. */
    public void saveNowPlaying() {
        getSharedPreferences("PlayingList", 0).edit()
                .putString("playingpath", playingPath)
                .putBoolean("isplaying", isPlaying)
                .putBoolean("mispause", playState != 1)
                .putBoolean("ismusicislive", isLive)
                .putInt("islooping", loopMode)
                .apply();
    }

    /**
     * Plays playingPath from its start, or from mediaProgress once when playback was handed over.
     * Loop mode 1 repeats the file (the player loops); at its end, modes 2 (all) and 3 (once) go on
     * to the next file of the list (UrlNavigationTask), mode 0 stops there.
     */
    public void playMedia() {
        stopMedia();
        try {
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            player.setDataSource(playingPath);
            player.prepare();
            player.setLooping(loopMode == 1);
            if (mediaProgress > 0) {
                player.seekTo(mediaProgress);
                mediaProgress = 0;
            }
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (loopMode == 2 || loopMode == 3) {
                        advancePlaylist(MainActivity.this, 1);
                    } else {
                        playState = 2;
                        showPlayerState();
                        saveNowPlaying();
                    }
                }
            });
            player.start();
            playState = 1;
            isPlaying = true;
            isLive = true;
        } catch (Exception e) {
            stopMedia();
            playState = -1;
            showToast(this, getString(R.string.fileerror));
        }
        showPlayerState();
        saveNowPlaying();
    }

    /** Pauses the player (PlayPauseListener); the list and position stay. */
    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playState = 2;
        showPlayerState();
        saveNowPlaying();
    }

    /**
     * Play: a paused player goes on where it stopped; otherwise (another file chosen, playState 3,
     * or no player yet) playingPath starts (playMedia).
     */
    public void startLoading() {
        if (mediaPlayer != null && playState == 2) {
            mediaPlayer.start();
            playState = 1;
            showPlayerState();
            saveNowPlaying();
        } else {
            playMedia();
        }
    }

    /** Stops and releases the player. */
    public void stopMedia() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The end of a list played once (loop mode 3): the player stops, the list and the music icon
     * go, and the saved list (PlayingList) is erased.
     */
    public void clearPlayingList() {
        stopMedia();
        playState = -1;
        isPlaying = false;
        isLive = false;
        playingPath = "";
        currentPlayOffset = 0;
        currentIndex = 0;
        blockedHosts.clear();
        if (confirmPopup != null && confirmPopup.isShowing()) {
            confirmPopup.dismiss();
        }
        showPlayerState();
        getSharedPreferences("PlayingList", 0).edit().clear().apply();
    }

    /** Moves offset files along the list (blockedHosts, with wrap) and plays there. */
    public static void advancePlaylist(MainActivity activity, int offset) {
        // Another file starts from its beginning, not where savePlaybackState found the last one.
        activity.mediaProgress = 0;
        new Thread(new UrlNavigationTask(activity, offset, new Handler(activity.getMainLooper()))).start();
    }

    /** The next button (ModeClickListener): step files forward in the list. */
    public static void switchMode(MainActivity activity, int step) {
        advancePlaylist(activity, step);
    }

    /**
     * Back from the gallery (it left PlayingList.beingviewpager 3; onResume): the list it handed
     * over (ppath<i>, Nfile, playingpath at progressMedia) plays on here, unless it was paused
     * there (mispause); the music icon opens its mini-player. The mark is used once.
     */
    public void takeOverPlayback() {
        SharedPreferences playing = getSharedPreferences("PlayingList", 0);
        if (musicIconButton == null || playing.getInt("beingviewpager", -1) != 3) {
            return;
        }
        playing.edit().putInt("beingviewpager", -1).apply();
        stopMedia();
        isPlaying = playing.getBoolean("isplaying", false);
        playingPath = playing.getString("playingpath", "");
        if (!isPlaying || playingPath.isEmpty()) {
            isPlaying = false;
            playState = -1;
            showPlayerState();
            return;
        }
        // A single song handed back (no list) is its own list.
        if (playing.getInt("Nfile", 0) == 0) {
            playing.edit().putInt("Nfile", 1).putString("ppath0", playingPath).apply();
        }
        mascotLevel = playing.getInt("Nfile", 0);
        mediaProgress = playing.getInt("progressMedia", 0);
        currentPlayOffset = playing.getInt("progressSeekbar", 0);
        loopMode = playing.getInt("islooping", 1);
        playState = 3;
        blockedHosts.clear();
        showPlayerState();
        new Thread(new PlayingListLoader(this, new Handler(getMainLooper()), !playing.getBoolean("mispause", true))).start();
    }

    // ---------------------------------------------------------------------------------------
    // The gallery and the last download
    // ---------------------------------------------------------------------------------------

    /**
     * Opens the gallery (ActionClickListener, MultiTapClickListener): PlaybackStateSaver stores
     * where the player stands for it and starts it; the gallery takes the file over, so the player
     * here stops.
     */
    public static void initPlayingList(final MainActivity activity) {
        // The gallery's toasts stand above the same bottom bar (BottomPixA).
        activity.retryCount = getBottomOffset(activity);
        final Handler handler = new Handler(activity.getMainLooper());
        final PlaybackStateSaver saver = new PlaybackStateSaver(activity,
                activity.getSharedPreferences("PlayingList", 0).edit(), handler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                saver.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.mediaPlayer != null) {
                            activity.stopMedia();
                            activity.playState = 3;
                            activity.showPlayerState();
                        }
                    }
                });
            }
        }).start();
    }

    /** Opens a downloaded file in an app that shows its type (through the FileProvider). */
    public void openFile(String path) {
        try {
            File file = new File(path);
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.openwith)));
        } catch (Exception e) {
            showToast(this, getString(R.string.fileerror));
        }
    }

    /**
     * The download dialog, shown while a download runs (isRunning): mode 0 when the download
     * caption (statusText2) is tapped, mode 3 when the app is asked to exit (StartClickListener).
     * It shows the file, its progress and the files waiting in the queue; in mode 3 "Exit" leaves
     * the app anyway (exitApp), the download going on.
     */
    public void showDownloadDialog(final int mode) {
        StringBuilder message = new StringBuilder();
        String current = fileName;
        if ((current == null || current.isEmpty()) && statusText2 != null) {
            current = statusText2.getText().toString();
        }
        if (current != null && !current.isEmpty()) {
            message.append(current).append("\n");
        }
        if (isRunning && progressBar2 != null) {
            message.append(getString(R.string.progress, progressBar2.getProgress())).append("\n");
        }
        int waiting = urlList == null ? 0 : urlList.size();
        if (waiting > 0) {
            message.append(getString(R.string.waiting, waiting)).append("\n");
            for (int i = 0; i < waiting && i < 5; i++) {
                String queuedName = nameList != null && i < nameList.size() ? nameList.get(i) : urlList.get(i);
                message.append(" - ").append(queuedName).append("\n");
            }
            if (waiting > 5) {
                message.append(" …\n");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isRunning ? R.string.downloading : R.string.nodownload);
        if (mode == 3) {
            message.append("\n").append(getString(R.string.exitnow));
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    initialized = true;
                    exitApp();
                }
            });
            builder.setNegativeButton(R.string.stay, new app.listeners.NoOpDialogClick(this));
        } else {
            builder.setPositiveButton(R.string.ok, new app.listeners.NoOpDialogClickListener(this));
        }
        builder.setMessage(message.toString().trim());
        try {
            builder.show();
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------------------------------
    // Media on the page: the download button, DownloadPr and its queue, TikTok without watermark
    // ---------------------------------------------------------------------------------------

    /**
     * Shows the floating download button (closeButton) over the page, once media were found on
     * it (addDetectedMedia, ResolveMediaUrlTask). The button is looked up and given its handler
     * (TikTokLinkClick) when it is not bound yet.
     */
    public static void showTiktokButton(MainActivity activity) {
        if (activity.closeButton == null) {
            activity.closeButton = (ImageButton) activity.findViewById(R.id.closeButton);
            if (activity.closeButton == null) {
                return;
            }
            activity.closeButton.setOnClickListener(new TikTokLinkClick(activity));
        }
        activity.downloadVisible = true;
        activity.closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * A resource the page loads (BrowserWebViewClient.onLoadResource): a web link to audio or
     * video (isMediaFile) that is not blocked joins mediaUrls once and becomes the media offered
     * (pendingUrl2); the download button shows.
     */
    public void addDetectedMedia(String url) {
        if (url == null || !URLUtil.isNetworkUrl(url) || !isMediaFile(url) || shouldBlockRequest(this, url)) {
            return;
        }
        if (mediaUrls.indexOf(url + "\n") < 0) {
            mediaUrls.append(url).append("\n");
        }
        pendingUrl2 = url;
        showTiktokButton(this);
    }

    /**
     * A new page starts loading: the media of the last one (and its TikTok sounds) are dropped
     * and the button hides.
     */
    public void clearDetectedMedia() {
        mediaUrls = new StringBuilder();
        backwardBuffer2 = new StringBuilder();
        backStackBuilder = new StringBuilder();
        pendingUrl2 = "";
        downloadVisible = false;
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Offers the media of the page in DownloadPr: the links found while it loaded (mediaUrls),
     * the given one (pendingUrl2: what ResolveMediaUrlTask took out of a Snapchat page, or the
     * video of a TikTok page when no converter site gave one) and the TikTok sounds of
     * PageHistoryTask (backwardBuffer2, their titles in backStackBuilder), each once. DownloadPr
     * gets them as it reads them: VideoreceivedStr, a link a line; Results, a thumbnail a line in
     * step ("IFEmpty" for none, "IFEmpty.mp3" for a sound, which is then named .mp3);
     * VideoreceivedStrTitle, the "AIFbr*&lt;title&gt;ETitleE&lt;link&gt;\n" entries. Without any
     * media a message says so.
     */
    public void handleVideoUrl(String url) {
        ArrayList<String> links = new ArrayList<>();
        String found = mediaUrls + (url == null ? "" : url) + "\n" + backwardBuffer2;
        for (String line : found.split("\n")) {
            String link = line.trim();
            if (!link.isEmpty() && !links.contains(link)) {
                links.add(link);
            }
        }
        if (links.isEmpty()) {
            MainActivity.showToast(this, 0, 5, getString(R.string.nomediafound), getBottomOffset(this));
            return;
        }
        startActivity(MainActivity.downloadPrIntent(this, links, backStackBuilder.toString()));
    }

    /**
     * DownloadPr for the media of a page (handleVideoUrl here, Pages.offerMedia), with its extras as
     * it reads them: VideoreceivedStr, a link a line; Results, a thumbnail a line in step
     * ("IFEmpty" for none, "IFEmpty.mp3" for a sound, which is then named .mp3);
     * VideoreceivedStrTitle, the "AIFbr*&lt;title&gt;ETitleE&lt;link&gt;\n" entries.
     */
    public static Intent downloadPrIntent(Context context, List<String> links, String titles) {
        StringBuilder urls = new StringBuilder();
        StringBuilder thumbs = new StringBuilder();
        for (String link : links) {
            urls.append(link).append("\n");
            boolean sound = isAudioFile(Uri.parse(link).getPath()) || link.contains("mime_type=audio");
            thumbs.append(sound ? "IFEmpty.mp3" : "IFEmpty").append("\n");
        }
        Intent intent = new Intent(context, DownloadPr.class);
        intent.putExtra("VideoreceivedStr", urls.toString());
        intent.putExtra("Results", thumbs.toString());
        intent.putExtra("VideoreceivedStrTitle", titles);
        return intent;
    }

    /**
     * Downloads what was chosen in DownloadPr, back in onResume: its queue QtmUrls (totalUrl,
     * QueryUrl&lt;i&gt; and QueryName&lt;i&gt; from 1 on) is read by RestoreQueriesTask on a worker,
     * which starts the last entry into the download folder and queues the others (or, while a
     * download runs, queues them all) and then clears QtmUrls. Nothing happens before the views
     * are bound.
     */
    public void restoreDownloadQueue() {
        if (webView == null || statusText2 == null) {
            return;
        }
        SharedPreferences queue = getSharedPreferences("QtmUrls", 0);
        int total = queue.getInt("totalUrl", 0);
        if (total <= 0) {
            return;
        }
        historyIndex = total;
        new Thread(new RestoreQueriesTask(this, queue, new Handler(getMainLooper()), queue.edit())).start();
    }

    /**
     * A queued link without its "efg" query parameter, the encoded stream tag some video servers
     * add, so the plain file is asked for: "https://x.org/v.mp4?efg=abc&amp;oh=1" gives
     * "https://x.org/v.mp4?oh=1". A link without it is returned as it is, null gives "".
     */
    public static String replaceEfgParam(String url) {
        if (url == null) {
            return "";
        }
        int query = url.indexOf('?');
        if (query < 0 || !url.contains("efg=")) {
            return url;
        }
        int hash = url.indexOf('#', query);
        StringBuilder kept = new StringBuilder();
        for (String param : url.substring(query + 1, hash < 0 ? url.length() : hash).split("&")) {
            if (param.isEmpty() || param.startsWith("efg=")) {
                continue;
            }
            kept.append(kept.length() > 0 ? "&" : "").append(param);
        }
        return url.substring(0, query) + (kept.length() > 0 ? "?" + kept : "")
                + (hash < 0 ? "" : url.substring(hash));
    }

    /**
     * Records a finished download where the gallery reads the downloads, as DownloadPreview does:
     * VideoLIST and VideoTobeAdded get Filename, FilePath, FileDate, FileSize, FileType and FileUrl
     * under their next index (Ntotalnum, numtobeadded), SORTLIST.downloaded has the gallery
     * reload, and the media scanner is told of the file.
     */
    @SuppressLint("ApplySharedPref")
    public static void recordDownload(Context context, File file, String url) {
        String name = file.getName();
        String date = new java.text.SimpleDateFormat("yyyy MMM dd h:mm a", Locale.getDefault())
                .format(file.lastModified());
        String[][] lists = {{"VideoLIST", "Ntotalnum"}, {"VideoTobeAdded", "numtobeadded"}};
        for (String[] list : lists) {
            SharedPreferences prefs = context.getSharedPreferences(list[0], 0);
            int index = prefs.getInt(list[1], 0);
            prefs.edit()
                    .putString("Filename" + index, name)
                    .putString("FilePath" + index, file.getAbsolutePath())
                    .putString("FileDate" + index, date)
                    .putLong("FileSize" + index, file.length())
                    .putInt("FileType" + index, getFileTypeCode(name.toLowerCase(Locale.ROOT)))
                    .putString("FileUrl" + index, url)
                    .putInt(list[1], index + 1)
                    .commit();
        }
        context.getSharedPreferences("SORTLIST", 0).edit().putBoolean("downloaded", true).commit();
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception ignored) {
        }
    }

    /**
     * The file name of a TikTok video without watermark, from its page link as TikTokLinkClick
     * quotes it for the converter's form: "'https://www.tiktok.com/@some.one/video/123'" gives
     * "some one_123.mp4", a /share/video/123 link "tiktok_123.mp4".
     */
    public static String buildVideoFileName(String pageUrl) {
        String link = pageUrl == null ? "" : pageUrl.replace("'", "").trim();
        String id = "";
        int video = link.indexOf("/video/");
        if (video >= 0) {
            id = link.substring(video + 7).split("[/?#]")[0];
        }
        String user = "";
        int at = link.indexOf("/@");
        if (at >= 0) {
            user = link.substring(at + 2).split("[/?#]")[0];
        }
        String name = MainActivity.sanitizeFileName((user.isEmpty() ? "tiktok" : user) + (id.isEmpty() ? "" : "_" + id), true);
        return (name.isEmpty() ? "tiktok" : name) + ".mp4";
    }

    /**
     * Creates the hidden web view that runs the converter sites (first tap of the download button
     * on a TikTok video), then opens the site (openDownloaderSite): JavaScript and DOM storage on,
     * the browser's mobile user agent, its page events to ResourceInterceptClient and
     * ProgressPageListener (which fills in the site's form), and the page's HTML comes back through
     * the HTMLOUT interface (getNonWater). It is never shown, so it draws into the layer of
     * layerType (1, View.LAYER_TYPE_SOFTWARE: no GPU surface). DelayedUrlLoader waits initialDelay
     * from the filled-in form to its submit and scriptDelay from the submit to reading the result.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void setupWebView(View view, int layerType) {
        hiddenWebView = new WebView(this);
        hiddenWebView.setLayerType(layerType, null);
        WebSettings settings = hiddenWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (mobileUserAgent != null && !mobileUserAgent.isEmpty()) {
            settings.setUserAgentString(mobileUserAgent);
        }
        hiddenWebView.setWebViewClient(new ResourceInterceptClient(this));
        hiddenWebView.setWebChromeClient(new ProgressPageListener(this));
        hiddenWebView.addJavascriptInterface(this, "HTMLOUT");
        initialDelay = 1500L;
        scriptDelay = 6000L;
        openDownloaderSite(view, false);
    }

    /**
     * Opens the converter site of the current mode (maxRecent, saved as Settings.tikMode) in the
     * hidden web view for the TikTok video in tikTokUrl; ProgressPageListener fills in its form
     * once it is loaded, and cacheCleared keeps the button from starting another meanwhile (until
     * ResolveUrlTask is done). Sites: 0 ssstik, 1 snaptik, 2 tikmate, 3 tiktokfull, 4
     * musicaldown, 5 tiksave, 6 savefrom. retry: the next site after one that gave no link
     * (IncrementModeTask, view null), so no new message. Without a TikTok video, the button was
     * shown for media found on the page, which are offered in DownloadPr instead (handleVideoUrl).
     * The message is shown above the tapped button (view).
     */
    public void openDownloaderSite(View view, boolean retry) {
        if (tikTokUrl == null || tikTokUrl.isEmpty()) {
            handleVideoUrl(pendingUrl2);
            return;
        }
        String[] sites = {"https://ssstik.io/en", "https://snaptik.app/en", "https://tikmate.app/",
                "https://tiktokfull.com/", "https://musicaldown.com/en", "https://tiksave.io/",
                "https://en.savefrom.net/"};
        if (maxRecent < 0 || maxRecent >= sites.length) {
            maxRecent = 0;
        }
        watermarkFreeUrl = "";
        cacheCleared = true;
        pendingUrl3 = sites[maxRecent];
        if (progressBar2 != null && !isRunning) {
            progressBar2.setProgress(10);
        }
        hiddenWebView.stopLoading();
        hiddenWebView.loadUrl(pendingUrl3);
        if (!retry) {
            int offset = getBottomOffset(this) + (view != null ? view.getHeight() : 0);
            MainActivity.showToast(this, 0, 3, getString(R.string.findingvideo), offset);
        }
    }

    /**
     * The HTMLOUT interface of the hidden web view: DelayedUrlLoader hands the converter page's
     * HTML here once its form was sent. ResolveUrlTask looks for the watermark-free link in it on a
     * worker, then offers it in the Save-As popup or tries the next site.
     */
    @JavascriptInterface
    public void getNonWater(String html) {
        new Thread(new ResolveUrlTask(this, html == null ? "" : html, new Handler(getMainLooper()))).start();
    }

    // ---------------------------------------------------------------------------------------
    // The star (bookmarks, speed dial), the home screen's tiles and recent sites, the lists
    // ---------------------------------------------------------------------------------------

    /**
     * The star of a blocked page (BookmarkSaveListener): a menu at the star names the block-list
     * entry that blocks the URL (adHosts, matched as shouldBlockRequest matches) and offers to
     * unblock it. RemoveAdHostTask takes the entry out of AD_HOST1 on a worker; when the entry is
     * the URL itself, the page is loaded again and the star shows its state.
     */
    public static void showUnblockPopup(final MainActivity activity, View anchor, final String url) {
        String blocking = blockingEntry(activity.adHosts, activity.exactMatch, url);
        if (blocking.isEmpty()) {
            return;
        }
        final String entry = blocking;
        android.widget.PopupMenu menu = new android.widget.PopupMenu(activity, anchor);
        menu.getMenu().add(activity.getString(R.string.unblockentry, entry));
        menu.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                new Thread(new RemoveAdHostTask(activity, entry, new Handler(activity.getMainLooper()),
                        entry.equals(url))).start();
                return true;
            }
        });
        menu.show();
    }

    /**
     * Whether the page the star's dialog saves (currentUrl4: its URL and a newline) may get a
     * speed-dial tile (AddBookmarkRunnable): a web address that is not on the block list and not
     * yet a tile (blockedUrls holds the tiles' URLs), so a second OK adds no second tile.
     */
    public static boolean isCurrentUrlBlocked(MainActivity activity) {
        String entry = activity.currentUrl4 == null ? "" : activity.currentUrl4;
        String url = entry.trim();
        return URLUtil.isNetworkUrl(url) && !activity.matchesFilter(url) && !activity.blockedUrls.contains(entry);
    }

    /**
     * Adds a speed-dial tile for the page (the star's dialog, on its worker): the "+" tile at the
     * end takes title and URL and a new "+" follows it, the caption is the site's letter, and the
     * icon is files/&lt;host&gt;.jpg, the file of another tile of the site when that one has it
     * (otherwise saveSiteIcon writes it). URLHOMESHORTCUT is written again from the seventh tile
     * on, with the empty last slot LinkList fills, and the other pages are told to reload it.
     */
    @SuppressLint("ApplySharedPref")
    public static void addBookmark(MainActivity activity, String host, String title, String url) {
        String iconPath = activity.getFilesDir() + "/" + host + ".jpg";
        ArrayList<DownloadItem2> tiles = activity.pageItems;
        for (int i = 6; i < tiles.size(); i++) {
            DownloadItem2 tile = tiles.get(i);
            if (host.equals(tile.folder) && tile.filePath != null && new File(tile.filePath).isFile()) {
                iconPath = tile.filePath;
                break;
            }
        }
        DownloadItem2 tile = new DownloadItem2(title, url, iconPath, host, getSiteNameFromUrl(host), false);
        int last = tiles.size() - 1;
        if (last >= 6 && TextUtils.isEmpty(tiles.get(last).fileName) && TextUtils.isEmpty(tiles.get(last).title)) {
            tiles.set(last, tile);
        } else {
            tiles.add(tile);
        }
        tiles.add(new DownloadItem2("", "", "", "", "", false));
        activity.homeUrlBuffer.append(url).append("\n");
        activity.blockedUrls = activity.homeUrlBuffer.toString();
        SharedPreferences.Editor editor = activity.getSharedPreferences("URLHOMESHORTCUT", 0).edit();
        editor.clear();
        int index = 0;
        for (int i = 6; i < tiles.size(); i++) {
            DownloadItem2 item = tiles.get(i);
            editor.putString("Name" + index, item.title);
            editor.putString("URL" + index, item.fileName);
            editor.putString("Path" + index, item.filePath);
            editor.putString("Host" + index, item.folder);
            editor.putString("Cap" + index, item.source);
            index++;
        }
        editor.putInt("SIZE", index);
        editor.putBoolean("requiredreload", true);
        editor.commit();
        activity.shortcutCount = index;
    }

    /**
     * After the star's dialog saved (AddBookmarkRunnable): the speed-dial grid shows the tiles as
     * they are now, the star shows whether the page in the URL bar is bookmarked, a tile just
     * added gets the page's icon when the page has one (saveSiteIcon), and the message is shown
     * ("" shows the check mark of a done action).
     */
    public static void refreshHome(MainActivity activity, String message) {
        if (activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
        if (activity.bookmarkIcon != null && activity.urlField != null) {
            String url = activity.urlField.getText().toString();
            activity.bookmarkIcon.setImageResource(activity.bookmarkText.contains(url + "\n")
                    ? R.drawable.ic_bookmarksolid : R.drawable.ic_bookmark);
        }
        if (activity.fullscreen2 && activity.webView != null) {
            activity.saveSiteIcon(activity.webView.getUrl(), activity.webView.getFavicon());
        }
        showToast(activity, message);
    }

    /**
     * The icon of a page whose speed-dial tile was just added (addBookmark; fullscreen2 holds
     * while the tile waits for it, hostNote is its URL): when the page is of the tile's site and
     * has an icon, it is written to files/&lt;host&gt;.jpg on a worker and SaveShortcutsTask
     * points the tiles of that site at the file and saves URLHOMESHORTCUT. The page's icon comes
     * from refreshHome, or later from ChromeClient.onReceivedIcon.
     */
    public void saveSiteIcon(String pageUrl, final Bitmap icon) {
        if (!fullscreen2 || icon == null || pageUrl == null || hostNote == null || hostNote.isEmpty()) {
            return;
        }
        String tileHost = Uri.parse(hostNote).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        if (tileHost == null || pageHost == null || !stripHostPrefix(tileHost).equals(stripHostPrefix(pageHost))) {
            return;
        }
        final String host = stripHostPrefix(tileHost);
        final String path = getFilesDir() + "/" + host + ".jpg";
        fullscreen2 = false;
        hostNote = "";
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (OutputStream out = new FileOutputStream(path)) {
                    icon.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (Exception e) {
                    return;
                }
                new SaveShortcutsTask(MainActivity.this, pageItems.size(), host, path, handler).run();
            }
        }).start();
    }

    /**
     * Finds the views of the home screen below the speed-dial grid when it is first inflated
     * (setupHomeLayout): the selection bar of the grid (select all through SelectionUpdateTask,
     * delete the checked tiles, cancel) and, in its place outside selection mode, the clear button
     * of the recent sites (clearAllButton), which asks first (ClearHistoryListener).
     */
    public void initHomeListeners() {
        selectionBar = homeLayout.findViewById(R.id.selectlay);
        clearAllButton = homeLayout.findViewById(R.id.btnclearrecent);
        fileList = (ListView) homeLayout.findViewById(R.id.recentlist);
        // A tap on a recent site opens it, as a speed-dial tile does.
        fileList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                String url = downloadItems.get(position).label;
                updateUrlBar(url);
                openLoadedUrl(url);
            }
        });
        final CheckBox selectAll = (CheckBox) homeLayout.findViewById(R.id.cbselectall);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkingAll) {
                    selectAll.setChecked(!selectAll.isChecked());
                    return;
                }
                checkingAll = true;
                new Thread(new SelectionUpdateTask(MainActivity.this, selectAll.isChecked(),
                        new Handler(getMainLooper()))).start();
            }
        });
        homeLayout.findViewById(R.id.btndeleteselected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trimHistory(pageItems.size());
                selectAll.setChecked(false);
            }
        });
        homeLayout.findViewById(R.id.btncancelselect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView confirm = new TextView(MainActivity.this);
                int padding = Math.round(16 * getResources().getDisplayMetrics().density);
                confirm.setPadding(padding, padding, padding, padding);
                confirm.setText(R.string.clearrecent);
                confirm.setTextColor(Color.parseColor("#C62828"));
                PopupWindow popup = new PopupWindow(confirm, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                popup.setOutsideTouchable(true);
                confirm.setOnClickListener(new ClearHistoryListener(MainActivity.this, popup));
                try {
                    popup.showAsDropDown(v);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Ends the speed-dial grid's selection mode (its cancel, and before another screen opens:
     * HistorySaveTask2, SaveStateTask): no tile stays checked, the selection bar gives way to the
     * clear button of the recent sites.
     */
    public void clearSelection() {
        hasTiktok = false;
        autoStart = false;
        for (DownloadItem2 item : pageItems) {
            item.selected = false;
        }
        if (selectionBar != null) {
            selectionBar.setVisibility(View.GONE);
            ((CheckBox) selectionBar.findViewById(R.id.cbselectall)).setChecked(false);
        }
        if (clearAllButton != null) {
            clearAllButton.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the pages visited since the last save (the log currentUrl, lines
     * IFBUrl&lt;url&gt;IFB_Title&lt;title&gt;IFB_DATE&lt;ms&gt; as PageHistoryTask writes them) in the
     * history files LinkList lists: VisitedPath/pp&lt;n&gt;.txt, n up to VisitedPage.PAGELIMIT.
     * Older entries of the same pages leave the files, so a page is listed once with its last
     * visit; the new entries go into the last file, or into a new one when that would pass 56 KB.
     * What was stored leaves the log. Runs on a worker (HistorySaveTask2, SaveStateTask).
     */
    @SuppressLint("ApplySharedPref")
    public void saveVisitedPage() {
        String log = currentUrl;
        if (log == null || log.trim().isEmpty()) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        StringBuilder entries = new StringBuilder();
        for (String line : log.split("\n")) {
            int titleStart = line.indexOf("IFB_Title");
            if (!line.startsWith("IFBUrl") || titleStart < 6) {
                continue;
            }
            String url = line.substring(6, titleStart);
            if (!url.isEmpty() && !urls.contains(url)) {
                urls.add(url);
                entries.append(line.trim()).append("\n");
            }
        }
        File folder = new File(getFilesDir(), "VisitedPath");
        folder.mkdirs();
        SharedPreferences visited = getSharedPreferences("VisitedPage", 0);
        int limit = visited.getInt("PAGELIMIT", 0);
        String lastFile = "";
        for (int i = 0; i <= limit; i++) {
            String path = folder + "/pp" + i + ".txt";
            String content = readFileAsString(path);
            if (content == null) {
                continue;
            }
            String kept = content;
            for (String url : urls) {
                String next;
                while (!(next = rewriteIfbEntry(this, kept, url, "", 0, true)).equals(kept)) {
                    kept = next;
                }
            }
            if (!kept.equals(content)) {
                writeFile(path, kept);
            }
            if (i == limit) {
                lastFile = kept;
            }
        }
        String text = lastFile + entries;
        if (!lastFile.isEmpty() && text.getBytes(java.nio.charset.StandardCharsets.UTF_8).length > 57344) {
            limit++;
            text = entries.toString();
        }
        if (writeFile(folder + "/pp" + limit + ".txt", text)) {
            visited.edit().putInt("PAGELIMIT", limit).commit();
            currentUrl = currentUrl.replace(log, "");
        }
    }

    /**
     * The page counter (pageno): the open pages are shown side by side in Pages. SaveStateTask,
     * on a worker, stores the page list and hands Pages the state of this page's web view;
     * isSaving holds meanwhile.
     */
    public void openPages() {
        if (isSaving) {
            return;
        }
        isSaving = true;
        new Thread(new SaveStateTask(this, new Handler(getMainLooper()))).start();
    }

    /**
     * "Close this page" of the main menu: BackPageTask, on a worker, takes the page out of the
     * page list; with one page left it is shown here, with more Pages opens to choose one.
     * historySaving holds meanwhile.
     */
    public void closePage() {
        if (historySaving) {
            return;
        }
        historySaving = true;
        new Thread(new BackPageTask(this, new Handler(getMainLooper()), 0)).start();
    }

    /**
     * Back from Pages (SaveStateTask and BackPageTask left audioFocusState 1; onResume): when
     * Pages stored its choice (BackPagerInfo.beingviewpager 1: SavePagerStateTask, or
     * SaveBackPagerStateTask after all pages were closed) the page list is read again
     * (loadSettings, loadPageState), with the block list and what URLHOMESHORTCUT.requiredreload
     * flags, and the page chosen shown: from the web view state Pages
     * handed over (state, RestoreStateTask), else from its address, or home without one.
     */
    public void backFromPages() {
        if (audioFocusState != 1 || webView == null) {
            return;
        }
        audioFocusState = 0;
        SharedPreferences info = getSharedPreferences("BackPagerInfo", 0);
        if (info.getInt("beingviewpager", -1) != 1) {
            return;
        }
        info.edit().remove("beingviewpager").commit();
        loadSettings(this);
        loadPageState(this);
        // What Pages changed: the block list, and the speed dial and bookmarks when it says so
        // (UrlHistoryRestorer reads them again, then applyShortcut builds the tiles and sets the star).
        initBlockLists(this, 1);
        SharedPreferences shortcuts = getSharedPreferences("URLHOMESHORTCUT", 0);
        if (shortcuts.getBoolean("requiredreload", false)) {
            shortcuts.edit().remove("requiredreload").commit();
            maxRetries = 3;
            rereadLists(true);
        }
        backwardBuffer = new StringBuilder();
        contentBuffer = new StringBuilder();
        backwardBuffer2 = new StringBuilder();
        backStackBuilder = new StringBuilder();
        canGoBack = false;
        currentPageUrl = currentUrl2;
        pageTitle = info.getString("PageTitle" + (currentPage - 1), "");
        pageCounter.setText((totalPages == 1 ? "" : currentPage + "/") + totalPages);
        Bundle state = getIntent().getBundleExtra("state");
        if (state != null && !state.isEmpty()) {
            showBrowser();
            updateUrlBar(currentUrl2);
            new Thread(new MainActivity$RestoreStateTask(this, new Handler(getMainLooper()), state, getIntent())).start();
        } else {
            updateUrlBar(currentUrl2);
            // The chosen page's slot is read again on a worker, then the page (or home) is shown.
            new Thread(new MainActivity$ReloadTask(this, new Handler(getMainLooper()), true, 1, true)).start();
        }
    }

    /**
     * A page's back or forward list as it is stored (BkPage&lt;n&gt;, HistorySaveTask2): an address
     * a line, blank lines and repeats dropped, at most the 50 nearest pages (the lists start with
     * the nearest). Null gives "".
     */
    public static String tailLines(String text) {
        if (text == null) {
            return "";
        }
        ArrayList<String> kept = new ArrayList<>();
        for (String line : text.split("\n")) {
            String entry = line.trim();
            if (!entry.isEmpty() && !kept.contains(entry) && kept.size() < 50) {
                kept.add(entry);
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String entry : kept) {
            builder.append(entry).append("\n");
        }
        return builder.toString();
    }

    /**
     * Back from LinkList (HistorySaveTask2 left audioFocusState 2; onResume): its button works
     * again and what was changed there is taken over. From BackPagerInfo, the link chosen there
     * (clickedlink) opens, needUpdateURLblock has the block list (AD_HOST1) read again. The speed
     * dial changed when CallfromList.gridLoaded is false, the bookmarks when
     * Settings.isvaforuprequireupdte is 1 or 3 (2 is the history): UrlHistoryRestorer reads them
     * again (maxRetries 1 the speed dial's URLs, 2 the bookmarks, 3 both), then applyShortcut.
     */
    public void applyListChanges() {
        if (audioFocusState != 2 || webView == null) {
            return;
        }
        audioFocusState = 0;
        audioFocusLost = false;
        SharedPreferences info = getSharedPreferences("BackPagerInfo", 0);
        String link = info.getString("clickedlink", "");
        boolean blockListChanged = info.getBoolean("needUpdateURLblock", false);
        info.edit().remove("clickedlink").remove("pathICON").remove("needUpdateURLblock")
                .remove("needUpdateHisinMain").remove("beingviewpager").apply();
        SharedPreferences callInfo = getSharedPreferences("CallfromList", 0);
        boolean speedDialChanged = !callInfo.getBoolean("gridLoaded", true);
        callInfo.edit().remove("gridLoaded").apply();
        int changed = getSharedPreferences("Settings", 0).getInt("isvaforuprequireupdte", 0);
        boolean bookmarksChanged = changed == 1 || changed == 3;
        maxRetries = (speedDialChanged ? 1 : 0) + (bookmarksChanged ? 2 : 0);
        if (maxRetries > 0) {
            rereadLists(bookmarksChanged);
        } else if (changed != 0) {
            getSharedPreferences("Settings", 0).edit().putInt("isvaforuprequireupdte", 0).apply();
        }
        if (blockListChanged) {
            startPageLoad(1, false);
        }
        if (!link.isEmpty()) {
            openLoadedUrl(link);
        } else if (homeLayout != null && homeLayout.getVisibility() == View.VISIBLE) {
            // HistorySaveTask2 let go of the visited pages, which LinkList may have changed.
            buildRecentList();
        }
    }

    /**
     * Reads the speed dial and bookmarks again (UrlHistoryRestorer; maxRetries tells which), then
     * applyShortcut builds the tiles and sets the star.
     */
    public void rereadLists(boolean bookmarksChanged) {
        SharedPreferences shortcuts = getSharedPreferences("URLHOMESHORTCUT", 0);
        SharedPreferences bookmarks = getSharedPreferences("URLLIST", 0);
        if (bookmarksChanged && bookmarks.getInt("SIZE", 0) == 0) {
            // The restorer keeps the old text when no bookmark is left.
            bookmarkText = "";
        }
        new Thread(new UrlHistoryRestorer(this, shortcuts.getInt("SIZE", 0), shortcuts,
                bookmarks.getInt("SIZE", 0), bookmarks, new Handler(getMainLooper()))).start();
    }

    /**
     * Builds the recent sites under the speed dial each time the home screen shows
     * (setupHomeLayout) and after LinkList: on a worker, the visited pages are read back
     * (loadRecentHistory), then MainActivity$BuildHostListTask picks up to 12 of them, a site's
     * home page and two of its pages, into the list (fileList, ItemListAdapter), or the norecords
     * text says there are none. One build at a time (isLoadingList, which its callback clears).
     */
    public void buildRecentList() {
        if (homeLayout == null || fileList == null || isLoadingList) {
            return;
        }
        isLoadingList = true;
        final TextView emptyView = (TextView) homeLayout.findViewById(R.id.norecords);
        emptyView.setVisibility(View.GONE);
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                MainActivity.loadRecentHistory(MainActivity.this);
                new MainActivity$BuildHostListTask(MainActivity.this, new ArrayList(), handler, emptyView).run();
            }
        }).start();
    }

    /**
     * Reads the visited pages into historyUrls and their titles into pageDates (oldest first, as
     * PageHistoryTask adds a visit at the end), the newest 100: the log not stored yet
     * (currentUrl) and the history files VisitedPath/pp0.txt to pp&lt;PAGELIMIT&gt;.txt, lines
     * IFBUrl&lt;url&gt;IFB_Title&lt;title&gt;IFB_DATE&lt;ms&gt;, each page once at its last visit. A
     * page without a title has its URL as title. Runs on a worker (buildRecentList).
     */
    public static void loadRecentHistory(MainActivity activity) {
        StringBuilder text = new StringBuilder(activity.currentUrl == null ? "" : activity.currentUrl);
        int limit = activity.getSharedPreferences("VisitedPage", 0).getInt("PAGELIMIT", 0);
        for (int i = 0; i <= limit; i++) {
            String content = readFileAsString(activity.getFilesDir() + "/VisitedPath/pp" + i + ".txt");
            if (content != null) {
                text.append("\n").append(content);
            }
        }
        final java.util.HashMap<String, Long> dates = new java.util.HashMap<>();
        java.util.HashMap<String, String> titles = new java.util.HashMap<>();
        for (String line : text.toString().split("\n")) {
            int titleStart = line.indexOf("IFB_Title");
            int dateStart = line.indexOf("IFB_DATE");
            if (!line.startsWith("IFBUrl") || titleStart < 6 || dateStart < titleStart) {
                continue;
            }
            String url = line.substring(6, titleStart);
            long date;
            try {
                date = Long.parseLong(line.substring(dateStart + 8).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (!url.isEmpty() && (!dates.containsKey(url) || dates.get(url) < date)) {
                dates.put(url, date);
                String title = line.substring(titleStart + 9, dateStart).trim();
                titles.put(url, title.isEmpty() ? url : title);
            }
        }
        ArrayList<String> urls = new ArrayList<>(dates.keySet());
        Collections.sort(urls, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return Long.compare(dates.get(first), dates.get(second));
            }
        });
        List<String> newest = urls.subList(Math.max(0, urls.size() - 100), urls.size());
        ArrayList<String> pageTitles = new ArrayList<>();
        for (String url : newest) {
            pageTitles.add(titles.get(url));
        }
        activity.historyUrls.clear();
        activity.historyUrls.addAll(newest);
        activity.pageDates.clear();
        activity.pageDates.addAll(pageTitles);
    }

    /**
     * Last step of UrlHistoryRestorer: when the speed dial changed in LinkList (maxRetries 1 or 3)
     * its tiles are built again (initHomeShortcuts, on the main thread, as the grid shows them),
     * and the star shows whether the page in the URL bar is among the bookmarks as they are now.
     */
    public void applyShortcut() {
        if (maxRetries == 1 || maxRetries == 3) {
            MainActivity.initHomeShortcuts(MainActivity.this);
        }
        maxRetries = 0;
        if (bookmarkIcon != null && urlField != null && !matchesFilter(urlField.getText().toString())) {
            bookmarkIcon.setImageResource(bookmarkText.contains(urlField.getText().toString() + "\n")
                    ? R.drawable.ic_bookmarksolid : R.drawable.ic_bookmark);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Page tools of the main menu, settings, blocked hosts, clearing data
    // ---------------------------------------------------------------------------------------

    /**
     * Attaches the page tools of the main menu (openmainContextMenu's box): each row, its icon
     * and its label carry the handlers of the tool.
     */
    public void attachPageTools(View box) {
        View.OnClickListener note = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotePopup();
            }
        };
        box.findViewById(R.id.layaddnote).setOnClickListener(note);
        box.findViewById(R.id.imgaddnote).setOnClickListener(note);
        box.findViewById(R.id.layread).setOnClickListener(new app.listeners.PageTextClickListener(this));
        box.findViewById(R.id.imgread).setOnClickListener(new app.listeners.ProcessContentClickListener(this));
        box.findViewById(R.id.tvread).setOnClickListener(new app.listeners.ProcessBodyClickListener(this));
        box.findViewById(R.id.laytranslate).setOnClickListener(new app.listeners.ScanPageClickListener(this));
        box.findViewById(R.id.imgtranslate).setOnClickListener(new app.listeners.ExtractContentClick(this));
        box.findViewById(R.id.tvtranslate).setOnClickListener(new app.listeners.PopupDismissExtractListener(this));
        box.findViewById(R.id.laypdf).setOnClickListener(new app.listeners.PopupActionListener2(this));
        box.findViewById(R.id.imgpdf).setOnClickListener(new app.listeners.PopupDismissClickListener2(this));
        box.findViewById(R.id.laysaveas).setOnClickListener(new app.listeners.TitleFetchClick(this));
        box.findViewById(R.id.imgsaveas).setOnClickListener(new app.listeners.ResetTitleClickListener(this));
        box.findViewById(R.id.layshare).setOnClickListener(new app.listeners.DismissAndShareClick(this));
        box.findViewById(R.id.layshareapp).setOnClickListener(new app.listeners.PopupCloseListener3(this));
        box.findViewById(R.id.imgshareapp).setOnClickListener(new app.listeners.PopupDismissClickListener5(this));
        box.findViewById(R.id.layrate).setOnClickListener(new app.listeners.PlayClickListener(this));
        box.findViewById(R.id.imgrate).setOnClickListener(new app.listeners.ShareLinkListener(this));
        box.findViewById(R.id.layopenfile).setOnClickListener(new app.listeners.OpenDocumentClickListener(this));
        box.findViewById(R.id.imgopenfile).setOnClickListener(new app.listeners.OpenDocumentListener(this));
        box.findViewById(R.id.laydesktop).setOnClickListener(new app.listeners.MainPopupActionClick(this));
        box.findViewById(R.id.laysettings).setOnClickListener(new app.listeners.MainActionClick(this));
        box.findViewById(R.id.imgsettings).setOnClickListener(new app.listeners.PopupCloseClickListener(this));
        box.findViewById(R.id.layclear).setOnClickListener(new app.listeners.MainPopupToggleClick(this));
        box.findViewById(R.id.imgclear).setOnClickListener(new app.listeners.PopupDismissListener(this));
    }

    /** A popup at the bottom of the screen with the given layout; it becomes controlsPopup. */
    public static PopupWindow showToolPopup(MainActivity activity, View box) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        PopupWindow popup = new PopupWindow(box, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        activity.controlsPopup = popup;
        try {
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception ignored) {
        }
        return popup;
    }

    /**
     * Add to My Note (main menu): boxes for the page title, its address, the link and media
     * addresses last picked (secondUrl, popupUrl), optionally with the page text
     * (CopyOptionsClickListener); or the address with or without the page text
     * (ProcessPageClickListener).
     */
    public void showNotePopup() {
        View box = getLayoutInflater().inflate(R.layout.notepopup, null);
        String title = webView.getTitle();
        if (title == null || title.isEmpty()) {
            title = pageTitle == null ? "" : pageTitle;
        }
        String url = webView.getUrl();
        pendingUrl = url == null || url.startsWith("about:") ? currentPageUrl : url;
        android.widget.CheckBox titleBox = (android.widget.CheckBox) box.findViewById(R.id.chknotetitle);
        android.widget.CheckBox urlBox = (android.widget.CheckBox) box.findViewById(R.id.chknoteurl);
        android.widget.CheckBox linkBox = (android.widget.CheckBox) box.findViewById(R.id.chknotelink);
        android.widget.CheckBox mediaBox = (android.widget.CheckBox) box.findViewById(R.id.chknotemedia);
        android.widget.CheckBox bodyBox = (android.widget.CheckBox) box.findViewById(R.id.chknotebody);
        titleBox.setChecked(true);
        urlBox.setChecked(true);
        // Each box has the listener that leaves it out when it looks whether any other is on.
        titleBox.setOnCheckedChangeListener(new app.listeners.MainCheckBoxColorListener(this, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        urlBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorListener8(this, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        linkBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorListener5(this, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        mediaBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorListener6(this, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        bodyBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorListener7(this, titleBox, urlBox, linkBox, mediaBox, bodyBox));
        box.findViewById(R.id.btnnotesave).setOnClickListener(new app.listeners.CopyOptionsClickListener(this,
                bodyBox, titleBox, title, urlBox, linkBox, mediaBox));
        android.widget.CheckBox pageTextBox = (android.widget.CheckBox) box.findViewById(R.id.chkpagetext);
        android.widget.CheckBox pageUrlBox = (android.widget.CheckBox) box.findViewById(R.id.chkpageurl);
        pageTextBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorListener3(this, pageUrlBox, pageTextBox));
        pageUrlBox.setOnCheckedChangeListener(new app.listeners.CheckBoxColorListener3(this, pageTextBox, pageUrlBox));
        box.findViewById(R.id.btnpagesave).setOnClickListener(new app.listeners.ProcessPageClickListener(this,
                pageTextBox, pageUrlBox));
        box.findViewById(R.id.btnnotecancel).setOnClickListener(new app.listeners.PopupCloseListener(this));
        box.findViewById(R.id.btnnoteback).setOnClickListener(new app.listeners.MainPopupDismissClick(this));
        showToolPopup(this, box);
    }

    /**
     * Puts the text first in My Note (the note preferences "ifbroswerpad": the note content&lt;Size&gt;
     * that mynote opens), above what the note held.
     */
    @SuppressLint("ApplySharedPref")
    public void saveContentEntry(String text) {
        SharedPreferences prefs = getSharedPreferences("ifbroswerpad", 0);
        int size = prefs.getInt("Size", 1);
        String note = prefs.getString("content" + size, "");
        String entry = text.endsWith("\n") ? text : text + "\n";
        prefs.edit().putString("content" + size, note.isEmpty() ? entry : entry + "\n" + note).commit();
        showToast(this, getString(R.string.noteadded));
    }

    /**
     * The page text, sent by the page's script through the INTERFACE bridge (ActivityInitTask's
     * pageBridge, on a bridge thread). currentStep tells what it was asked for: 19 puts it into
     * My Note after the selected pieces, 2 (and 6, the text of webView2's page) shows it to read
     * in webView2 (step 7), 3 translates it there (step 8, translate.google.com into languageCode).
     */
    public void processContent(final String text) {
        final String body = text == null ? "" : text;
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int step = currentStep;
                if (step == 19) {
                    currentStep = 0;
                    String entry = selectedText + body;
                    if (!entry.trim().isEmpty()) {
                        saveContentEntry(entry);
                    }
                } else if (step == 2 || step == 6) {
                    currentStep = 7;
                    String html = "<html><body style=\"font-family:sans-serif;padding:12px;white-space:pre-wrap\">"
                            + TextUtils.htmlEncode(body) + "</body></html>";
                    webView2.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                } else if (step == 3) {
                    currentStep = 8;
                    // Long pages are cut, an address holds a few thousand characters at most.
                    String part = body.length() > 4000 ? body.substring(0, 4000) : body;
                    String lang = languageCode == null || languageCode.isEmpty() ? "en" : languageCode;
                    webView2.loadUrl("https://translate.google.com/?sl=auto&tl=" + lang + "&text="
                            + Uri.encode(part) + "&op=translate");
                }
            }
        });
    }

    /**
     * Save as PDF (main menu): asks for the file name (the page title), then PrintDialogListener
     * prints the page through the print service.
     */
    public static void showSavePdfDialog(MainActivity activity) {
        View box = activity.getLayoutInflater().inflate(R.layout.pdfdialog, null);
        EditText name = (EditText) box.findViewById(R.id.editpdfname);
        String title = activity.webView.getTitle();
        name.setText(sanitizeFileName(title == null || title.isEmpty() ? "Noname" : title, true));
        name.setOnTouchListener(new app.listeners.EditTextClearTouchListener(activity, name));
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).setView(box)
                .setNegativeButton(R.string.cancel, new app.listeners.NoOpDialogListener(activity)).create();
        box.findViewById(R.id.btnpdfsave).setOnClickListener(new app.listeners.PrintDialogListener(activity, name, box, dialog));
        dialog.show();
    }

    /** Shares the page shown: its title and address, through the chooser. */
    public static void sharePage(MainActivity activity, WebView view) {
        String url = view.getUrl();
        if (url == null || url.isEmpty()) {
            url = activity.currentPageUrl;
        }
        String title = view.getTitle();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (title != null && !title.isEmpty()) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.sharepage)));
    }

    /** Shares this app: a line about it with its store address, through the chooser. */
    public static void shareApp(MainActivity activity) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.shareappbody)
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.shareapp)));
    }

    /** Rate this app (PlayClickListener, with autoPlay): the store app opens at the package. */
    public static void openWithAutoPlay(MainActivity activity, String packageName) {
        openPlayStore(activity, packageName);
    }

    /** Rate this app (PlayClickListener, without autoPlay): the store's web page opens in the page. */
    public static void openWithoutAutoPlay(MainActivity activity, String packageName) {
        activity.loadUrlWithCache("https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Opening a file while file access is off: a popup offers to allow it (FileAccessListener,
     * which then opens the picker).
     */
    public static void showExitWarning(MainActivity activity) {
        View box = activity.getLayoutInflater().inflate(R.layout.filewarn, null);
        final PopupWindow popup = showToolPopup(activity, box);
        box.findViewById(R.id.btnallowfile).setOnClickListener(new app.listeners.FileAccessListener(activity, popup));
        box.findViewById(R.id.btnfilecancel).setOnClickListener(new app.listeners.PopupDismissClickListener3(activity, popup));
    }

    /** The file picked to open (request 2020): it loads in the page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020) {
            clearPending2 = false;
            startPending = false;
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Uri uri = data.getData();
                String path = null;
                try {
                    path = getPathFromUri(this, uri);
                } catch (Exception ignored) {
                }
                String url = path != null && new File(path).exists() ? Uri.fromFile(new File(path)).toString() : uri.toString();
                updateUrlBar(url);
                loadUrlWithCache(url);
            }
        }
    }

    /**
     * Desktop / mobile site (main menu): unless "don't show again" was chosen
     * (Settings.dontshowdesktopwarn) a popup says the page reloads (DesktopWarnClickListener).
     */
    public static void showDesktopWarning(MainActivity activity) {
        if (activity.getSharedPreferences("Settings", 0).getBoolean("dontshowdesktopwarn", false)) {
            if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
                activity.controlsPopup.dismiss();
            }
            toggleDesktopMode(activity);
            return;
        }
        View box = activity.getLayoutInflater().inflate(R.layout.desktopwarn, null);
        PopupWindow popup = showToolPopup(activity, box);
        box.findViewById(R.id.btndesktopok).setOnClickListener(new app.listeners.DesktopWarnClickListener(activity,
                (android.widget.CheckBox) box.findViewById(R.id.chkdontshow), popup));
        box.findViewById(R.id.btndesktopcancel).setOnClickListener(new app.listeners.PopupDismissClick(activity, popup));
        box.findViewById(R.id.btndesktopback).setOnClickListener(new app.listeners.OpenMenuListener(activity));
    }

    /**
     * Switches the page between the desktop site (a Windows Firefox user agent, the page laid out
     * wide) and the mobile site (mobileUserAgent, the mobile Chrome agent); the page's choice is
     * kept (BkPage&lt;n&gt;.Enabledesktop) and the page reloads.
     */
    @SuppressLint("ApplySharedPref")
    public static void toggleDesktopMode(MainActivity activity) {
        activity.desktopMode = !activity.desktopMode;
        activity.getSharedPreferences("BkPage" + (activity.currentPage - 1), 0).edit()
                .putBoolean("Enabledesktop", activity.desktopMode).commit();
        if (activity.desktopMode) {
            activity.webSettings.setUseWideViewPort(false);
            activity.webSettings.setLoadWithOverviewMode(false);
            activity.webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:90.0) Gecko/20100101 Firefox/90.0");
        } else {
            activity.webSettings.setUseWideViewPort(true);
            activity.webSettings.setLoadWithOverviewMode(true);
            activity.webSettings.setUserAgentString(activity.mobileUserAgent);
        }
        activity.webView.reload();
    }

    /**
     * Settings (main menu): the search engine, the blockers, file access, and, once, emptying the
     * blocked hosts or the cookies; Save stores them (SettingsSaveTask). "Blocked hosts" turns the
     * dialog into the editor of AD_HOST1; the neutral button blocks the page shown (AdHostSaver).
     */
    public static void showSettingsDialog(final MainActivity activity) {
        final View box = activity.getLayoutInflater().inflate(R.layout.settingsdialog, null);
        final int[] ids = {R.id.chkxyz, R.id.chkbitly, R.id.chkabc, R.id.chkwin, R.id.chklive, R.id.chkbiz,
                R.id.chktv, R.id.chkme, R.id.chkfun, R.id.chkclub, R.id.chklife, R.id.chktop, R.id.chkvip,
                R.id.chkanimated, R.id.chkfbins, R.id.chkfileaccess, R.id.chkclearhosts, R.id.chkclearcookies,
                R.id.chkgoogle, R.id.chkbing};
        final android.widget.CheckBox[] c = new android.widget.CheckBox[ids.length];
        for (int i = 0; i < ids.length; i++) {
            c[i] = (android.widget.CheckBox) box.findViewById(ids[i]);
        }
        boolean[] state = {activity.xyzBlocker, activity.bitLyBlocker, activity.abcBlocker, activity.winBlocker,
                activity.liveBlocker, activity.bizBlocker, activity.tvBlocker, activity.meBlocker, activity.funBlocker,
                activity.clubBlocker, activity.lifeBlocker, activity.topBlocker, activity.vipBlocker,
                activity.animatedBlocker, activity.blockFacebook, activity.allowFileAccess, false, false,
                !activity.bingEngine, activity.bingEngine};
        for (int i = 0; i < ids.length; i++) {
            c[i].setChecked(state[i]);
        }
        // The preview's player (DownloadPreview, NotificID): 1 the app's own, 0 the web page.
        final android.widget.CheckBox player = (android.widget.CheckBox) box.findViewById(R.id.chkplayer);
        player.setChecked(activity.getSharedPreferences("Settings", 0).getInt("NotificID", 1) == 1);
        app.listeners.CheckBoxColorListener once = new app.listeners.CheckBoxColorListener(activity, c[16], c[17]);
        c[16].setOnCheckedChangeListener(once);
        c[17].setOnCheckedChangeListener(once);
        // The two engine boxes: one of them is checked.
        c[18].setOnCheckedChangeListener(new app.listeners.CheckedSyncListener(activity, c[19]));
        c[19].setOnCheckedChangeListener(new app.listeners.ToggleCheckListener(activity, c[18]));
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.settings)
                .setView(box)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.getSharedPreferences("Settings", 0).edit().putInt("NotificID", player.isChecked() ? 1 : 0).apply();
                        new Thread(new app.listeners.SettingsSaveTask(activity, c[16], c[14], c[15], c[13], c[0], c[1],
                                c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[19],
                                new Handler(activity.getMainLooper()), c[17])).start();
                    }
                })
                // The hosts editor may have the keyboard up.
                .setNegativeButton(R.string.cancel, new app.listeners.HideKeyboardClickListener(activity, box.findViewById(R.id.edithosts)))
                .setNeutralButton(R.string.blockthis, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String url = activity.webView.getUrl();
                        if (url == null || !url.startsWith("http")) {
                            url = activity.currentPageUrl;
                        }
                        if (url != null && !url.isEmpty()) {
                            new Thread(new app.listeners.AdHostSaver(activity, url,
                                    new Handler(activity.getMainLooper()))).start();
                        }
                    }
                })
                .create();
        dialog.show();
        android.widget.LinearLayout top = (android.widget.LinearLayout) box.findViewById(R.id.layset);
        android.widget.ScrollView scroll = (android.widget.ScrollView) box.findViewById(R.id.scrollsettings);
        android.widget.LinearLayout hosts = (android.widget.LinearLayout) box.findViewById(R.id.layhosts);
        EditText hostText = (EditText) box.findViewById(R.id.edithosts);
        android.widget.CheckBox exact = (android.widget.CheckBox) box.findViewById(R.id.chkexact);
        RelativeLayout bar = (RelativeLayout) box.findViewById(R.id.layhostbar);
        RelativeLayout confirm = (RelativeLayout) box.findViewById(R.id.layhostconfirm);
        exact.setChecked(activity.exactMatch);
        box.findViewById(R.id.btnadhosts).setOnClickListener(new app.listeners.ShowAdHostsListener(activity, top, scroll, hosts, dialog, hostText));
        box.findViewById(R.id.btnsetclose).setOnClickListener(new app.listeners.DismissDialogListener(activity, dialog));
        box.findViewById(R.id.btnhostsave).setOnClickListener(new app.listeners.AdHostSaveListener(activity, exact, hostText));
        // Emptying the editor: its "clear" label, or the clear icon at its end (which hides the label).
        TextView clearHosts = (TextView) box.findViewById(R.id.tvhostclear);
        clearHosts.setOnClickListener(new app.listeners.ClearTextClickListener(activity, hostText));
        hostText.setOnTouchListener(new app.listeners.ClearButtonTouchListener(activity, hostText, clearHosts));
        // Back from the editor: with unsaved changes it asks first (layhostconfirm).
        box.findViewById(R.id.btnhostback).setOnClickListener(new app.listeners.SearchClickListener2(activity, hostText, confirm, bar, top, scroll, hosts, dialog));
        hostText.setOnKeyListener(new app.listeners.BackKeyHandler(activity, hostText, confirm, bar, top, scroll, hosts, dialog));
        box.findViewById(R.id.btnhostconfirm).setOnClickListener(new app.listeners.AdHostSaveClickListener(activity, exact, hostText, top, scroll, hosts, confirm, bar, dialog));
        box.findViewById(R.id.btnhostdiscard).setOnClickListener(new app.listeners.ViewVisibilityClick(activity, top, scroll, hosts, confirm, bar, dialog));
        // Cancel of that question: the editor stays, with its own bar again.
        box.findViewById(R.id.btnhostkeep).setOnClickListener(new app.listeners.LayoutSwapClickListener(activity, confirm, bar));
    }

    /**
     * Reloads the block list after the blockers changed (SettingsSaveTask, on its worker): the
     * blocked hosts of AD_HOST1 into adHosts, and the blocked answer ready.
     */
    public void loadAdHosts() {
        initBlockLists(this, 1);
        prepareBlockedResponse(this);
    }

    /**
     * The status line of a screen (its statusView): the text shown, the line gone when it is
     * empty (Pages while a block-list entry is lifted, AdHostCleaner).
     */
    public static void setStatusText(android.app.Activity activity, String text) {
        View view = activity.findViewById(R.id.statusView);
        if (!(view instanceof TextView)) {
            return;
        }
        ((TextView) view).setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * The answer to a blocked request (BrowserWebViewClient): a page that says it is blocked
     * (cachedStream, blockedPageResponse).
     */
    public static void prepareBlockedResponse(Context context) {
        byte[] page = ("<html><body><p>" + TextUtils.htmlEncode(context.getString(R.string.pageblocked))
                + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // One stream answers every blocked request: closing it after a read rewinds it.
        cachedStream = new ByteArrayInputStream(page) {
            @Override
            public void close() {
                reset();
            }
        };
        blockedPageResponse = new WebResourceResponse("text/html", "utf-8", cachedStream);
    }

    /**
     * Clear cache and data (main menu): a popup asks, with "also the history" (ClearDataListener),
     * or resets all pages (ConfirmClickListener).
     */
    public static void showClearCacheWarning(MainActivity activity) {
        View box = activity.getLayoutInflater().inflate(R.layout.clearwarn, null);
        final PopupWindow popup = showToolPopup(activity, box);
        box.findViewById(R.id.btnclearcache).setOnClickListener(new app.listeners.ClearDataListener(activity, popup,
                (android.widget.CheckBox) box.findViewById(R.id.chkclearvisited)));
        box.findViewById(R.id.btnresetall).setOnClickListener(new app.listeners.ConfirmClickListener(activity));
        box.findViewById(R.id.btnclearcancel).setOnClickListener(new app.listeners.PopupDismissClickListener(activity));
    }

    /**
     * Resets all pages: the saved pages and their history go (resetBrowserData on a worker), then
     * one new empty page is shown (DelayedUiRefreshTask).
     */
    public static void clearBrowsingData(MainActivity activity) {
        new Thread(new app.listeners.DelayedUiRefreshTask(activity, new Handler(activity.getMainLooper()))).start();
    }

    /**
     * Forgets the open pages: the page list (BackPagerInfo) and each page's BkPage&lt;n&gt; are
     * emptied, one page is left and its history is empty; unless keepCache the cache folder goes
     * too. Runs on a worker: no view is touched.
     */
    @SuppressLint("ApplySharedPref")
    public static void resetBrowserData(MainActivity activity, boolean keepCache) {
        for (int slot = 0; slot < Math.max(activity.totalPages, 1); slot++) {
            activity.getSharedPreferences("BkPage" + slot, 0).edit().clear().commit();
        }
        activity.prefsEditor.clear();
        activity.prefsEditor.putInt("totalpage", 1);
        activity.prefsEditor.putInt("currpageNo", 1);
        activity.prefsEditor.commit();
        activity.totalPages = 1;
        activity.currentPage = 1;
        activity.backwardHistory = "";
        activity.forwardHistory = "";
        activity.backwardBuffer = new StringBuilder();
        activity.contentBuffer = new StringBuilder();
        activity.currentUrl2 = "";
        activity.currentPageUrl = "";
        activity.pageTitle = "";
        if (!keepCache) {
            deleteRecursive(activity.getCacheDir(), false);
        }
    }

    /** After the reset (DelayedUiRefreshTask): the web view forgets its page, history and cache. */
    public void refreshPageState() {
        webView.stopLoading();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        clearHistoryWhenOn(webView.getUrl());
        updateUrlBar("");
        updateNavButtons();
    }

    /** After the reset while find in page was open: the find bar closes, then home is shown. */
    public void applyPendingClear() {
        clearPending = false;
        overlayLayout2.setVisibility(View.GONE);
        resetSearchState();
        restoreHomeView();
    }

    /** Reloads the visited pages for the suggestions (loadVisited) on a worker. */
    public void loadVisitedPages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadVisited();
            }
        }).start();
    }

    /**
     * Reads the screen height (screenHeight) and the height of one row of a popup (popupGap,
     * 48 dp), with which the link popups (WebViewLongClickListener, WebLongClickListener) keep
     * clear of the bottom of the screen.
     */
    public void loadScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
            metrics = getResources().getDisplayMetrics();
        }
        screenHeight = metrics.heightPixels;
        popupGap = Math.round(48f * metrics.density);
    }

    /**
     * Opens the store page of an app (CustomWebViewClient, for an intent: link whose app is not
     * installed; ShareLinkListener, for this app): the store app, else the store's web page.
     */
    public static void openPlayStore(MainActivity activity, String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) {
            packageName = activity.getPackageName();
        }
        packageName = packageName.trim();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException noStore) {
            String web = "https://play.google.com/store/apps/details?id=" + packageName;
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
            } catch (Exception noBrowser) {
                if (activity.webView != null) {
                    activity.webView.loadUrl(web);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Enables the back and forward buttons when there is somewhere to go: the web view's own
     * history, or the page's saved history (backwardBuffer/backwardHistory,
     * contentBuffer/forwardHistory, entries ending in a newline).
     */
    public void updateNavButtons() {
        boolean back = false;
        boolean forward = false;
        try {
            if (webView != null) {
                back = webView.canGoBack();
                forward = webView.canGoForward();
            }
        } catch (Exception ignored) {
        }
        if (!back) {
            back = (backwardBuffer != null && backwardBuffer.length() > 0)
                    || (backwardHistory != null && backwardHistory.contains("\n"));
        }
        if (!forward) {
            forward = (contentBuffer != null && contentBuffer.length() > 0)
                    || (forwardHistory != null && forwardHistory.contains("\n"));
        }
        try {
            // A disabled button shows its arrow dimmed.
            if (backButton != null) {
                backButton.setEnabled(back);
                backButton.setImageResource(R.drawable.ic_movebackward);
                backButton.setImageAlpha(back ? 255 : 90);
            }
            if (forwardButton != null) {
                forwardButton.setEnabled(forward);
                forwardButton.setImageResource(R.drawable.ic_moveforward);
                forwardButton.setImageAlpha(forward ? 255 : 90);
            }
        } catch (Exception ignored) {
        }
    }
}
