/*
 * Moves the items a RemoteSuggestTask collected into the suggestion list on the UI thread, then
 * clears pages.suggesting so UrlSuggestWatcher can start its next remote lookup.
 */
package sites.google.com.hctandr.videodownloader;

import android.view.View;

import app.listeners.HistoryAdapter2;

public class SuggestUiUpdater implements Runnable {
    public final RemoteSuggestTask task;

    public SuggestUiUpdater(RemoteSuggestTask remoteSuggestTask) {
        this.task = remoteSuggestTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            // A null text leaves the views untouched, but suggesting is still cleared below.
            if (this.task.text != null) {
                if (this.task.owner.listview != null && this.task.items.size() >= 0) {
                    // If suggestions were turned off while the lookup ran, the layout is hidden
                    // instead of filled.
                    if (this.task.owner.listeners.pages.suggestEnabled) {
                        this.task.owner.listeners.pages.suggestItems.clear();
                        this.task.owner.listeners.pages.suggestItems.addAll(this.task.items);
                        this.task.owner.suggestLayout.setVisibility(View.VISIBLE);
                        // A new HistoryAdapter2 is built each time over the shared suggestItems,
                        // bound to this owner's URL field and layout.
                        this.task.owner.listeners.pages.suggestAdapter = new HistoryAdapter2(this.task.owner.listeners.pages, this.task.owner.listeners.pages.suggestItems, this.task.owner.urlInput, this.task.owner.suggestLayout);
                        this.task.owner.listview.setAdapter(this.task.owner.listeners.pages.suggestAdapter);
                    } else {
                        this.task.owner.suggestLayout.setVisibility(View.GONE);
                    }
                } else {
                    this.task.owner.suggestLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception unused) {
        }
        this.task.owner.listeners.pages.suggesting = false;
    }
}
