/*
 * Shows the results of a LocalSuggestTask in the suggestion list. When suggestions are enabled and
 * the list view exists, it refills the shared suggestItems list, builds a new HistoryAdapter2 over
 * it and shows the layout. Otherwise it hides the layout. It changes views, so it must run on the
 * UI thread.
 */
package sites.google.com.hctandr.videodownloader;

import android.view.View;

import app.listeners.HistoryAdapter2;

public class AdapterUpdateTask implements Runnable {
    public final LocalSuggestTask task;

    public AdapterUpdateTask(LocalSuggestTask localSuggestTask) {
        this.task = localSuggestTask;
    }

    @Override
    public void run() {
        try {
            if (this.task.owner.listview != null && this.task.items.size() >= 0) {
                if (this.task.owner.listeners.pages.suggestEnabled) {
                    // The list is cleared and refilled in place, so the new adapter gets the same
                    // list object that pages holds.
                    this.task.owner.listeners.pages.suggestItems.clear();
                    this.task.owner.listeners.pages.suggestItems.addAll(this.task.items);
                    this.task.owner.suggestLayout.setVisibility(View.VISIBLE);
                    this.task.owner.listeners.pages.suggestAdapter = new HistoryAdapter2(this.task.owner.listeners.pages, this.task.owner.listeners.pages.suggestItems, this.task.owner.urlInput, this.task.owner.suggestLayout);
                    this.task.owner.listview.setAdapter(this.task.owner.listeners.pages.suggestAdapter);
                } else {
                    this.task.owner.suggestLayout.setVisibility(View.GONE);
                }
            } else {
                this.task.owner.suggestLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
        // This runs after the try, so the flag is reset even when a view call throws.
        this.task.owner.listeners.pages.suggesting = false;
    }
}
