/*
 * Reads the first fileNumber "ppath" entries from the "PlayingList" preferences into
 * pages.urlQueue. Afterwards it posts a step to handler that refreshes the playing view when
 * refresh is true.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.Handler;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.Pages;

public class PlayingListLoader2 implements Runnable {
    public final Pages pages;
    public final Handler handler;
    public final boolean refresh;

    @Override
    public void run() {
        SharedPreferences recent = this.pages.getSharedPreferences("PlayingList", 0);
        // Entries are appended after whatever the queue already holds; with fileNumber 0 nothing
        // is read, and null results are skipped.
        for (int i = 0; i < this.pages.fileNumber; i++) {
            String ppath = StringHelper.getIndexedString("ppath", i, recent, "");
            if (ppath != null) {
                this.pages.urlQueue.add(ppath);
            }
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Any exception from refreshPlaying is swallowed, so the queue stays filled even
                // if the refresh fails.
                try {
                    if (refresh) {
                        int i = Pages.savedLimit;
                        pages.refreshPlaying();
                    }
                } catch (Exception unused) {
                }
            }
        });
    }

    public PlayingListLoader2(Pages pages, Handler handler, boolean z) {
        this.pages = pages;
        this.handler = handler;
        this.refresh = z;
    }
}
