/*
 * Worker-thread step of a search: it records the query with Pages.recordQuery, then posts
 * ResetLoadingFlagTask to the main looper so the flag is cleared on the UI thread.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

public class SearchTask implements Runnable {
    public final SearchKeyListener listener;
    public final String query;

    public SearchTask(SearchKeyListener searchKeyListener, String str) {
        this.listener = searchKeyListener;
        this.query = str;
    }

    @Override
    public void run() {
        Pages.recordQuery(this.listener.item.pages, this.query);
        new Handler(this.listener.item.pages.getMainLooper()).post(new ResetLoadingFlagTask(this));
    }
}
