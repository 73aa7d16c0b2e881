/*
 * Runs on its own thread to pass the activity and loaded URL to MainActivity.recordHistoryUrl,
 * then posts a ResetLoadingFlagTask to the handler to clear activeFlag.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CacheLoadTask implements Runnable {

    public final LoadPageTask loadTask;
    public final Handler handler;

    @Override
    public void run() {
        MainActivity.recordHistoryUrl(loadTask.listener.activity, loadTask.url);
        handler.post(new ResetLoadingFlagTask(CacheLoadTask.this));
    }

    public CacheLoadTask(LoadPageTask loadPageTask, Handler handler) {
        this.loadTask = loadPageTask;
        this.handler = handler;
    }

}
