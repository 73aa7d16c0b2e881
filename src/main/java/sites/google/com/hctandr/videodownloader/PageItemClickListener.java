package sites.google.com.hctandr.videodownloader;

import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Click handler for a page item; it acts only when its page is the active one, and otherwise does
 * nothing.
 */
public class PageItemClickListener implements View.OnClickListener {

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
    }

    @Override
    public void onClick(View view) {
        int p = position;
        boolean ok;
        // The active page is the last one. Outside tab mode that is the stored position; in tab
        // mode it is the index in the WebView's tag. With pageCount 3, only index 2 passes.
        if (item.pages.tabMode || (p + 1) != item.pages.pageCount) {
            if (item.pages.tabMode) {
                // in tab mode the page index comes from the WebView's tag
                p = (Integer) webView.getTag();
                // p is replaced by the tag value, so the later lookups in pageNames and
                // pageEntries use the tab index, not the constructor position.
                ok = p == item.pages.pageCount - 1;
            } else {
                ok = false;
            }
        } else {
            ok = true;
        }
        if (ok) {
            // Both popup and menu flags are cleared before any panel is hidden, so a click always
            // leaves them closed.
            item.pages.popupVisible = false;
            item.pages.menuVisible = false;
            // Each click closes only the topmost layer: the overlay first, then the search bar,
            // and only then navigation.
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                overlay.setVisibility(View.GONE);
            } else {
                try {
                    if (searchBar != null && searchBar.getVisibility() == View.VISIBLE) {
                        Pages.hidePanel(item.pages, searchBar, overlay, urlField, pageIcon);
                        webView.requestFocus();
                        item.pages.refreshNavigation();
                    } else {
                        try {
                            webView.stopLoading();
                            if (item.pages.clearPending) {
                                item.pages.pendingUrl = "";
                                item.pages.clearPending = false;
                            }
                            // While the home bar is hidden, a click only shows it and does not
                            // navigate.
                            if (homeBar.getVisibility() == View.GONE) {
                                homeBar.setVisibility(View.VISIBLE);
                                homeButton.setImageResource(R.drawable.ic_home_main);
                            } else {
                                String forwardUrl = "";
                                try {
                                    WebBackForwardList history = webView.copyBackForwardList();
                                    // This is the entry one step past the current one. If there is
                                    // no forward entry, forwardUrl stays "" and the block check is
                                    // skipped.
                                    int nextIndex = history.getCurrentIndex() + 1;
                                    if (nextIndex >= 0 && nextIndex < history.getSize()) {
                                        forwardUrl = history.getItemAtIndex(nextIndex).getUrl();
                                    }
                                } catch (Exception ignore) {}
                                // currentUrl is overwritten even when it is empty, so the loader
                                // and UI runnables read a fresh value.
                                item.pages.currentUrl = forwardUrl;
                                if (forwardUrl != null && !forwardUrl.isEmpty() && item.pages.isBlockedUrl(item.pages.currentUrl)) {
                                    try {
                                        pageIcon.setImageResource(R.drawable.ic_block);
                                    } catch (Exception ignore) {}
                                    MainActivity.showToast(item.pages, 2,
                                            5, "net::URL_BLOCKED", item.pages.toastStyle);
                                } else {
                                    // Forward history is used when it exists. Otherwise the saved
                                    // entry for p is loaded on a worker thread.
                                    if (webView.canGoForward()) {
                                        item.pages.setUrlText(item.pages.currentUrl, urlField);
                                        webView.goForward();
                                    } else if (!item.pages.isFetching) {
                                        item.pages.isFetching = true;
                                        Handler uiHandler = new Handler(item.pages.getMainLooper());
                                        new Thread(new PageItemLoadRunnable(this, p, uiHandler)).start();
                                    }
                                    if (backButton != null) {
                                        backButton.setEnabled(true);
                                        backButton.setImageResource(R.drawable.ic_movebackward);
                                    }
                                    if (forwardButton != null) {
                                        // Forward stays enabled if the page has a name or its
                                        // saved entry spans more than one line.
                                        if (item.pages.pageNames.get(p).length() > 0 || item.pages.pageEntries.get(p).contains("\n")) {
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
}
