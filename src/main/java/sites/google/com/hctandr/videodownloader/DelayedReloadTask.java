/*
 * Posted 100 ms after a search is submitted, it marks a load as requested, empties the stored
 * buffer for the page index and calls Pages.loadPage with the listener's search input and views.
 */
package sites.google.com.hctandr.videodownloader;

public class DelayedReloadTask implements Runnable {
    public final SearchKeyListener listener;
    public final int position;

    public DelayedReloadTask(SearchKeyListener searchKeyListener, int i) {
        this.listener = searchKeyListener;
        this.position = i;
    }

    @Override
    public void run() {
        this.listener.item.pages.loadRequested = true;
        try {
            // set throws for an index outside pageBuffers. That failure is ignored and the load
            // still goes ahead.
            this.listener.item.pages.pageBuffers.set(this.position, new StringBuilder());
        } catch (Exception ignored) {
        }
        Pages.loadPage(this.listener.item.pages, this.position, false, this.listener.searchInput, this.listener.webView, this.listener.mainLayout, this.listener.iconView);
    }
}
