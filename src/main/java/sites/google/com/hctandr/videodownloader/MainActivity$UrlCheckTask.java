/*
 * Initialises the activity's block lists for the given list index. It then posts
 * MainActivity$UrlCheckTask$UrlCheckCallback, which reads showPage to decide whether to switch
 * views.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

public class MainActivity$UrlCheckTask implements Runnable {
    public final MainActivity activity;
    public final int listIndex;
    public final Handler handler;
    public final boolean showPage;

    public MainActivity$UrlCheckTask(MainActivity mainActivity, int i, Handler handler2, boolean z) {
        activity = mainActivity;
        listIndex = i;
        handler = handler2;
        showPage = z;
    }

    @Override
    public void run() {
        // The callback is posted only after initBlockLists returns, so the view switch always
        // follows the block-list setup.
        MainActivity.initBlockLists(activity, listIndex);
        handler.post(new MainActivity$UrlCheckTask$UrlCheckCallback(this));
    }
}
