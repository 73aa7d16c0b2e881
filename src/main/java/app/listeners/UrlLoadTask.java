/*
 * Loads the saved entry at index from pages.backwardHistories, takes its first line as the URL and
 * checks it with isBlockedUrl on the thread that calls run, then posts to handler a step that
 * either shows the block icon and a toast or writes the URL into urlField and fetches its icon.
 * urlTaskRunning is lowered at the end of the posted step whatever happens.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class UrlLoadTask implements Runnable {
    public final Pages pages;
    public final int index;
    public final Handler handler;
    public final ImageView imageView;
    public final EditText urlField;
    public final WebView webView;

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        String firstLine = "";
        try {
            pages.pendingText = pages.backwardHistories.get(index);
            pages.currentUrl = "";
            // Only entries holding a line break are prepared and written back; a single-line entry
            // is cleared in the list and currentUrl stays empty, so the posted step does nothing.
            if (pages.pendingText.trim().contains("\n")) {
                Pages.preparePendingText(pages);
                pages.backwardHistories.set(index, pages.pendingText);
                // the URL is the first line of the pending text
                String text = pages.pendingText;
                if (text != null && text.contains("\n")) {
                    int indexOf = text.indexOf("\n");
                    try {
                        firstLine = text.substring(0, indexOf).trim();
                    } catch (Exception ignored) {
                    }
                }
                pages.currentUrl = firstLine;
                if (pages.currentUrl.startsWith("http") || pages.currentUrl.startsWith("file://")) {
                    pages.urlBlocked = pages.isBlockedUrl(pages.currentUrl);
                }
            } else {
                pages.backwardHistories.set(index, "");
            }
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pages.currentUrl.startsWith("http") || pages.currentUrl.startsWith("file://")) {
                        if (pages.urlBlocked) {
                            try {
                                imageView.setImageResource(R.drawable.ic_block);
                            } catch (Exception ignored) {
                            }
                            MainActivity.showToast(pages, 2, 5, "net::URL_BLOCKED", pages.toastStyle);
                        } else {
                            pages.setUrlText(pages.currentUrl, urlField);
                            pages.fetchPageIcon(webView, pages.currentUrl, imageView);
                            pages.savedEntryLoading = true;
                        }
                    }
                } catch (Exception ignored) {
                }
                // Outside the try, so the flag is lowered even when a step above throws.
                pages.urlTaskRunning = false;
            }
        });
    }

    public UrlLoadTask(final Pages pages, final int index, final Handler handler, final ImageView imageView, final EditText urlField, final WebView webView) {
        this.pages = pages;
        this.index = index;
        this.handler = handler;
        this.imageView = imageView;
        this.urlField = urlField;
        this.webView = webView;
    }
}
