package app.listeners;

import android.content.SharedPreferences;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.Pages;

/**
 * Appends URLs for indexes loadStart up to but not including loadEnd from URLLIST prefs into
 * pages.bookmarkUrls, one per line.
 */
public class PageUrlLoader implements Runnable {

    public final Pages pages; // Field untuk menyimpan referensi Pages

    public PageUrlLoader(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();

        SharedPreferences sp = pages.getSharedPreferences("URLLIST", Pages.MODE_PRIVATE);

        // Berhenti lebih awal jika pemuatan dibatalkan
        for (int i = pages.loadStart; i < pages.loadEnd; i++) {

            String url = StringHelper.getIndexedString("URL", i, sp, "");
            if (url == null || url.isEmpty()) {
                // cancelLoading is checked after each index, including blank ones, so a cancel
                // stops within one step.
                if (pages.cancelLoading) break;
                continue;
            }

            builder.append(url).append("\n");

            if (pages.cancelLoading) break;
        }

        // Nothing is appended when no URL was found, leaving bookmarkUrls unchanged.
        if (builder.length() > 0) {
            pages.bookmarkUrls = pages.bookmarkUrls + builder.toString();
        }
    }
}
