/*
 * Runs the background step of a forward tap. It copies the page's saved forward entry into
 * pages.pageEntry, extracts a URL with Pages.readPageEntry, writes the updated entry back, checks
 * the URL against the block list, and then posts PageItemUiRunnable to the handler.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.os.Handler;

public class PageItemLoadRunnable implements Runnable {

    public final PageItemClickListener listener;
    public final int position;
    public final Handler handler;

    public PageItemLoadRunnable(PageItemClickListener listener, int position, Handler handler) {
        this.listener = listener;
        this.position = position;
        this.handler = handler;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        try {
            listener.item.pages.pageEntry = listener.item.pages.forwardHistories.get(position);
            // currentUrl is emptied first, so an entry without a newline leaves it empty and the
            // UI step does nothing.
            listener.item.pages.currentUrl = "";

            // Trimming first means an entry whose only newline is trailing, such as "a\n", does
            // not count as multi-line.
            if (listener.item.pages.pageEntry.trim().contains("\n")) {
                listener.item.pages.currentUrl = Pages.readPageEntry(listener.item.pages);
                listener.item.pages.forwardHistories.set(position, listener.item.pages.pageEntry);
                if (listener.item.pages.currentUrl.startsWith("http") ||
                        listener.item.pages.currentUrl.startsWith("file://")) {
                    listener.item.pages.blocked = listener.item.pages.isBlockedUrl(listener.item.pages.currentUrl);
                }
            }
        } catch (Exception ignore) {}

        // This post sits outside the try, so PageItemUiRunnable runs even after an exception above
        // and resets isFetching.
        handler.post(new PageItemUiRunnable(this));
    }
}
