/*
 * Runs the deferred steps of opening a page item: it reloads the pages, hides the progress view,
 * clears the loading flag, opens the URL in the listener's web view, hides a visible suggestion
 * list, sets the title and navigates to position. The listener supplies every view used. Unless
 * the pages object is destroyed, it then starts a DelayedUpdateTask on a new thread and hands it a
 * Handler on the main looper.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

public class DelayedPageLoad implements Runnable {
    public final PageItemClickListener listener;
    public final String url;
    public final int position;

    public DelayedPageLoad(PageItemClickListener listener, String url, int position) {
        this.listener = listener;
        this.url = url;
        this.position = position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        // An exception at any step silently skips the rest, yet the destroyed check below still
        // runs.
        try {
            listener.pageItem.pages.reloadPages();
            listener.progressLayout.setVisibility(View.GONE);
            listener.pageItem.pages.isLoading = false;
            listener.urlInput.setCursorVisible(false);
            Pages.openUrl(listener.pageItem.pages, url, listener.urlInput, listener.webView, listener.searchLayout, listener.urlLayout, listener.clearButton);
            try {
                if (listener.suggestionLayout != null && listener.suggestionLayout.getVisibility() == View.VISIBLE) {
                    listener.suggestionLayout.setVisibility(View.GONE);
                }
            } catch (Exception ignore) {}
            listener.urlInput.clearFocus();
            Pages.setPageTitle(listener.pageItem.pages, url);
            Pages.navigatePage(listener.pageItem.pages, position, false, listener.urlInput, listener.webView, listener.historyLayout, listener.historyIcon);
        } catch (Exception ignore) {}
        if (!listener.pageItem.pages.destroyed) {
            Handler handler = new Handler(listener.pageItem.pages.getMainLooper());
            final DelayedUpdateTask delayedUpdateTask = new DelayedUpdateTask(this, handler);
            new Thread(delayedUpdateTask).start();
        }
    }
}
