/*
 * Resets the main activity's download status 200 ms later on the main thread: it zeroes the
 * secondary progress bar unless something is running, shows an empty toast and empties the stored
 * file name.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ClearStatusTask implements Runnable {

    public final MainActivity activity;
    public ClearStatusTask (MainActivity activity) {
        this.activity=activity;
    }
    @Override
    public void run() {

        // The handler uses the main looper, so the delayed block runs on the UI thread whichever
        // thread calls run().
        Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Progress is zeroed only when isRunning is false, so an active operation keeps
                // its progress display.
                if (!activity.isRunning) {
                    try {
                        if (activity.progressBar2!=null) {
                            activity.progressBar2.setProgress(0);
                        }
                    } catch (Exception ignored) {
                    }
                }
                MainActivity.showToast(activity, "");
                activity.fileName="";
            }
        }, 200);
    }
}
