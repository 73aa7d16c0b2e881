/*
 * Handles a click that moves the main activity's browser forward. An open search is closed and
 * nothing else happens. Otherwise the forward button is disabled when neither the WebView nor the
 * activity's forwardHistory string offers a forward step, or the click reveals the browser view,
 * calls goForward on the WebView, or starts a UrlPasteTask on a new thread. Every click past the
 * search check ends by clearing the activity's pending pages, visited URLs and back-stack buffers.
 * All state lives in MainActivity fields, which this method reads and writes directly.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class NavigationClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        activity.refreshUi();
        // Leaving fullscreen2 mode also drops hostNote.
        if (activity.fullscreen2) {
            activity.fullscreen2 = false;
            activity.hostNote = "";
        }
        // A visible pageLabel means search is open, so the click only closes it and returns,
        // skipping the history resets at the end.
        if (activity.pageLabel != null && activity.pageLabel.getVisibility() == View.VISIBLE) {
            activity.closeSearch(true);
            return;
        }
        // The current load is stopped before forward history is checked.
        activity.webView.stopLoading();
        // A newline anywhere in forwardHistory counts as a stored forward entry, even when the
        // WebView itself cannot go forward.
        if (!(activity.webView.canGoForward() || activity.forwardHistory.contains("\n"))) {
            // With nothing to move forward to, the buffered content and stored forward history are
            // dropped and the button is greyed out.
            activity.contentBuffer = new StringBuilder();
            activity.forwardHistory = "";
            if (activity.forwardButton != null) {
                activity.forwardButton.setEnabled(false);
                activity.forwardButton.setImageResource(R.drawable.forwarddisable);
            }
        } else {
            if (activity.gridLoaded) {
                // When allowNavigation is set, the browser replaces the home layout, and the
                // WebViews are recreated first if an update or exit is pending.
                if (activity.allowNavigation) {
                    if (activity.hasUpdate || activity.exitPending) {
                        activity.resetWebViews();
                    }
                    activity.browserLayout.setVisibility(View.VISIBLE);
                    if (activity.homeLayout != null) {
                        activity.homeLayout.setVisibility(View.GONE);
                    }
                    activity.homeButton.setImageResource(R.drawable.ic_home_main);
                } else {
                    // A hidden browser is only revealed by this click; a later click moves
                    // forward.
                    if (activity.browserLayout.getVisibility() == View.GONE) {
                        activity.browserLayout.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            activity.currentUrl2 = "";
                            activity.backPending = false;
                            try {
                                // Reads the next history entry's URL so the address field can show
                                // it before goForward. The bounds check keeps the lookup in range:
                                // current index 2 in a list of size 3 gives 3, which is skipped.
                                WebBackForwardList history = activity.webView.copyBackForwardList();
                                int currentIndex = history.getCurrentIndex();
                                int nextIndex = currentIndex + 1;
                                if (nextIndex >= 0 && nextIndex < history.getSize()) {
                                    activity.currentUrl2 = history.getItemAtIndex(nextIndex).getUrl();
                                }
                            } catch (Exception e) {
                            }
                            // The WebView's own history is used first. Otherwise a UrlPasteTask
                            // runs on a new thread, and isDownloadPending stops a second one from
                            // starting while the flag stays set.
                            if (activity.webView.canGoForward()) {
                                activity.urlField.setText(activity.currentUrl2);
                                activity.webView.goForward();
                            } else if (!activity.isDownloadPending) {
                                activity.isDownloadPending = true;
                                // The handler is bound to the main looper, so the task can post
                                // work back to the UI thread.
                                Handler handler = new Handler(activity.getMainLooper());
                                Runnable runnable = new UrlPasteTask(activity, handler);
                                new Thread(runnable).start();
                            }
                            activity.updateNavButtons();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // These flags are set on every click that has somewhere to go, so a click while
            // gridLoaded is false only sets them.
            activity.gridLoaded = true;
            activity.allowNavigation = false;
        }
        // With the address field focused and canGoBack set, the browser view is forced visible in
        // place of home, whatever the branch above did.
        if (activity.urlField.isFocused() && activity.canGoBack) {
            if (activity.homeLayout != null) {
                activity.homeLayout.setVisibility(View.GONE);
            }
            activity.homeButton.setImageResource(R.drawable.ic_home_main);
            if (activity.hasUpdate || activity.exitPending) {
                activity.resetWebViews();
            }
            if (activity.browserLayout.getVisibility() == View.GONE) {
                activity.browserLayout.setVisibility(View.VISIBLE);
            }
            activity.allowNavigation = false;
            activity.gridLoaded = true;
            activity.refreshUi();
        }
        // Pending pages, visited URLs and both back buffers are reset on every click that gets
        // this far.
        activity.pendingPages.clear();
        activity.visitedUrls.clear();
        activity.backwardBuffer2 = new StringBuilder();
        activity.backStackBuilder = new StringBuilder();
        activity.historyCleared = false;
        activity.clearPending = false;
    }

    public final MainActivity activity;
    public NavigationClickListener(MainActivity activity) {
        this.activity=activity;
    }
}
