/*
 * Handles the back button of MainActivity. When autoReload is set it runs HistoryBackRunnable on a
 * new thread. Otherwise it closes overlays and takes the first matching exit: reset the web views,
 * close the search, show the recent panel, or reset the state.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class BackButtonListener2 implements View.OnClickListener {
    public final MainActivity activity;

    public BackButtonListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.autoReload) {
            // The handler is bound to the main looper so the background runnable can post its UI
            // work back.
            HistoryBackRunnable clearHistory = new HistoryBackRunnable(activity, new Handler(activity.getMainLooper()));
            new Thread(clearHistory).start();
        } else {
            activity.closeOverlays();
            if (activity.fullscreen2) {
                activity.fullscreen2 = false;
                activity.hostNote = "";
            }
            // Checked in priority order: a pending update or exit wins over an open search label,
            // which wins over clearPending.
            if (activity.hasUpdate || activity.exitPending) {
                activity.resetWebViews();
            } else if (activity.pageLabel != null && activity.pageLabel.getVisibility() == View.VISIBLE) {
                activity.closeSearch(true);
            } else if (activity.clearPending) {
                activity.showRecentPanel();
            } else {
                activity.resetState();
            }
        }
    }

}
