/*
 * Drops the last saved browser page and restores the page before it from SharedPreferences, then
 * posts to the handler to set initialized and call exitApp. Page N keeps its URL and title in
 * pageListPrefs as "PageUrlN"/"PageTitleN" and its back and forward history in a preferences file
 * named "BkPageN". The page count is saved as "totalpage" and the current page as "currpageNo".
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class HistoryBackRunnable implements Runnable {

    public final MainActivity activity;
    public final Handler handler;

    public HistoryBackRunnable(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            // Pages are indexed from 0. With totalPages 3, the last page is index 2, key 1 is
            // restored, and index 2 is removed below.
            int key = activity.totalPages - 2;
            if (key >= 0) {
                String k = "BkPage" + key;
                SharedPreferences ed2 = activity.getSharedPreferences(k, 0);
                activity.backwardHistory = ed2.getString("BackwardHistory", "");
                activity.forwardHistory = ed2.getString("ForwardHistory", "");
                activity.currentPageUrl = activity.pageListPrefs.getString("PageUrl" + key, "");
                activity.pageTitle = activity.pageListPrefs.getString("PageTitle" + key, "");
            } else {
                activity.currentPageUrl = "";
                activity.pageTitle = "";
                activity.backwardHistory = "";
                activity.forwardHistory = "";
            }
            activity.currentUrl4 = activity.currentUrl2 = activity.currentPageUrl;
            activity.canGoBack = false;
            activity.backwardBuffer2 = new StringBuilder();
            activity.backStackBuilder = new StringBuilder();
            activity.totalPages -= 1;
            // The count never drops below 1. With totalPages 1, the key is -1 and the count stays
            // 1, so the entries at index 1 are removed and page 0 is left alone.
            if (activity.totalPages < 1) activity.totalPages = 1;
            activity.currentPage = activity.totalPages;
            // prefsEditor changes are saved only by the commit below, together with the new count
            // and current page.
            activity.prefsEditor.remove("PageUrl" + activity.totalPages);
            activity.prefsEditor.remove("PageTitle" + activity.totalPages);
            SharedPreferences csp1 = activity.getSharedPreferences("BkPage" + activity.totalPages, 0);
            SharedPreferences.Editor ed3 = csp1.edit();
            ed3.clear();
            // commit writes synchronously, so the cleared history file is stored before the exit
            // is posted.
            ed3.commit();
            activity.prefsEditor.putInt("totalpage", activity.totalPages);
            activity.prefsEditor.putInt("currpageNo", activity.currentPage);
            activity.prefsEditor.commit();
        } catch (Exception ignored) {}
        // The exit is posted even if any step above threw.
        handler.post(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                activity.initialized = true;
                activity.exitApp();
            }
        });
    }
}
