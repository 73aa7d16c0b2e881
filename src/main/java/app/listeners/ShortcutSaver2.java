/*
 * Persists the user-added entries of pages.shortcuts on a worker thread, filling in each entry's
 * host and caption and reassigning the file path of entries whose host matches shortcutHost, then
 * has the grid redraw.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

/**
 * Background Runnable that writes the shortcuts before count, from the seventh on (the six built-in
 * ones are never stored), to the "URLHOMESHORTCUT" preferences as indexed keys, then refreshes the
 * shortcut adapter on the handler's thread.
 */
public class ShortcutSaver2 implements Runnable {
    private final Pages pages;
    private final int count;
    private final String shortcutHost;
    private final String shortcutPath;
    private final Handler handler;

    public ShortcutSaver2(Pages pages, int count, String shortcutHost, String shortcutPath, Handler handler) {
        this.pages = pages;
        this.count = count;
        this.shortcutHost = shortcutHost;
        this.shortcutPath = shortcutPath;
        this.handler = handler;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        try {
            // Mode 0 is MODE_PRIVATE; the editor collects every key and commits once after the
            // loop.
            SharedPreferences shared = this.pages.getSharedPreferences("URLHOMESHORTCUT", 0);
            final SharedPreferences.Editor editor = shared.edit();
            // index numbers the saved keys from 0, so list entry 6 is stored as Name0, URL0 and so
            // on.
            int index = 0;
            for (int i = 6; i < this.count; i++) {
                // The item's fields are read in new roles: fileName holds the page URL, folder the
                // host and source the caption.
                DownloadItem2 item = this.pages.shortcuts.get(i);
                String page_Url = item.fileName;
                String dTitle = item.title;
                String filePath = item.filePath;
                String rsHost = item.folder;
                String nText = item.source;
                if (page_Url != null && !page_Url.isEmpty()) {
                    if (rsHost == null) {
                        // A missing host is taken from the URL itself, and either kind is passed
                        // through stripHostPrefix before comparing.
                        rsHost = Uri.parse(page_Url).getHost();
                    }
                    if (rsHost != null && !rsHost.isEmpty()) {
                        rsHost = MainActivity.stripHostPrefix(rsHost);
                        // Hosts match when either contains the other; a match also rewrites the
                        // in-memory item's filePath, so the list and the saved data agree.
                        if ((rsHost.contains(shortcutHost) || shortcutHost.contains(rsHost)) && i >= 2) {
                            filePath = shortcutPath;
                            this.pages.shortcuts.get(i).filePath = filePath;
                        }
                    }
                } else {
                    // An entry without a URL is saved with an empty host and no caption lookup.
                    rsHost = "";
                }
                // A null caption stays null; only an empty one is filled from the host via
                // getSiteNameFromUrl.
                if (nText != null && nText.isEmpty() && !(rsHost == null || rsHost.isEmpty())) {
                    nText = MainActivity.getSiteNameFromUrl(rsHost);
                }
                editor.putString("Name" + index, dTitle);
                editor.putString("URL" + index, page_Url);  // page url
                editor.putString("Path" + index, filePath); // file Path
                editor.putString("Host" + index, rsHost);
                editor.putString("Cap" + index, nText);
                // Every entry is written, even one with an empty URL, so SIZE always equals count - 6
                // when the loop finishes.
                index++;
            }
            // SIZE records how many indexed groups were written.
            editor.putInt("SIZE", index);
            editor.commit();
        } catch (Exception e) {
        }
        // The adapter refresh is posted even when saving failed, so the grid shows the in-memory
        // list either way.
        this.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    if (pages.gridAdapter != null) {
                        pages.gridAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
