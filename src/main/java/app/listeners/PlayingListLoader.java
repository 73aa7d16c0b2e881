/*
 * Reads indexed path strings from the PlayingList preferences into the activity's blockedHosts
 * collection. Then, on the handler's thread, it calls playMedia if refreshOnLoad is set. The
 * number of entries read equals mascotLevel, and each entry is looked up by the prefix ppath with
 * its index.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class PlayingListLoader implements Runnable {
    public final MainActivity activity;
    public final Handler handler;
    public final boolean refreshOnLoad;

    public PlayingListLoader(MainActivity activity, Handler handler, boolean refreshOnLoad) {
        this.activity = activity;
        this.handler = handler;
        this.refreshOnLoad = refreshOnLoad;
    }

    @Override
    public void run() {
        SharedPreferences dataLoader2 = activity.getSharedPreferences("PlayingList", Context.MODE_PRIVATE);
        for (int i = 0; i < activity.mascotLevel; i++) {
            String rURL = StringHelper.getIndexedString("ppath", i, dataLoader2, "");
            // Only non-null results are added.
            if (rURL != null) {
                activity.blockedHosts.add(rURL);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from playMedia are ignored.
                    if (refreshOnLoad) activity.playMedia();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
