/*
 * Advances pages.tikMode through 0 to 6 and wraps back to 0. It stores the new mode in Settings,
 * adds one to failCount and reloads the page at pageIndex.
 */
package app.listeners;

import android.content.SharedPreferences;

import sites.google.com.hctandr.videodownloader.Pages;

public class TikModeCycler implements Runnable {
    public final Pages pages;
    public final int pageIndex;

    public TikModeCycler(Pages pages, int pageIndex) {
        this.pages = pages;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        try {
            pages.tikMode++;
            // From 6 the next mode is 0, so seven modes come in turn.
            if (pages.tikMode > 6) {
                pages.tikMode = 0;
            }
            SharedPreferences mysettings = pages.getSharedPreferences("Settings", 0);
            SharedPreferences.Editor editor = mysettings.edit();
            editor.putInt("tikMode", pages.tikMode);
            editor.commit();
            pages.failCount++;
            pages.loadPage(null, pageIndex, true);
        } catch (Exception ignored) {
        }
    }
}
