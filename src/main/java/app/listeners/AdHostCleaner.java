/*
 * Removes one URL from the Pages object's ad host list, writes the remaining list into the
 * AD_HOST1 preferences, marks loading as finished, and then posts UI work to the given handler.
 * The preference work runs on whichever thread calls run(). Everything that touches the WebView
 * and the bookmark icon runs inside the posted Runnable, on the handler's thread. When keepLoading
 * is true, the page load is stopped, its bookmark icon is updated and, if it is the current page,
 * it is refreshed. The status text is cleared in every case.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class AdHostCleaner implements Runnable {
    public final Pages pages;
    public final String url;
    public final Handler handler;
    public final boolean keepLoading;
    public final WebView webView;
    public final ImageView bookmarkIcon;

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            SharedPreferences prefs = pages.getSharedPreferences("AD_HOST1", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // The file is wiped first so that it ends up holding only the list after removal. If
            // the list is empty, or becomes empty, the preferences stay cleared and no count key
            // is written.
            editor.clear();
            editor.commit();

            int size = pages.adHosts.size();
            if (size > 0) {
                // Scanning from the end removes only the last matching entry: for [a, b, a] and
                // url a, index 2 is removed and [a, b] remains.
                for (int j = size - 1; j >= 0; j--) {
                    String host = pages.adHosts.get(j);
                    if (url.equals(host)) {
                        pages.adHosts.remove(j);
                        break;
                    }
                }
                size = pages.adHosts.size();
                if (size > 0) {
                    // Entries are written as Ads0 through Ads(n-1) with the count under Adhost1,
                    // so [a, b] becomes Ads0=a, Ads1=b, Adhost1=2.
                    for (int k = 0; k < size; k++) {
                        String host = pages.adHosts.get(k);
                        editor.putString("Ads" + k, host);
                    }
                    editor.putInt("Adhost1", size);
                    editor.commit();
                }
            }
        } catch (Exception ignored) {
        }

        // This is set after the try, so it becomes true even when a preference step throws.
        pages.loadFinished = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (keepLoading) {
                    try {
                        if (webView != null) {
                            webView.stopLoading();
                            if (bookmarkIcon != null) {
                                try {
                                    // Bookmarked URLs are kept newline-terminated in one string,
                                    // so the trailing newline stops a URL from matching as a
                                    // prefix of a longer one.
                                    if (pages.bookmarkUrls.contains(url + "\n")) {
                                        bookmarkIcon.setImageResource(R.drawable.ic_bookmarksolid);
                                    } else {
                                        bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            int tag = (int) webView.getTag();
                            // Only the page shown (its tag is currentPage - 1) is refreshed.
                            boolean isCurrentPage = (tag == pages.currentPage - 1);
                            if (isCurrentPage) {
                                // When offline, cached content is tried before the network; when
                                // online, the default cache policy applies.
                                if (pages.isOffline()) {
                                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                                } else {
                                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                }
                                pages.refreshPageView(webView, url, bookmarkIcon);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                MainActivity.setStatusText(pages, "");
            }
        });
    }

    public AdHostCleaner(Pages pages, String url, Handler handler, boolean keepLoading, WebView webView, ImageView bookmarkIcon) {
        this.pages = pages;
        this.url = url;
        this.handler = handler;
        this.keepLoading = keepLoading;
        this.webView = webView;
        this.bookmarkIcon = bookmarkIcon;
    }
}
