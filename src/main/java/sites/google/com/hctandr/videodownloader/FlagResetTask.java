/*
 * Clears the pages refreshing flag; DelayedUpdateTask posts it to its handler once refreshHistory
 * has returned.
 */
package sites.google.com.hctandr.videodownloader;

public class FlagResetTask implements Runnable {
    public final DelayedUpdateTask updateTask;

    public FlagResetTask(DelayedUpdateTask delayedUpdateTask) {
        this.updateTask = delayedUpdateTask;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.updateTask.pageLoad.listener.pageItem.pages.refreshing = false;
    }
}
