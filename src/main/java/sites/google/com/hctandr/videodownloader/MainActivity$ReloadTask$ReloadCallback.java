/*
 * Finishes a reload through the handler: it refreshes the navigation buttons and clears isSharing.
 * It then either starts loading the task's page index or only switches the web view by the task's
 * showWeb flag.
 */
package sites.google.com.hctandr.videodownloader;

public class MainActivity$ReloadTask$ReloadCallback implements Runnable {
    public final MainActivity$ReloadTask task;

    @Override
    public void run() {
        task.activity.updateNavButtons();
        // isSharing is cleared before the page work, so the next MainActivity$ReloadTask will not
        // reset share state again.
        task.activity.isSharing = false;
        if (task.pageLoad) {
            task.activity.startPageLoad(task.pageIndex, task.showWeb);
        } else {
            task.activity.showWebView(task.showWeb);
        }
    }

    public MainActivity$ReloadTask$ReloadCallback(MainActivity$ReloadTask reloadTask) {
        task = reloadTask;
    }
}
