/*
 * Resets the recent-list state in the RECENTLIST preferences, then opens the mynote screen. run
 * drops the stored Path entry, sets Istatus to 1 and commits, and only after that posts the
 * activity launch through the given Handler.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.mynote;

public class ClearRecentTask implements Runnable {
    public final Pages pages;
    public final Handler handler;

    public ClearRecentTask(Pages pages, Handler handler) {
        this.pages = pages;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        SharedPreferences.Editor editor1 = pages.getSharedPreferences("RECENTLIST", Context.MODE_PRIVATE).edit();
        editor1.remove("Path");
        editor1.putInt("Istatus", 1);
        // commit finishes the write before the launch is posted, so the opened screen reads the
        // updated values.
        editor1.commit();
        handler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    Intent intent1 = new Intent(pages, mynote.class);
                    pages.startActivity(intent1);

                } catch (Exception ignored) {
                }
            }
        });

    }
}
