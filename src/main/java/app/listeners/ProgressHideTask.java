/*
 * Ends a load's progress display: the bar is filled to 100, then after a short delay reset to 0
 * and made determinate, the progressCircular spinner is hidden, loadingInProgress cleared, tabs
 * and menu re-enabled and pager swiping unlocked on the owning screen. If any of those later steps
 * throws, loadingInProgress is still cleared so the screen is not left marked as loading.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.RefreshClickListener;

public class ProgressHideTask implements Runnable {
    public final RefreshClickListener task;
    public final ProgressBar progressBar;
    public final Handler handler;

    public ProgressHideTask(RefreshClickListener task, ProgressBar progressBar, Handler handler) {
        this.task = task;
        this.progressBar = progressBar;
        this.handler = handler;
    }

    @Override
    public void run() {
        progressBar.setProgress(100);
        // The full bar stays shown for 100 ms before this reset runs on the handler's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
                try {
                    ProgressBar indicator = task.owner.findViewById(R.id.progressCircular);
                    indicator.setVisibility(View.GONE);
                    task.owner.loadingInProgress = false;
                    try {
                        task.owner.setTabsEnabled(true);
                        task.owner.setMenuVisible(true);
                    } catch (Exception ignored) {
                    }
                    task.owner.viewPager.setSwipeLocked(false);
                } catch (Exception e) {
                    task.owner.loadingInProgress = false;
                }
            }
        }, 100);
    }
}
