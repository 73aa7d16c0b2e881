/*
 * Runs on the UrlLoadTask's handler after a query is recorded and clears pages.queryRecording.
 */
package sites.google.com.hctandr.videodownloader;

public class ResetFlagTask implements Runnable {
    public final UrlLoadCompleteTask completeTask;

    public ResetFlagTask(UrlLoadCompleteTask urlLoadCompleteTask) {
        this.completeTask = urlLoadCompleteTask;
    }

    @Override
    public void run() {
        this.completeTask.task.listener.item.pages.queryRecording = false;
    }
}
