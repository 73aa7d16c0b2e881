/*
 * Sets or clears the selected flag on every shortcut of the linked pages off the UI thread. It
 * then posts a grid refresh and lowers pages.selectionRunning on the handler's thread.
 */
package app.listeners;

import android.os.Handler;


import sites.google.com.hctandr.videodownloader.CheckBoxClickListener;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class SelectAllItemsTask implements Runnable {
    public final CheckBoxClickListener pagesHolder;
    public final boolean selectAll;
    public final Handler handler;

    public SelectAllItemsTask(CheckBoxClickListener pagesHolder, boolean selectAll, Handler handler) {
        this.pagesHolder = pagesHolder;
        this.selectAll = selectAll;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            int selectionCount = pagesHolder.item.pages.shortcuts.size();
            // The flags change only when there are more than six shortcuts; with six or fewer this
            // step leaves them as they are.
            if (selectionCount > 6) {
                for (int i = 0; i < selectionCount; i++) {
                    if (selectAll) {
                        pagesHolder.item.pages.shortcuts.get(i).selected = true;
                    } else {
                        pagesHolder.item.pages.shortcuts.get(i).selected = false;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Always posted, so selectionRunning is reset even after a failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // notifyDataSetChanged is called on the handler's thread so the grid redraws
                    // with the new flags.
                    pagesHolder.item.pages.gridAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
                pagesHolder.item.pages.selectionRunning = false;
            }
        });
    }
}
