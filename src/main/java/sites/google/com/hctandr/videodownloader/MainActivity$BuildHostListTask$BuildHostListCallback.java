/*
 * Runs through the task's handler after MainActivity$BuildHostListTask finishes. It puts the
 * collected list into the activity's download items and list view, or hides the list and shows the
 * empty text when nothing was collected.
 */
package sites.google.com.hctandr.videodownloader;

import android.view.View;

import app.listeners.ItemListAdapter;

public class MainActivity$BuildHostListTask$BuildHostListCallback implements Runnable {
    public final MainActivity$BuildHostListTask task;

    @Override
    public void run() {
        int size = task.list.size();
        try {
            // An empty result takes the else branch, which sets the empty view's text from
            // R.string.empty and hides the list.
            if (size > 0) {
                // The old items are cleared before the copy so a rebuild never keeps entries from
                // an earlier run. A new adapter is then built over the refreshed items.
                task.activity.downloadItems.clear();
                task.activity.downloadItems.addAll(task.list);
                task.activity.currentTask = new ItemListAdapter(task.activity, task.activity.downloadItems, 0);
                task.activity.fileList.setAdapter(task.activity.currentTask);
                task.activity.fileList.setVisibility(View.VISIBLE);
            } else {
                task.activity.fileList.setVisibility(View.GONE);
                task.emptyView.setVisibility(View.VISIBLE);
                task.emptyView.setText(task.activity.getString(R.string.empty));
            }
        } catch (Exception ignored) {
        }
        // This sits outside the try, so the loading flag is cleared even when a view call throws,
        // and the activity can start another build.
        task.activity.isLoadingList = false;
    }

    public MainActivity$BuildHostListTask$BuildHostListCallback(MainActivity$BuildHostListTask buildHostListTask) {
        task = buildHostListTask;
    }
}
