/*
 * Calls MainActivity.initHistoryAdapter before loadUrlListHistory for the given activity, then
 * posts a runnable with an empty body to the handler, so nothing further runs there.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class MainInitTask implements Runnable {

    public final MainActivity activity;
    public final Handler handler;

    public MainInitTask(MainActivity mainActivity, Handler handler) {
        this.activity = mainActivity;
        this.handler = handler;
    }

    @Override
    public void run() {
        MainActivity.initHistoryAdapter(activity);
        MainActivity.loadUrlListHistory(activity);
        handler.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }
}
