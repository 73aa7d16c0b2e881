/*
 * Runs through the handler after MainActivity$UrlCheckTask. When the task asked to show the page,
 * it chooses between the web view and the home view from the activity's current address.
 */
package sites.google.com.hctandr.videodownloader;

public class MainActivity$UrlCheckTask$UrlCheckCallback implements Runnable {
    public final MainActivity$UrlCheckTask task;

    @Override
    public void run() {
        if (task.showPage) {
            MainActivity mainActivity = task.activity;
            // An empty address or "about:blank" counts as no page, so showWebView gets false; any
            // other address gives true.
            if (mainActivity.currentUrl2.isEmpty() || mainActivity.currentUrl2.equals("about:blank")) {
                mainActivity.showWebView(false);
            } else {
                mainActivity.showWebView(true);
            }
        }
    }

    public MainActivity$UrlCheckTask$UrlCheckCallback(MainActivity$UrlCheckTask urlCheckTask) {
        task = urlCheckTask;
    }
}
