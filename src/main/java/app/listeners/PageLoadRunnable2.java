/*
 * Clears isFullscreen, loads home shortcuts, startup data and URL history into the activity, then
 * posts a UI step to handler. Only when focusGrid is true does that step set up the home layout,
 * focus the grid and restore the home view.
 */
package app.listeners;

import android.os.Handler;


import sites.google.com.hctandr.videodownloader.MainActivity;

public class PageLoadRunnable2 implements Runnable {
    public final MainActivity activity;
    public final Handler handler;
    public final boolean focusGrid;

    @Override
    public void run() {
        // These loads run on the thread that calls run(); only the posted block touches the
        // layout.
        this.activity.isFullscreen = false;
        MainActivity.initHomeShortcuts(this.activity);
        MainActivity.loadStartupData(this.activity);
        MainActivity.loadUrlListHistory(this.activity);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (focusGrid) {
                        activity.setupHomeLayout();
                        if (activity.gridView != null) {
                            activity.gridView.requestFocus();
                        }
                        activity.restoreHomeView();
                    }
                } catch (Exception unused) {
                }
            }
        });
    }

    public PageLoadRunnable2(MainActivity mainActivity, Handler handler, boolean z) {
        this.activity = mainActivity;
        this.handler = handler;
        this.focusGrid = z;
    }
}
