/*
 * Resets browser data on the thread that calls run, then posts a runnable that restores the
 * activity's home screen 90 ms later on the handler's thread. Every view change happens in that
 * inner runnable. A failure in the reset is swallowed, so the delayed refresh is always scheduled.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class DelayedUiRefreshTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;

    public DelayedUiRefreshTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            MainActivity.resetBrowserData(activity, false);
        } catch (Exception ignored) {
        }
        handler.postDelayed(new Runnable() {
            @Override
            @android.annotation.SuppressLint("SetTextI18n")
            public void run() {
                // isPaused stays true while the search text, bookmark icon, page counter, nav
                // buttons and toast are updated, and is cleared before refreshPageState runs.
                activity.isPaused = true;
                activity.setSearchText("");
                try {
                    activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
                } catch (Exception ignored) {
                }
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                activity.pageCounter.startAnimation(anim);
                // Shows totalPages as plain text, so a count of 3 is displayed as "3".
                activity.pageCounter.setText(new StringBuilder("").append(activity.totalPages).toString());
                activity.updateNavButtons();
                MainActivity.showToast(activity, "");
                activity.isPaused = false;
                activity.refreshPageState();
                activity.flashBar();
                // Exactly one path runs: build the home layout if there is none, otherwise restore
                // it unless a clear is pending, in which case only the pending clear is applied.
                if (activity.homeLayout == null) {
                    activity.setupHomeLayout();
                } else if (!activity.clearPending) {
                    if (activity.gridView != null) {
                        activity.gridView.requestFocus();
                    }
                    activity.restoreHomeView();
                } else {
                    activity.applyPendingClear();
                }
                // Runs after whichever branch was taken.
                activity.loadVisitedPages();
            }
        }, 90L);
    }
}
