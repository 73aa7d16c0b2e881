/*
 * Resets the selection after a ClearHistoryTask: selectedPosition becomes -1 even if a later step
 * throws, then the task's check box is unchecked and hidden, its button is shown and the grid is
 * refreshed.
 */
package sites.google.com.hctandr.videodownloader;

import android.view.View;

public class ResetSelectionTask implements Runnable {
    public final ClearHistoryTask task;

    public ResetSelectionTask(ClearHistoryTask task) {
        this.task = task;
    }
    @Override
    public void run() {
        task.pages.selectedPosition = -1;
        try {
            task.checkBox.setChecked(false);
            task.checkBox.setVisibility(View.GONE);
            task.button.setVisibility(View.VISIBLE);
            task.pages.gridAdapter.notifyDataSetChanged();
        } catch (Exception ignore) {}
    }
}
