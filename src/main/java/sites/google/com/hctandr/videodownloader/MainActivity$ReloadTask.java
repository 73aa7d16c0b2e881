/*
 * Does the non-UI part of a reload. It resets share state when a share is in progress and loads
 * the page state, then posts MainActivity$ReloadTask$ReloadCallback carrying the pageLoad,
 * pageIndex and showWeb values.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

public class MainActivity$ReloadTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;
    public final boolean pageLoad;
    public final int pageIndex;
    public final boolean showWeb;

    public MainActivity$ReloadTask(MainActivity mainActivity, Handler handler2, boolean z, int i, boolean z2) {
        activity = mainActivity;
        handler = handler2;
        pageLoad = z;
        pageIndex = i;
        showWeb = z2;
    }

    @Override
    public void run() {
        if (activity.isSharing) {
            MainActivity.resetShareState(activity);
        }
        MainActivity.loadPageState(activity);
        // The callback is posted only after loadPageState returns, so the navigation buttons it
        // updates reflect the loaded state.
        handler.post(new MainActivity$ReloadTask$ReloadCallback(this));
    }
}
