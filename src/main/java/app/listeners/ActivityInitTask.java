/*
 * Fills MainActivity's view fields from its layout, then sets up the primary web view and a
 * secondary one, writing every result back into the activity's fields. It first looks up the views
 * and then calls the activity's static initControls and initListeners. Next it reads the
 * "Settings" preferences and the per-page bookmark preferences to choose cookie, zoom, cache,
 * file-access and user-agent settings for webView. One script bridge object is shared by both web
 * views, and each view gets its own clients and listeners. Exceptions inside the try blocks are
 * swallowed, so a failing step leaves its fields unchanged, but the web view setup outside those
 * blocks is not guarded.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Finds the main views of MainActivity and configures both of its web views.
 */
public class ActivityInitTask implements Runnable {
    /**
     * Activity whose fields run() reads and fills; the listeners and the bridge built here also
     * receive it.
     */
    public final MainActivity activity;

    public ActivityInitTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The order of steps matters, because later steps read fields that earlier ones set, such as
     * webSettings, mobileUserAgent and desktopMode.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        // Initialize views
        try {
            // All lookups share one try, so if one cast throws, the fields after it keep their
            // previous values while the rest of run() continues.
            activity.browserLayout = (RelativeLayout) activity.findViewById(R.id.weblayout);
            activity.statusText = (TextView) activity.findViewById(R.id.statusView);
            activity.pageCounter = (TextView) activity.findViewById(R.id.pageno);

            activity.homeButton = (ImageButton) activity.findViewById(R.id.btnhome);
            activity.menuButton2 = (ImageButton) activity.findViewById(R.id.btnmenu);
            activity.backButton = (ImageButton) activity.findViewById(R.id.btnbackward);
            activity.musicIconButton = (ImageButton) activity.findViewById(R.id.btnitemplaypause);
            activity.forwardButton = (ImageButton) activity.findViewById(R.id.btnforward);
            activity.playButton = (ImageButton) activity.findViewById(R.id.btnstopload);

            activity.animView = (RelativeLayout) activity.findViewById(R.id.adresssearchlay);
            activity.overlayLayout = (RelativeLayout) activity.findViewById(R.id.edittextlay);
            activity.urlField = (EditText) activity.findViewById(R.id.elink);
            activity.progressBar = (ProgressBar) activity.findViewById(R.id.mainprogressbar);
            activity.bookmarkIcon = (ImageView) activity.findViewById(R.id.favor);
            activity.progressBar2 = (ProgressBar) activity.findViewById(R.id.progressBardown);
            activity.overlayLayout2 = (RelativeLayout) activity.findViewById(R.id.searchlay);
            activity.urlInput = (EditText) activity.findViewById(R.id.esearch);
        } catch (Exception ignored106) {
        }

        try {
            // Runs after the lookups, so the view fields are already assigned when these helpers
            // receive the activity; if initControls throws, initListeners is skipped.
            MainActivity.initControls(activity);
            MainActivity.initListeners(activity);
        } catch (Exception ignored5) {
        }

        SharedPreferences prefs = activity.getSharedPreferences("Settings", 0);
        // Only a stored value that differs from this default triggers the version rewrite further
        // down.
        activity.chromeVersion = prefs.getString("ChromeVerA", "90.0.4430.210");
        activity.webView = (WebView) activity.findViewById(R.id.webView);
        activity.webSettings = activity.webView.getSettings();
        CookieManager.getInstance().setAcceptCookie(true);

        activity.webSettings.setPluginState(WebSettings.PluginState.ON);
        activity.webSettings.setJavaScriptEnabled(true);
        activity.webSettings.setSupportZoom(true);
        activity.webSettings.setBuiltInZoomControls(true);
        activity.webView.setHorizontalScrollBarEnabled(true);
        activity.webSettings.setDisplayZoomControls(false);
        activity.webSettings.setDomStorageEnabled(true);
        activity.webSettings.setMixedContentMode(0);
        activity.webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());

        WebIconDatabase iconDatabase = WebIconDatabase.getInstance();
        iconDatabase.open(activity.getDir("icons", 0).getPath());

        // Bookmark settings are kept per page, in files named after currentPage minus one, so
        // currentPage 1 reads "BkPage0".
        SharedPreferences bookmarkPrefs = activity.getSharedPreferences("BkPage" + (activity.currentPage - 1), 0);
        activity.desktopMode = bookmarkPrefs.getBoolean("Enabledesktop", false);

        // Fallback agent, which stays in place if the default agent below cannot be parsed.
        if (activity.mobileUserAgent.isEmpty()) {
            activity.mobileUserAgent = "Mozilla/5.0 (Linux; Android 11) AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/90.0.4430.210 Mobile Safari/537.36";
        }

        try {
            // Keeps the platform prefix of the default agent and appends fixed WebKit and Chrome
            // parts. For "Mozilla/5.0 (Linux; Android 11; wv) AppleWebKit/...", dropping "; wv"
            // leaves the prefix "Mozilla/5.0 (Linux; Android 11) ". Without "AppleWebKit", indexOf
            // returns -1, substring throws, and the fallback is kept.
            String ua = activity.webSettings.getUserAgentString();
            ua = ua.replace("; wv", "");
            String uaPart = ua.substring(0, ua.indexOf("AppleWebKit"));
            if (uaPart != null && !uaPart.isEmpty()) {
                activity.mobileUserAgent = uaPart + "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/90.0.4430.210 Mobile Safari/537.36";
            }
        } catch (Exception ignored107) {
        }

        // Replaces the text after " Chrome/" (8 characters, hence the +8) up to the next space
        // with the stored version; for "...Chrome/90.0.4430.210 Mobile..." versionPart is
        // "90.0.4430.210". replace changes every occurrence of that text, not only the one after
        // Chrome/.
        if (activity.chromeVersion != null && !activity.chromeVersion.equals("90.0.4430.210")) {
            try {
                int chromePos = activity.mobileUserAgent.indexOf(" Chrome/");
                if (chromePos > 0) {
                    String afterChrome = activity.mobileUserAgent.substring(chromePos + 8,
                            activity.mobileUserAgent.length());
                    if (afterChrome != null && afterChrome.contains(" ")) {
                        String versionPart = afterChrome.substring(0, afterChrome.indexOf(" "));
                        if (versionPart != null && !versionPart.isEmpty()) {
                            activity.mobileUserAgent = activity.mobileUserAgent.replace(
                                    versionPart, activity.chromeVersion);
                        }
                    }
                }
            } catch (Exception ignored108) {
            }
        }

        activity.webView.setInitialScale(100);
        String userAgent;
        // Desktop mode turns off wide viewport and overview loading and sends a fixed desktop
        // Firefox agent; otherwise the mobile agent built above is sent.
        if (activity.desktopMode) {
            activity.webSettings.setUseWideViewPort(false);
            activity.webSettings.setLoadWithOverviewMode(false);
            userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:90.0) Gecko/20100101 Firefox/90.0";
        } else {
            activity.webSettings.setUseWideViewPort(true);
            activity.webSettings.setLoadWithOverviewMode(true);
            activity.webView.setScrollbarFadingEnabled(false);
            userAgent = activity.mobileUserAgent;
        }

        activity.webSettings.setUserAgentString(userAgent);

        // One preference controls both file and content access, while cross access from file URLs
        // stays off in either case.
        activity.allowFileAccess = prefs.getBoolean("AllowFileAccess", true);
        activity.webSettings.setAllowFileAccess(activity.allowFileAccess);
        activity.webSettings.setAllowContentAccess(activity.allowFileAccess);
        activity.webSettings.setAllowFileAccessFromFileURLs(false);
        activity.webSettings.setAllowUniversalAccessFromFileURLs(false);
        activity.webSettings.setAppCacheEnabled(false);

        activity.webView.getSettings().setSupportMultipleWindows(false);
        activity.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Offline, cache mode 1 (LOAD_CACHE_ELSE_NETWORK) serves cached copies even when stale;
        // online, -1 (LOAD_DEFAULT) follows normal cache rules.
        if (!activity.isNetworkAvailable()) {
            activity.webSettings.setCacheMode(1);
        } else {
            activity.webSettings.setCacheMode(-1);
        }

        // What the scripts of the pages in webView and webView2 reach under the names the web
        // views give them (Src, INTERFACE, HTMLOUT): processContent alone.
        Object pageBridge = new Object() {
            @JavascriptInterface
            public void processContent(String text) {
                activity.processContent(text);
            }
        };
        // The same object is registered under three names, so a page script calling any of them
        // reaches processContent; webView2 below gets only INTERFACE and HTMLOUT.
        activity.webView.addJavascriptInterface(pageBridge, "Src");
        activity.webView.addJavascriptInterface(pageBridge, "INTERFACE");
        activity.webView.addJavascriptInterface(pageBridge, "HTMLOUT");
        activity.webView.setScrollBarStyle(0);

        // The client is kept in activity.clearState as well as set on the view, so the activity
        // holds a reference to it.
        activity.clearState = activity.new BrowserWebViewClient(null);
        activity.webView.setWebViewClient(activity.clearState);
        activity.webView.setWebChromeClient(activity.new ChromeClient(null));
        activity.webView.setDownloadListener(new SafeDownloadListener(activity));
        activity.webView.setOnTouchListener(new MainTouchListener(activity));
        activity.webView.setOnScrollChangeListener(new ScrollChangeListener(activity));
        activity.webView.setOnLongClickListener(new WebLongClickListener(activity));
        activity.webView.setFindListener(new FindResultListener(activity));

        // The second view gets a lighter setup: scripts on, file access off, app cache on, and its
        // own client, download, long-click and touch handlers.
        activity.webView2 = (WebView) activity.findViewById(R.id.webView0);
        WebSettings webSettings2 = activity.webView2.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        webSettings2.setAllowFileAccess(false);
        webSettings2.setAppCacheEnabled(true);
        webSettings2.setAppCachePath(activity.getCacheDir().getAbsolutePath());
        // Same offline and online cache rule as for webView above.
        webSettings2.setCacheMode(activity.isNetworkAvailable() ? -1 : 1);
        activity.webView2.addJavascriptInterface(pageBridge, "INTERFACE");
        activity.webView2.addJavascriptInterface(pageBridge, "HTMLOUT");
        activity.webView2.setWebChromeClient(activity.new SecondaryChromeClient(null));
        activity.webView2.setWebViewClient(new CustomWebViewClient(activity));
        activity.webView2.setDownloadListener(new DownloadStartListener(activity));
        activity.webView2.setOnLongClickListener(new WebViewLongClickListener(activity));
        activity.webView2.setOnTouchListener(new TouchPositionListener(activity));

        try {
            // A tap opens the download dialog with argument 0 only while isRunning is set; errors
            // in the lookup or in the click are ignored.
            activity.statusText2 = (TextView) activity.findViewById(R.id.Ttextcap);
            activity.statusText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (activity.isRunning) {
                            activity.showDownloadDialog(0);
                        }
                    } catch (Exception ignored6) {
                    }
                }
            });
        } catch (Exception ignored109) {
        }

        try {
            // authority gets the package name and currentUrl3 the installed versionName; if the
            // package lookup throws, currentUrl3 keeps its previous value.
            activity.authority = activity.getPackageName();
            activity.currentUrl3 = activity.getPackageManager().getPackageInfo(activity.authority, 0).versionName;
        } catch (Exception ignored110) {
        }
    }
}
