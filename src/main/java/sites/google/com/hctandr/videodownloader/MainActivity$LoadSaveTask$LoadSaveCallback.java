/*
 * Runs through the task's handler after MainActivity$LoadSaveTask. If the task was flagged as a
 * list change, it refreshes the adapter and, when asked, restores the session; otherwise it sets
 * up the home layout.
 */
package sites.google.com.hctandr.videodownloader;

public class MainActivity$LoadSaveTask$LoadSaveCallback implements Runnable {
    public final MainActivity$LoadSaveTask task;

    @Override
    public void run() {
        try {
            if (task.listChanged) {
                try {
                    task.activity.adapter.notifyDataSetChanged();
                } catch (Exception ignored1) {}
                // The restore runs even if the adapter refresh above threw, because that failure
                // has its own catch.
                if (task.restore) {
                    task.activity.restoreSession();
                }
            } else {
                task.activity.setupHomeLayout();
            }
        } catch (Exception ignored2) {
        }
    }

    public MainActivity$LoadSaveTask$LoadSaveCallback(MainActivity$LoadSaveTask loadSaveTask) {
        task = loadSaveTask;
    }
}
