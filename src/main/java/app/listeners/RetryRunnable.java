package app.listeners;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * The retry that ResolveUrlTask plans when a converter page gave no watermark-free link: the next
 * converter site is tried (IncrementModeTask). When the screen is closing or the hidden web view
 * is gone meanwhile, the retry is dropped and the pending flag cleared.
 */
public class RetryRunnable implements Runnable {
    public final MainActivity activity;

    public RetryRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The retry runs after a delay. In that time the screen may have started finishing or the
        // hidden web view may have been dropped.
        if (activity.isFinishing() || activity.hiddenWebView == null) {
            // Cleared here, because in this case nothing else ends the pending retry.
            activity.retrying = false;
            return;
        }
        // Runs on the thread this runnable was posted to.
        new IncrementModeTask(activity).run();
    }
}
