/*
 * Click handler whose effect depends on isRunning: while the activity is running it opens the
 * download dialog with code 3; otherwise it sets initialized and calls exitApp.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class StartClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public StartClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.isRunning) {
            activity.showDownloadDialog(3);
        } else {
            activity.initialized = true;
            activity.exitApp();
        }
    }
}
