/*
 * Runnable meant for a worker thread that reloads history into the shared Pages object when its
 * URL list is empty or reloadHistory is set, rebuilds historyList, then posts a task to the
 * handler that binds a new adapter and shows either the list or the empty-text view.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class PageListUpdater implements Runnable {
    private final Pages pages;
    private final Handler handler;
    private final ListView listView;
    private final TextView emptyView;

    public PageListUpdater(Pages pages, Handler handler, ListView listView, TextView emptyView) {
        this.pages = pages;
        this.handler = handler;
        this.listView = listView;
        this.emptyView = emptyView;
    }

    @Override
    public void run() {
        try {
            if (this.pages.historyUrls.size() <= 0 || this.pages.reloadHistory) {
                // The flag is cleared before loading, so a failing loadHistory is not retried on
                // the next run unless historyUrls is still empty.
                this.pages.reloadHistory = false;
                Pages.loadHistory(this.pages);
            }
            // Failures in loading or building are swallowed, and the posted task still runs with
            // whatever the lists hold.
            Pages.buildHistoryList(this.pages);
        } catch (Exception e) {
        }
        this.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    ItemListAdapter adapter = new ItemListAdapter(pages, pages.historyList, 1);
                    listView.setAdapter(adapter);
                    // Visibility is decided by historyUrls, not by the historyList the adapter was
                    // given.
                    if (pages.historyUrls.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(pages.getString(R.string.empty));
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
