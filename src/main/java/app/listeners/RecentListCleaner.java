/*
 * Updates the RECENTLIST preferences according to the activity's browserStatus, then finishes the
 * activity on the handler's thread.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.mynote;

public class RecentListCleaner implements Runnable {
    public final mynote activity;
    public final Handler handler;

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        SharedPreferences prefs = activity.getSharedPreferences("RECENTLIST", 0);
        SharedPreferences.Editor editor = prefs.edit();
        int status = activity.browserStatus;

        // Status -1 or 1 wipes the whole file, 3 stores Istatus -1, and 4 stores Istatus 2; any
        // other value writes nothing.
        if (status != -1 && status != 1) {
            if (status == 3) {
                editor.putInt("Istatus", -1);
                editor.commit();
            } else if (status == 4) {
                editor.putInt("Istatus", 2);
                editor.commit();
            }
        } else {
            editor.clear();
            editor.commit();
        }

        // commit is synchronous, so the preferences are written before finish is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.finish();
                } catch (Exception ignored) {
                }
            }
        });
    }

    public RecentListCleaner(mynote activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }
}
