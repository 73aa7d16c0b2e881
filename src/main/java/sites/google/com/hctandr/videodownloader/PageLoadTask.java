/*
 * Background work for the home grid. On a worker thread it reloads entries when none are loaded or
 * a reload was requested, then updates them. It then posts a PageListRefresher to the given
 * handler to redraw the list.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

public class PageLoadTask implements Runnable {
    public final PanelToggleClickListener panel;
    public final Handler handler;

    public PageLoadTask(PanelToggleClickListener panelToggleClickListener, Handler handler) {
        this.panel = panelToggleClickListener;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            if (this.panel.item.pages.loadedEntries.size() <= 0 || this.panel.item.pages.reloadRequested) {
                // The flag is cleared before reloading, so one request causes one reload even if
                // reloadEntries throws.
                this.panel.item.pages.reloadRequested = false;
                Pages.reloadEntries(this.panel.item.pages);
            }
            Pages.updateEntries(this.panel.item.pages);
        } catch (Exception ignored) {
        }
        // Posted outside the try, so the list is refreshed even when loading failed.
        this.handler.post(new PageListRefresher(this));
    }
}
