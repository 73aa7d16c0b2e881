/*
 * Worker-thread step after a URL load starts. It records the entered text with Pages.recordQuery,
 * then posts ResetFlagTask to the load task's main-looper handler.
 */
package sites.google.com.hctandr.videodownloader;

public class UrlLoadCompleteTask implements Runnable {
    public final UrlLoadTask task;

    public UrlLoadCompleteTask(UrlLoadTask urlLoadTask) {
        this.task = urlLoadTask;
    }

    @Override
    public void run() {
        // Records task.text, the text as typed, before any desktop-mode rewrite.
        Pages.recordQuery(this.task.listener.item.pages, this.task.text);
        this.task.handler.post(new ResetFlagTask(this));
    }
}
