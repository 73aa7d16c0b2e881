/*
 * Listens to one page's controls in two roles: onClick drives the overlay, search bar, home bar
 * and forward navigation, and onItemClick loads a tapped suggestion row. Both first decide whether
 * this page is the active one, from the stored position or, in tab mode, from the WebView's tag. A
 * forward tap moves through the WebView's own history when it can. Otherwise it starts
 * PageItemLoadRunnable on a thread, which reads the saved entry and posts PageItemUiRunnable back
 * to the main looper. pages.isFetching stays true across that hand-off, so a second tap cannot
 * start another load.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sites.google.com.hctandr.videodownloader.Pages.PageItem;

/**
 * Handles taps on a row of the page's suggestions; only a tap on the page shown schedules a page
 * load.
 */
public class PageItemClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The fields from item to forwardButton are set only by the first constructor and are the ones
     * onClick reads; the second constructor leaves them null or 0.
     */
    public final PageItem item;
    public final int position;
    public final WebView webView;
    public final RelativeLayout overlay;
    public final LinearLayout searchBar;
    public final EditText urlField;
    public final ImageView pageIcon;
    public final RelativeLayout homeBar;
    public final ImageButton homeButton;
    public final ImageButton backButton;
    public final ImageButton forwardButton;
    /**
     * The fields from pageItem to historyIcon are set only by the second constructor, for
     * onItemClick; the first constructor leaves them null or 0.
     */
    public final Pages.PageItem pageItem;
    public final int index;
    public final LinearLayout progressLayout;
    public final EditText urlInput;
    public final RelativeLayout searchLayout;
    public final RelativeLayout urlLayout;
    public final ImageView clearButton;
    public final RelativeLayout suggestionLayout;
    public final RelativeLayout historyLayout;
    public final ImageView historyIcon;

    /**
     * onClick dereferences item, so only a listener built here can serve as a click listener.
     * overlay, searchBar, backButton and forwardButton are null-checked; homeBar, homeButton and
     * pageIcon are used inside catch-all blocks.
     */
    public PageItemClickListener(PageItem item, int position, WebView webView,
                                 RelativeLayout overlay, LinearLayout searchBar,
                                 EditText urlField, ImageView pageIcon,
                                 RelativeLayout homeBar, ImageButton homeButton,
                                 ImageButton backButton, ImageButton forwardButton) {
        this.item = item;
        this.position = position;
        this.webView = webView;
        this.overlay = overlay;
        this.searchBar = searchBar;
        this.urlField = urlField;
        this.pageIcon = pageIcon;
        this.homeBar = homeBar;
        this.homeButton = homeButton;
        this.backButton = backButton;
        this.forwardButton = forwardButton;
        this.pageItem = null;
        this.index = 0;
        this.progressLayout = null;
        this.urlInput = null;
        this.searchLayout = null;
        this.urlLayout = null;
        this.clearButton = null;
        this.suggestionLayout = null;
        this.historyLayout = null;
        this.historyIcon = null;
    }

    /**
     * onItemClick dereferences pageItem, so suggestion lists need a listener built here. When
     * pages.useWebViewTag is set, webView must carry an Integer tag.
     */
    public PageItemClickListener(Pages.PageItem pageItem, int index, WebView webView, LinearLayout progressLayout,
                          EditText urlInput, RelativeLayout searchLayout, RelativeLayout urlLayout,
                          ImageView clearButton, RelativeLayout suggestionLayout,
                          RelativeLayout historyLayout, ImageView historyIcon) {
        this.pageItem = pageItem;
        this.index = index;
        this.webView = webView;
        this.progressLayout = progressLayout;
        this.urlInput = urlInput;
        this.searchLayout = searchLayout;
        this.urlLayout = urlLayout;
        this.clearButton = clearButton;
        this.suggestionLayout = suggestionLayout;
        this.historyLayout = historyLayout;
        this.historyIcon = historyIcon;
        this.item = null;
        this.position = 0;
        this.overlay = null;
        this.searchBar = null;
        this.urlField = null;
        this.pageIcon = null;
        this.homeBar = null;
        this.homeButton = null;
        this.backButton = null;
        this.forwardButton = null;
    }

    @Override
    public void onClick(View view) {
        // p starts as the stored position and is replaced by the tag in tab mode. Later steps
        // index pageBuffers and forwardHistories with it and hand it to PageItemLoadRunnable.
        int p = position;
        boolean ok;
        // The active page is the page shown. Outside tab mode that is the stored position; in tab
        // mode it is the index in the WebView's tag. With currentPage 3, only index 2 passes.
        if (item.pages.useWebViewTag || (p + 1) != item.pages.currentPage) {
            if (item.pages.useWebViewTag) {
                // in tab mode the page index comes from the WebView's tag
                p = (Integer) webView.getTag();
                ok = p == item.pages.currentPage - 1;
            } else {
                ok = false;
            }
        } else {
            ok = true;
        }
        if (ok) {
            // Any tap on the active page clears the popup and menu flags before the code decides
            // what the tap does.
            item.pages.popupVisible = false;
            item.pages.menuVisible = false;
            // Taps are handled in priority order: an open overlay is closed first, then a visible
            // search bar is hidden, then a hidden home bar is shown, and only after those does the
            // tap navigate forward.
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                overlay.setVisibility(View.GONE);
            } else {
                try {
                    if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
                        Pages.hideUrlBar(item.pages, searchBar, overlay, urlField, pageIcon);
                        // After the URL bar is hidden, focus returns to the WebView and the
                        // navigation buttons are refreshed.
                        webView.requestFocus();
                        item.pages.refreshNavigation();
                    } else {
                        try {
                            // Loading stops before anything else, and a pending clear is dropped
                            // by emptying pendingUrl and resetting the flag.
                            webView.stopLoading();
                            if (item.pages.clearPending) {
                                item.pages.pendingUrl = "";
                                item.pages.clearPending = false;
                            }
                            // A hidden home bar is shown again with the home icon, and the tap
                            // goes no further.
                            if (homeBar.getVisibility() == View.GONE) {
                                homeBar.setVisibility(View.VISIBLE);
                                homeButton.setImageResource(R.drawable.ic_home_main);
                            } else {
                                String forwardUrl = "";
                                try {
                                    // Reads the URL of the entry after the current one. With
                                    // current index 2 and size 3, nextIndex 3 is out of range and
                                    // forwardUrl stays empty.
                                    WebBackForwardList history = webView.copyBackForwardList();
                                    int nextIndex = history.getCurrentIndex() + 1;
                                    if (nextIndex >= 0 && nextIndex < history.getSize()) {
                                        forwardUrl = history.getItemAtIndex(nextIndex).getUrl();
                                    }
                                } catch (Exception ignore) {}
                                // currentUrl is set even when empty. The block check runs only for
                                // a non-empty forward URL, so an empty one falls through to the
                                // navigation branch.
                                item.pages.currentUrl = forwardUrl;
                                if (forwardUrl != null && !forwardUrl.isEmpty() && item.pages.isBlockedUrl(item.pages.currentUrl)) {
                                    try {
                                        pageIcon.setImageResource(R.drawable.ic_block);
                                    } catch (Exception ignore) {}
                                    MainActivity.showToast(item.pages, 2,
                                            5, "net::URL_BLOCKED", item.pages.toastStyle);
                                } else {
                                    // WebView history comes first. The saved entry is loaded on a
                                    // worker thread only when there is no WebView forward entry
                                    // and no fetch in progress, and PageItemUiRunnable clears
                                    // isFetching when that finishes.
                                    if (webView.canGoForward()) {
                                        item.pages.setUrlText(item.pages.currentUrl, urlField);
                                        webView.goForward();
                                    } else if (!item.pages.isFetching) {
                                        item.pages.isFetching = true;
                                        Handler uiHandler = new Handler(item.pages.getMainLooper());
                                        new Thread(new PageItemLoadRunnable(this, p, uiHandler)).start();
                                    }
                                    // Back is enabled whenever the tap got past the block check.
                                    if (backButton != null) {
                                        backButton.setEnabled(true);
                                        backButton.setImageResource(R.drawable.ic_movebackward);
                                    }
                                    if (forwardButton != null) {
                                        // Forward stays enabled if the page has forward history
                                        // or its saved entry spans more than one line.
                                        if (item.pages.pageBuffers.get(p).length() > 0 || item.pages.forwardHistories.get(p).contains("\n")) {
                                            forwardButton.setEnabled(true);
                                            forwardButton.setImageResource(R.drawable.ic_moveforward);
                                        } else {
                                            forwardButton.setEnabled(false);
                                            forwardButton.setImageResource(R.drawable.forwarddisable);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignore) {}
                    }
                } catch (Exception ignore) {}
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        // index starts as the stored index and, in tab mode, becomes the tag value; that value is
        // what DelayedPageLoad receives.
        int index = this.index;
        boolean newPage = false;
        if (!pageItem.pages.useWebViewTag && (index + 1) == pageItem.pages.currentPage) {
            newPage = true;
        } else
        if (pageItem.pages.useWebViewTag) {
            index = (Integer) webView.getTag();
            // The page shown is currentPage - 1, so index 4 with currentPage 5 counts.
            newPage = index == pageItem.pages.currentPage - 1;
        }
        if (newPage) {
            try {
                // tvtmp holds the preferred URL, but its text is used only if it starts with http.
                // For example, tvtmp "abc" with tvUrl "example" loads "example".
                TextView textSource = view.findViewById(R.id.tvUrl);
                TextView textURL = view.findViewById(R.id.tvtmp);
                if (textSource != null && textURL != null) {
                    String url = textURL.getText().toString();
                    if (url == null || !url.startsWith("http")) {
                        url = textSource.getText().toString();
                    }
                    // An empty URL schedules nothing. Otherwise the load is posted to the main
                    // looper 100 ms later rather than run inside the click callback.
                    if (!url.isEmpty()) {
                        Handler handler = new Handler(pageItem.pages.getMainLooper());
                        handler.postDelayed(new DelayedPageLoad(this, url, index), 100);
                    }
                }
            } catch (Exception ignore) {}
        }
    }
}
