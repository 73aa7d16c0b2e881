/*
 * Prepares the home shortcuts on the thread calling run, then on the handler's thread sets up the
 * home layout and starts a new thread running MainInitTask. MainInitTask gets a handler bound to
 * the activity's main looper, and the layout is always built before that thread starts.
 */
package app.listeners;

import android.os.Handler;


import sites.google.com.hctandr.videodownloader.MainActivity;

public class StartupTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;

    public StartupTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        MainActivity.initHomeShortcuts(activity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.setupHomeLayout();
                Handler mainHandler = new Handler(activity.getMainLooper());
                MainInitTask mainInitTask = new MainInitTask(activity, mainHandler);
                new Thread(mainInitTask).start();
            }
        });
    }
}
