package sites.google.com.hctandr.videodownloader;

import android.view.View;

import app.listeners.HistoryAdapter2;

/**
 * Runs on the main thread and shows the suggestions that LocalSuggestTask found.
 */
public class AdapterUpdateTask implements Runnable {
    public final LocalSuggestTask task;

    public AdapterUpdateTask(LocalSuggestTask localSuggestTask) {
        this.task = localSuggestTask;
    }

    @Override
    public void run() {
        try {
            if (this.task.watcher.suggestList != null && this.task.results.size() >= 0) {
                // When suggestions are disabled, for example after Enter in the URL bar, late
                // results are dropped and the list is hidden.
                if (this.task.watcher.item.pages.suggestionsEnabled) {
                    this.task.watcher.item.pages.suggestions.clear();
                    this.task.watcher.item.pages.suggestions.addAll(this.task.results);
                    this.task.watcher.suggestLayout.setVisibility(View.VISIBLE);
                    this.task.watcher.item.pages.suggestionAdapter = new HistoryAdapter2(this.task.watcher.item.pages, this.task.watcher.item.pages.suggestions, this.task.watcher.urlInput, this.task.watcher.suggestLayout);
                    this.task.watcher.suggestList.setAdapter(this.task.watcher.item.pages.suggestionAdapter);
                } else {
                    this.task.watcher.suggestLayout.setVisibility(View.GONE);
                }
            } else {
                this.task.watcher.suggestLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
        // Cleared even after a failure, so later suggestion lookups can still run.
        this.task.watcher.item.pages.suggestionsLoading = false;
    }
}
