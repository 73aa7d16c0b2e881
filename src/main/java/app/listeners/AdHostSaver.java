/*
 * Records a URL as an ad host unless the activity's filter already matches it, adding it to the
 * in-memory host list and appending it to an indexed list kept in preferences. The URL then
 * becomes both the page title and the current page URL. A toast is posted through the supplied
 * handler, so it runs on that handler's thread.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;


import sites.google.com.hctandr.videodownloader.MainActivity;

public class AdHostSaver implements Runnable {
    public final String url;
    public final MainActivity activity;
    public final Handler handler;

    public AdHostSaver(MainActivity activity, String url, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        try {
            if (!activity.matchesFilter(url)) {
                activity.adHosts.add(url);
                SharedPreferences prefs = activity.getSharedPreferences("AD_HOST1", 0);
                // The counter under "Adhost1" is the next free slot: with a stored count of 3 the
                // URL is written as "Ads3" and the count becomes 4, so keys stay contiguous from
                // "Ads0".
                int index = prefs.getInt("Adhost1", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Ads" + index, url);
                editor.putInt("Adhost1", index + 1);
                // commit() writes synchronously before returning, so the entry and the new count
                // are stored together.
                editor.commit();
            }
            // Runs whether or not the URL was new, so a URL the filter matches still becomes the
            // current page.
            activity.pageTitle = activity.currentPageUrl = url;
        } catch (Exception e) {
        }
        // Posted even when the block above threw, because the exception is swallowed.
        handler.post(new Runnable()
        {
            @Override
            public void run() {
                String str="";
                MainActivity.showToast(activity, str);
            }
        });
    }
}
