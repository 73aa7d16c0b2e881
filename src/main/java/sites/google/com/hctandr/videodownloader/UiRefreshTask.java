/*
 * Runs on the handler's thread after SelectionClearTask. It shows the status text, resets the load
 * bar to determinate at zero, and turns off all three select modes. It restores the menu items and
 * hides the select-all box. The store is copied into the view only for lists whose count was
 * positive. The pager adapter is always rebuilt and reattached, even when nothing was copied.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

public class UiRefreshTask implements Runnable {
    public final SelectionClearTask task;

    @SuppressLint("SetTextI18n")

    @Override

    public void run() {

        if (task.owner.statusText.getVisibility() == View.GONE)
            task.owner.statusText.setVisibility(View.VISIBLE);


        try {

            ProgressBar loading = (ProgressBar) task.owner.findViewById(R.id.progressBarLoad);
            loading.setIndeterminate(false);
            loading.setProgress(0);

        } catch (Exception ignored) {

        }
        task.owner.speedDialSelectMode = false;

        task.owner.bookmarkSelectMode = false;

        task.owner.historySelectMode = false;

        try {
            if (task.owner.restoreItem != null) {
                task.owner.restoreItem.setVisible(true);
            }
        } catch (Exception ignored) {

        }
        try {
            if (task.owner.deleteItem != null) {
                // While search is active the delete item stays hidden; otherwise it is shown and
                // kept in the overflow menu.
                if (task.owner.searchActive) {
                    task.owner.deleteItem.setVisible(false);
                } else {
                    task.owner.deleteItem.setVisible(true);
                    task.owner.deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        } catch (Exception ignored) {

        }
        try {
            if (task.owner.backupItem != null) {
                task.owner.backupItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        } catch (Exception ignored) {

        }
        try {
            if (task.owner.selectAllBox != null) {
                task.owner.selectAllBox.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

        // This call has no null check; a null selectAllBox makes it throw, and the exception is
        // swallowed.
        try { task.owner.selectAllBox.setVisibility(View.GONE); } catch (Exception ignored) { }
        // Only lists cleared by SelectionClearTask are copied back, matching the counts it was
        // given.
        if (task.speedDialCount > 0) {
            task.owner.speedDialView.clear();
            task.owner.speedDialView.addAll(task.owner.speedDialStore);
        }
        if (task.bookmarkCount > 0) {
            task.owner.bookmarkView.clear();
            task.owner.bookmarkView.addAll(task.owner.bookmarkStore);
        }
        if (task.historyCount > 0) {
            task.owner.historyView.clear();
            task.owner.historyView.addAll(task.owner.historyStore);
        }

        // Unlike resetListState, the adapter is rebuilt here without checking for changes, and any
        // failure is swallowed.
        try {
            task.owner.pagerAdapter = task.owner.new TabPagerAdapter(task.owner.bookmarkView, task.owner.historyView,
                    task.owner.bookmarkStore, task.owner.historyStore, task.owner.speedDialView, task.owner.speedDialStore);
            task.owner.viewPager.setAdapter(task.owner.pagerAdapter);
            task.owner.updateTabView();
        } catch (Exception ignored) {

        }

    }

    public UiRefreshTask(SelectionClearTask task) {
        this.task = task;
    }

}
