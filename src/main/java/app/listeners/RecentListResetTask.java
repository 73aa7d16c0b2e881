/*
 * Removes the saved Path from RECENTLIST preferences, sets Istatus to 1 and commits synchronously,
 * then posts to the given handler to start the mynote activity.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.mynote;

public class RecentListResetTask implements Runnable {

    public final MainActivity activity;
    public final Handler handler;

    public RecentListResetTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        SharedPreferences prefs = activity.getSharedPreferences("RECENTLIST", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("Path");
        editor.putInt("Istatus", 1);
        // The commit finishes before the post, so the mynote screen starts only after the new
        // status is written.
        editor.commit();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A failed start is ignored, and the preference changes already written stay in
                // place.
                try {
                    Intent mynote = new Intent(activity, mynote.class);
                    activity.startActivity(mynote);
                } catch (Exception e) { }
            }
        });
    }
}
