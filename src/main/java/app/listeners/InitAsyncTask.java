/*
 * Loads the activity's settings on the calling thread, then posts bindViews to the handler, so
 * views are bound only after loadSettings has returned.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Runnable task for MainActivity async initialization.
 */
public class InitAsyncTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;

    public InitAsyncTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        MainActivity.loadSettings(activity);

        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.bindViews(activity);
            }
        });
    }
}
