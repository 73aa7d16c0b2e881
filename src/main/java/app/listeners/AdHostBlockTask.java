/*
 * Records a blocked URL as a known ad host and then shows the blocked state on the UI thread. The
 * shared Pages object holds both the ad host list and the history state. When the URL is new, it
 * is appended to the in-memory list and also saved to the "AD_HOST1" preferences, using a running
 * counter as the next slot. The work then posted to the handler shows a toast, loads a generated
 * blocked page into the WebView and swaps the icon. If reload is set, it also updates the history
 * text and the page URL slot.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Calendar;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;
import app.util.StringHelper;

public class AdHostBlockTask implements Runnable {
    public final Pages pages;
    public final String url;
    public final Handler handler;
    public final WebView webView;
    public final ImageView imageView;
    /**
     * When true, the posted UI step also writes a history entry and stores the URL at
     * pageUrls[index].
     */
    public final boolean reload;
    /**
     * Slot in pages.pageUrls to overwrite; it is only used when reload is true and the index is in
     * range.
     */
    public final int index;

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // The known-host check stops a URL from being stored twice, so the saved counter grows
        // only once per distinct host.
        if (!pages.isKnownAdHost(url)) {
            pages.adHosts.add(url);
            SharedPreferences prefs = pages.getSharedPreferences("AD_HOST1", 0);
            // The stored count doubles as the next free slot: with three hosts saved (slots 0 to
            // 2), the new URL goes to slot 3 and the count becomes 4.
            int count = prefs.getInt("Adhost1", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(StringHelper.indexedKey("Ads", count), url);
            editor.putInt("Adhost1", count + 1);
            // commit() writes synchronously, so the entry and its counter reach storage together
            // before the flag is set.
            editor.commit();
            pages.hasAdHosts = true;
        }
        // UI work is posted because the WebView and ImageView must be touched on the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.showToast(pages, "");
                // Failures while loading the page are swallowed, so the reload bookkeeping below
                // still runs.
                try {
                    if (webView != null) {
                        String html = pages.buildBlockedPage(url, null, null, null, false);
                        webView.loadData(html, "text/html", "UTF-8");
                        if (imageView != null) {
                            imageView.setImageResource(R.drawable.ic_block);
                        }
                    }
                } catch (Exception ignored) {
                }
                if (reload) {
                    try {
                        long nowMillis = Calendar.getInstance().getTimeInMillis();
                        String entryKey = "Url" + pages.currentUrl + "IFB";
                        // This tests for a key built from currentUrl, but a new entry is keyed
                        // by the blocked URL.
                        if (!pages.historyData.contains(entryKey)) {
                            // Prepends an entry in the IFBUrl...IFB_Title...IFB_DATE form with the
                            // current time and a newline, keeping the newest entry first; the
                            // title is the URL itself.
                            pages.historyData = "IFBUrl" + url + "IFB_Title" + url + "IFB_DATE" + nowMillis + "\n" + pages.historyData;
                        } else {
                            pages.historyData = Pages.rewriteEntry(pages, pages.historyData, url, url, nowMillis, false);
                        }
                        // The bounds check keeps a stale index from throwing on pageUrls.
                        if (index >= 0 && index < pages.pageUrls.size()) {
                            pages.pageUrls.set(index, url);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    public AdHostBlockTask(Pages pages, String url, Handler handler, WebView webView, ImageView imageView, boolean reload, int index) {
        this.pages = pages;
        this.url = url;
        this.handler = handler;
        this.webView = webView;
        this.imageView = imageView;
        this.reload = reload;
        this.index = index;
    }
}
