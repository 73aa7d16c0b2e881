/*
 * Runs Pages.refreshHistory for the pages reached through the DelayedPageLoad, then posts a
 * FlagResetTask to the handler so refreshing is cleared only afterwards.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

public class DelayedUpdateTask implements Runnable {
    public final Handler handler;
    public final DelayedPageLoad pageLoad;

    public DelayedUpdateTask(DelayedPageLoad delayedPageLoad, Handler handler) {
        this.pageLoad = delayedPageLoad;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public void run() {
        Pages.refreshHistory(this.pageLoad.listener.pageItem.pages, this.handler);
        this.handler.post(new FlagResetTask(this));
    }
}
