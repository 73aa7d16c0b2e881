/*
 * Runs on the main looper to hide the bottom bar and pass the URL to MainActivity.checkHostAllowed
 * and then loadPageUrl. When activeFlag is false it starts a thread running CacheLoadTask, handing
 * it a main-looper handler for its follow-up.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class LoadPageTask implements Runnable {

    public final String url;
    public final HistoryItemClickListener listener;

    @Override
    public void run() {
        try {
            Handler handler = new Handler(listener.activity.getMainLooper());
            // An exception in any of these three calls skips the remaining ones, yet the
            // activeFlag check below still runs.
            try {
                listener.activity.bottomBar.setVisibility(View.GONE);
                MainActivity.checkHostAllowed(listener.activity, this.url);
                MainActivity.loadPageUrl(listener.activity, this.url);
            } catch (Exception ignored) {

            }
            if (!listener.activity.activeFlag) {
                new Thread(new CacheLoadTask(LoadPageTask.this, handler)).start();
            }
        } catch (Exception ignored) {
        }
    }

    public LoadPageTask(HistoryItemClickListener historyItemClickListener, String url) {
        this.listener = historyItemClickListener;
        this.url = url;
    }

}
