/*
 * Runs on the main looper after a PageLoadTask finishes and rebuilds the panel's list. It first
 * installs an ItemListAdapter over pages.listItems, then shows either the list or the empty-state
 * text.
 */
package sites.google.com.hctandr.videodownloader;

import android.view.View;

import app.listeners.ItemListAdapter;

public class PageListRefresher implements Runnable {
    public final PageLoadTask loader;

    public PageListRefresher(PageLoadTask pageLoadTask) {
        this.loader = pageLoadTask;
    }

    @Override
    public void run() {
        try {
            ItemListAdapter itemListAdapter = new ItemListAdapter(this.loader.panel.item.pages, this.loader.panel.item.pages.listItems, 1);
            this.loader.panel.listView.setAdapter(itemListAdapter);
            // The choice depends on loadedEntries, not on listItems, which is what the adapter
            // shows. With zero loaded entries the list is hidden and the string resource empty is
            // shown instead.
            if (this.loader.panel.item.pages.loadedEntries.size() > 0) {
                this.loader.panel.listView.setVisibility(View.VISIBLE);
                this.loader.panel.emptyText.setVisibility(View.GONE);
                return;
            }
            this.loader.panel.listView.setVisibility(View.GONE);
            this.loader.panel.emptyText.setVisibility(View.VISIBLE);
            this.loader.panel.emptyText.setText(this.loader.panel.item.pages.getString(R.string.empty));
        } catch (Exception ignored) {
        }
    }
}
