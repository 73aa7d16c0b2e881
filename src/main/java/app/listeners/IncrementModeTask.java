/*
 * Moves the activity to its next mode in a cycle of 0 through 6 and stores it under "tikMode" in
 * the "Settings" preferences. It then advances currentTab and calls openDownloaderSite.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class IncrementModeTask implements Runnable {
    public final MainActivity activity;

    public IncrementModeTask(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            activity.maxRecent++;
            // Wraps around: from 6 the value becomes 7, which is over the limit, so it returns to
            // 0.
            if (activity.maxRecent > 6) {
                activity.maxRecent = 0;
            }
            SharedPreferences prefs = activity.getSharedPreferences("Settings", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("tikMode", activity.maxRecent);
            // commit() saves the mode synchronously before the site is opened.
            editor.commit();
            activity.currentTab++;
            activity.openDownloaderSite(null, true);
        } catch (Exception ignored) {
        }
    }
}
