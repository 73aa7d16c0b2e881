/*
 * Rebuilds two newline-separated URL strings on the activity from preference stores, then posts
 * follow-up work through the handler. The activity's maxRetries value picks the sections: 1
 * restores blockedUrls, 2 restores bookmarkText, 3 restores both, and any other value skips both.
 * A positive count resets its target string to empty even if no entry is found. Distinct,
 * non-empty entries are then appended in index order.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;


import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class UrlHistoryRestorer implements Runnable {

    public final int urlCount;
    public final int historyCount;
    public final SharedPreferences urlPrefs;
    public final SharedPreferences historyPrefs;
    public final Handler handler;
    public final MainActivity activity; // Referensi yang akan digunakan di dalam inner class

    public UrlHistoryRestorer(MainActivity activity, int urlCount, SharedPreferences urlPrefs,
                              int historyCount, SharedPreferences historyPrefs, Handler handler) {
        // inisialisasi semua field
        this.activity = activity;
        this.urlCount = urlCount;
        this.urlPrefs = urlPrefs;
        this.historyCount = historyCount;
        this.historyPrefs = historyPrefs;
        this.handler = handler;
    }

    @Override
    public void run() {
        // --- Restoring blocked URLs (mode 1 or 3) ---
        if (urlCount > 0 && (activity.maxRetries == 1 || activity.maxRetries == 3)) {
            activity.blockedUrls = "";
            String url = "";
            StringBuilder url1 = new StringBuilder();
            for (int i = 0; i < urlCount; i++) {
                url = StringHelper.getIndexedString("URL", i, urlPrefs, "");
                if (url == null || url.isEmpty()) continue;

                // Lewati URL yang sudah ada
                if (StringHelper.containsEntry(url, "\n", url1.toString())) continue;
                url1.append(url).append("\n");
            }
            if (url1.length() > 0) {
                activity.blockedUrls = activity.blockedUrls + url1.toString();
            }
        }

        // --- Restoring bookmarks (mode 2 or 3) ---
        if (historyCount > 0 && (activity.maxRetries == 2 || activity.maxRetries == 3)) {
            activity.bookmarkText = "";
            StringBuilder url1 = new StringBuilder();
            for (int i = 0; i < historyCount; i++) {
                // The newline is added before the emptiness test, so an absent or blank key trims
                // to empty and is skipped. Keeping the newline on each entry makes the contains
                // check compare whole lines; for example, two keys both holding ab add one ab
                // line.
                String url = historyPrefs.getString("URL" + i, "") + "\n";
                if (url.trim().isEmpty()) continue;
                if (url1.toString().contains(url)) continue;
                url1.append(url);
            }
            if (url1.length() > 0) {
                activity.bookmarkText = activity.bookmarkText + url1.toString();
            }
        }

        // Posted whether or not either section ran. It resets the isvaforuprequireupdte setting to
        // 0 with a synchronous commit before applyShortcut runs.
        handler.post(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("Settings", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("isvaforuprequireupdte", 0);
                editor.commit(); // Commit segera
                activity.applyShortcut();
            }
        });
    }
}
