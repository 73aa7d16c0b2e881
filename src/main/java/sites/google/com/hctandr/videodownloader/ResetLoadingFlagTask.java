/*
 * Posted to the main looper by SearchTask once the query is recorded. It clears
 * pages.queryRecording there.
 */
package sites.google.com.hctandr.videodownloader;

public class ResetLoadingFlagTask implements Runnable {
    public final SearchTask task;

    public ResetLoadingFlagTask(SearchTask searchTask) {
        this.task = searchTask;
    }

    @Override
    public void run() {
        this.task.listener.item.pages.queryRecording = false;
    }
}
