/*
 * Handles one page's WebView events: full-screen views, file uploads, script alerts, favicons and
 * load progress. Results go into shared fields on item.pages such as customView,
 * customViewCallback, filePathCallback, pageTitles and clearPending. A finished load is tracked
 * and may inject a script that passes a video element's src through alert, which onJsAlert then
 * stores as the page's title. The finished load also starts PageStateUpdater on a thread. A
 * received favicon can start PageIconSaver, which later hands off to PageIconSaverUi.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.listeners.PageStateUpdater;
import sites.google.com.hctandr.videodownloader.Pages.PageItem;

/**
 * Chrome client bound to one page. Every callback first checks that this page is the active one,
 * the same way the click listener does.
 */
public class PageRefreshTask extends WebChromeClient {

    /**
     * index is the page's position outside tab mode; in tab mode the WebView's Integer tag is used
     * instead.
     */
    public final PageItem item;
    public final int index;
    public final WebView webView;
    /**
     * clearButton is shown when an alert delivers a message or a matching video URL finishes
     * loading, and hidden in the other handled cases.
     */
    public final ImageButton clearButton;
    public final EditText urlField;
    public final AppCompatSeekBar progressBar;
    public final ImageButton stopButton;
    public final ImageButton reloadButton;
    public final RelativeLayout topLayout;
    public final RelativeLayout bottomLayout;
    public final ImageView siteIcon;
    public final ImageButton extraButton1;
    public final ImageButton extraButton2;
    public final ImageView extraIcon;

    public PageRefreshTask(PageItem item, int index, WebView webView, ImageButton clearButton, EditText urlField, AppCompatSeekBar progressBar, ImageButton stopButton, ImageButton reloadButton, RelativeLayout topLayout, RelativeLayout bottomLayout, ImageView siteIcon, ImageButton extraButton1, ImageButton extraButton2, ImageView extraIcon) {
        this.item = item;
        this.index = index;
        this.webView = webView;
        this.clearButton = clearButton;
        this.urlField = urlField;
        this.progressBar = progressBar;
        this.stopButton = stopButton;
        this.reloadButton = reloadButton;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.siteIcon = siteIcon;
        this.extraButton1 = extraButton1;
        this.extraButton2 = extraButton2;
        this.extraIcon = extraIcon;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        boolean ok = false;
        // The rule is the same as in the click listener: position + 1 == currentPage, or in tab
        // mode the tag value equals currentPage - 1.
        if (!item.pages.useWebViewTag && (item.pages.currentPage == (this.index + 1))) {
            ok = true;
        } else if (item.pages.useWebViewTag) {
            int tabIndex = (Integer) this.webView.getTag();
            if (tabIndex == item.pages.currentPage - 1) {
                ok = true;
            } else {
                ok = false;
            }
        }
        if (ok) {
            try {
                // inCustomView is set before the duplicate check. If a view is already shown,
                // onHideCustomView runs instead and clears the flag, and the new view is not
                // shown, so a second request only closes the first.
                item.pages.inCustomView = true;
                if (item.pages.customView != null) {
                    onHideCustomView();
                    return;
                }
                item.pages.customView = view;
                // The current system UI flags are kept so onHideCustomView can restore them, and
                // the screen is forced to landscape for the full-screen view.
                item.pages.savedUiVisibility = item.pages.getWindow().getDecorView().getSystemUiVisibility();
                item.pages.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                item.pages.customViewCallback = callback;
                final FrameLayout decor = (FrameLayout) item.pages.getWindow().getDecorView();
                // The view is added at full size on top of the decor view, so it covers the whole
                // window.
                decor.addView(item.pages.customView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                ));
            } catch (Exception error) {
                // ignore
            }
        }
    }

    @Override
    public void onHideCustomView() {
        boolean ok = false;
        if (!item.pages.useWebViewTag && (item.pages.currentPage == (this.index + 1))) {
            ok = true;
        } else if (item.pages.useWebViewTag) {
            int tabIndex = (Integer) this.webView.getTag();
            if (tabIndex == item.pages.currentPage - 1) {
                ok = true;
            } else {
                ok = false;
            }
        }
        if (ok) {
            // The view is removed, the UI flags and orientation are restored, and WebView is told
            // the view is gone. A missing callback throws inside the try, and the state below is
            // still cleared.
            if (item.pages.customView != null) {
                ((FrameLayout) item.pages.getWindow().getDecorView()).removeView(item.pages.customView);
            }
            item.pages.customView = null;
            try {
                item.pages.getWindow().getDecorView().setSystemUiVisibility(item.pages.savedUiVisibility);
                item.pages.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                item.pages.customViewCallback.onCustomViewHidden();
            } catch (Exception error) {
            }
            item.pages.customViewCallback = null;
            item.pages.inCustomView = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams chooserParams) {
        boolean ok = false;
        if (!item.pages.useWebViewTag && (item.pages.currentPage == (this.index + 1))) {
            ok = true;
        } else if (item.pages.useWebViewTag) {
            int tabIndex = (Integer) view.getTag();
            if (tabIndex == item.pages.currentPage - 1) {
                ok = true;
            } else {
                ok = false;
            }
        }
        if (ok) {
            try {
                // An earlier unanswered upload is cancelled by passing null, so WebView is not
                // left waiting on it once the new callback replaces it.
                if (item.pages.filePathCallback != null) {
                    item.pages.filePathCallback.onReceiveValue(null);
                    item.pages.filePathCallback = null;
                }
            } catch (Exception errormsg) {
                // ignore
            }
            try {
                item.pages.filePathCallback = callback;
                // The chooser accepts any type and several files, and the result returns to the
                // activity under request code 1.
                final Intent intent = chooserParams.createIntent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                item.pages.startActivityForResult(intent, 1);
            } catch (Exception ignore) {
            }
        }
        // Returns true in every case, including for an inactive page, which tells WebView the
        // request was taken over.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // position is the stored index, or the tag in tab mode, and selects the pageTitles slot.
        int position = this.index;
        boolean ok = false;
        if (!item.pages.useWebViewTag && ((position + 1) == item.pages.currentPage)) {
            ok = true;
        } else if (item.pages.useWebViewTag) {
            position = (Integer) this.webView.getTag();
            ok = (position == item.pages.currentPage - 1);
        }
        // A non-empty alert on the active page is kept as the page's title and shows clearButton.
        // Any other alert empties that slot and hides the button.
        if (ok && message != null && !message.isEmpty()) {
            try {
                this.clearButton.setVisibility(View.VISIBLE);
                item.pages.pageTitles.set(position, message);
            } catch (Exception err) {
            }
        } else {
            try {
                if (this.clearButton != null) {
                    this.clearButton.setVisibility(View.GONE);
                }
                item.pages.pageTitles.set(position, "");
            } catch (Exception err) {
            }
        }
        // The alert is confirmed at once and true is returned, so no dialog appears and the page
        // script continues.
        result.confirm();
        return true;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored because the two-argument form always forces
        // landscape.
        onShowCustomView(view, callback);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap favicon) {
        super.onReceivedIcon(view, favicon);
        // Icons are saved only while clearPending is set, and PageIconSaverUi resets it after a
        // save.
        if (item.pages.clearPending && favicon != null) {
            boolean ok = false;
            if (!item.pages.useWebViewTag && ((this.index + 1) == item.pages.currentPage)) {
                ok = true;
            } else if (item.pages.useWebViewTag) {
                int position = (Integer) this.webView.getTag();
                ok = (position == item.pages.currentPage - 1);
            }
            if (ok) {
                try {
                    WebBackForwardList myWebBackForwardList;
                    myWebBackForwardList = view.copyBackForwardList();
                    if (myWebBackForwardList != null) {
                        int currentIndex = myWebBackForwardList.getCurrentIndex();
                        if (currentIndex >= 0 && currentIndex < myWebBackForwardList.getSize()) {
                            String pageUrl = myWebBackForwardList.getItemAtIndex(currentIndex).getUrl();
                            String urlT = this.urlField.getText().toString();
                            // The icon is saved only when the current history entry is an http URL
                            // exactly equal to the URL field text, so it is stored only for the
                            // page the field shows.
                            if (pageUrl.startsWith("http") && pageUrl.equals(urlT)) {
                                Handler handler = new Handler(item.pages.getMainLooper());
                                new Thread(new PageIconSaver(this, pageUrl, favicon, handler)).start();
                            }
                        }
                    }
                } catch (Exception err) {
                }
            }
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // position is the index or the tab tag, and it is passed to PageStateUpdater.
        int position = this.index;
        boolean ok = false;
        if (!item.pages.useWebViewTag && ((position + 1) == item.pages.currentPage)) {
            ok = true;
        } else if (item.pages.useWebViewTag) {
            position = (Integer) this.webView.getTag();
            ok = (position == item.pages.currentPage - 1);
        }
        if (ok && progressBar != null) {
            // While skipNextUpdate is set, the stop and reload buttons are left as they are during
            // loading.
            if (!item.pages.skipNextUpdate) {
                try {
                    this.stopButton.setVisibility(View.VISIBLE);
                    this.reloadButton.setVisibility(View.GONE);
                } catch (Exception ignore) {
                }
            }
            // Only multiples of 10 move the bar, so 37 leaves it where 30 put it and 40 updates
            // it.
            if (newProgress % 10 == 0) {
                this.progressBar.setProgress(newProgress);
            }
            if (newProgress == 100) {
                // At 100 the bar is set to 100 above and then reset to 0 here.
                this.progressBar.setProgress(0);
                // A saved back entry is on: Back walks the saved list on, not back to the page left.
                if (item.pages.savedEntryLoading) {
                    item.pages.savedEntryLoading = false;
                    this.webView.clearHistory();
                }
                // A restore or a skipped update bypasses tracking. Only skipNextUpdate is reset
                // here; isRestoring is left as it is.
                if (item.pages.isRestoring || item.pages.skipNextUpdate) {
                    item.pages.skipNextUpdate = false;
                } else {
                    try {
                        String trackUrl = "";
                        WebBackForwardList myWebBackForwardList;
                        myWebBackForwardList = this.webView.copyBackForwardList();
                        if (myWebBackForwardList != null) {
                            // size and currentIndex come from this one history snapshot and are
                            // passed on unchanged with it.
                            int size = myWebBackForwardList.getSize();
                            int currentIndex = myWebBackForwardList.getCurrentIndex();
                            if (currentIndex >= 0 && currentIndex < myWebBackForwardList.getSize()) {
                                try {
                                    trackUrl = myWebBackForwardList.getItemAtIndex(currentIndex).getUrl();
                                } catch (Exception ignore) {
                                    trackUrl = "";
                                }
                                if (trackUrl != null && (trackUrl.startsWith("http") || trackUrl.startsWith("file://"))) {
                                    try {
                                        // skipTracking suppresses trackPage and the cursor hide,
                                        // but the script and PageStateUpdater steps below still
                                        // run.
                                        if (!item.pages.skipTracking) {
                                            Pages.trackPage(item.pages, trackUrl, this.urlField, this.webView, this.topLayout, this.bottomLayout, this.siteIcon);
                                            urlField.setCursorVisible(false);
                                        }
                                    } catch (Exception ignore) {}

                                    // URLs matching the first fragment get the script. URLs
                                    // matching only the second fragment just hide clearButton, and
                                    // any other URL hides it too.
                                    if (trackUrl.contains("tiktok.") || trackUrl.contains("snapchat.com/")) {
                                        if (trackUrl.contains("tiktok.")) {
                                            String jsCode;
                                            // scriptInjected gates injection. URLs containing /@
                                            // get one script, and other URLs get a variant that
                                            // also removes a page element. Each runs by loading a
                                            // javascript: URL into this WebView, and its alert
                                            // lands in onJsAlert.
                                            if (!item.pages.scriptInjected) {
                                                if (trackUrl.contains("/@")) {
                                                    jsCode = "javascript:(function() { var ban = document.getElementsByClassName('jsx-1363823401 not-now')[0];if(ban != null){ban.click();}var el1s = document.getElementsByClassName('swiper-slide jsx-1309313761 player swiper-slide-active');if (el1s.length<=0){el1s = document.getElementsByClassName('swiper-slide jsx-1200406828 player swiper-slide-active');}if (el1s.length>0){var el2s = el1s[0].getElementsByClassName('jsx-3635099991 tiktok-player')[0];var video = el2s.getElementsByTagName('video')[0];if(typeof(video)!=='undefined' && video){var jsonData = video.getAttribute('src');if(jsonData.indexOf('video_mp4') > -1){alert(jsonData);}}}else { var el2 = document.getElementsByClassName('player')[0];if(typeof(el2)!=='undefined' && el2){var video = el2.getElementsByTagName('video')[0];if(typeof(video)!=='undefined' && video){var jsonData = video.getAttribute('src');if(typeof(jsonData)!=='undefined' && jsonData){if(jsonData.indexOf('https') > -1){alert(jsonData);}}}}else { var video = document.getElementsByTagName('video')[0];if(typeof(video)!=='undefined' && video){var jsonData = video.getAttribute('src');if(typeof(jsonData)!=='undefined' && jsonData){if(jsonData.indexOf('https') > -1){alert(jsonData);}}}}}})()";
                                                    this.webView.loadUrl(jsCode);
                                                } else {
                                                    if (!item.pages.scriptInjected) {
                                                        jsCode = "javascript:(function() { var ban = document.getElementsByClassName('jsx-1363823401 not-now')[0];if(ban != null){ban.click();}ban = document.getElementsByClassName('jsx-1812151264 footer-guide')[0];if(ban != null){ban.remove();}var el1s = document.getElementsByClassName('swiper-slide jsx-1309313761 player swiper-slide-active');if (el1s.length<=0){el1s = document.getElementsByClassName('swiper-slide jsx-1200406828 player swiper-slide-active');}if (el1s.length>0){var el2s = el1s[0].getElementsByClassName('jsx-3635099991 tiktok-player')[0];var video = el2s.getElementsByTagName('video')[0];if(typeof(video)!=='undefined' && video){var jsonData = video.getAttribute('src');if(jsonData.indexOf('video_mp4') > -1){alert(jsonData);}}}else { var el2 = document.getElementsByClassName('player')[0];if(typeof(el2)!=='undefined' && el2){var video = el2.getElementsByTagName('video')[0];if(typeof(video)!=='undefined' && video){var jsonData = video.getAttribute('src');if(typeof(jsonData)!=='undefined' && jsonData){if(jsonData.indexOf('https') > -1){alert(jsonData);}}}}else { var video = document.getElementsByTagName('video')[0];if(typeof(video)!=='undefined' && video){var jsonData = video.getAttribute('src');if(typeof(jsonData)!=='undefined' && jsonData){if(jsonData.indexOf('https') > -1){alert(jsonData);}}}}}})()";
                                                        this.webView.loadUrl(jsCode);
                                                    }
                                                }
                                            }
                                            // clearButton is shown for URLs containing /@ or
                                            // /video/; other URLs on this host leave it unchanged.
                                            if (trackUrl.contains("/@") || trackUrl.contains("/video/")) {
                                                this.clearButton.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (this.clearButton != null) {
                                                this.clearButton.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        try {
                                            this.clearButton.setVisibility(View.GONE);
                                        } catch (Exception ignore) {
                                        }
                                    }
                                    // The title, history snapshot, indices and URL go to
                                    // PageStateUpdater on a new thread, with a main-looper handler
                                    // to post back to.
                                    String pageTitle = this.webView.getTitle();
                                    Handler uiHandler = new Handler(item.pages.getMainLooper());
                                    new Thread(new PageStateUpdater(this, currentIndex, position, myWebBackForwardList, size, pageTitle, trackUrl, uiHandler)).start();
                                }
                            }
                        }
                    } catch (Exception ignore) {}
                }
                // Every 100% load on the active page ends by swapping stop for reload, whether or
                // not tracking ran.
                this.stopButton.setVisibility(View.GONE);
                this.reloadButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
