/*
 * Moves the entries a LocalListLoader collected into the suggestion list on the UI thread, then
 * clears pages.suggesting so the next lookup can start.
 */
package sites.google.com.hctandr.videodownloader;

import android.view.View;

import app.listeners.HistoryAdapter2;

public class ListUiUpdater implements Runnable {
    public final LocalListLoader loader;

    public ListUiUpdater(LocalListLoader localListLoader) {
        this.loader = localListLoader;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // Without a list view, or with suggestions turned off, the layout is hidden. Otherwise
            // the shared suggestItems is replaced by this run's items and a new HistoryAdapter2 is
            // set on the list.
            if (this.loader.owner.suggestList != null && this.loader.items.size() >= 0) {
                if (this.loader.owner.listeners.pages.suggestEnabled) {
                    this.loader.owner.listeners.pages.suggestItems.clear();
                    this.loader.owner.listeners.pages.suggestItems.addAll(this.loader.items);
                    this.loader.owner.suggestLayout.setVisibility(View.VISIBLE);
                    this.loader.owner.listeners.pages.suggestAdapter = new HistoryAdapter2(this.loader.owner.listeners.pages, this.loader.owner.listeners.pages.suggestItems, this.loader.owner.urlInput, this.loader.owner.suggestLayout);
                    this.loader.owner.suggestList.setAdapter(this.loader.owner.listeners.pages.suggestAdapter);
                } else {
                    this.loader.owner.suggestLayout.setVisibility(View.GONE);
                }
            } else {
                this.loader.owner.suggestLayout.setVisibility(View.GONE);
            }
        } catch (Exception unused) {
        }
        // This sits outside the try, so the flag is cleared even when the update throws.
        this.loader.owner.listeners.pages.suggesting = false;
    }
}
