/*
 * Runs off the main thread to clear the selected flag on the first speedDialCount, bookmarkCount
 * and historyCount entries of the matching stores. It zeroes the selection count of each list
 * whose count was positive, then posts a UiRefreshTask to the handler. Each count must not exceed
 * its store's size, since get is called for every index below it.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

public class SelectionClearTask implements Runnable {

    public final LinkList owner;

    public final int speedDialCount;

    public final int bookmarkCount;

    public final int historyCount;

    public final Handler handler;

    @Override

    public void run() {
        if (speedDialCount > 0) {
            for (int i = 0; i < speedDialCount; i++) {
                owner.speedDialStore.get(i).selected = Boolean.FALSE;
            }
            owner.selectedSpeedDialCount = 0;
        }
        if (bookmarkCount > 0) {
            for (int i = 0; i < bookmarkCount; i++) {
                owner.bookmarkStore.get(i).selected = false;
            }
            owner.selectedBookmarkCount = 0;
        }

        if (historyCount > 0) {
            for (int i = 0; i < historyCount; i++) {
                owner.historyStore.get(i).selected = false;
            }
            owner.selectedHistoryCount = 0;
        }

        handler.post(new UiRefreshTask(SelectionClearTask.this));
    }

    public SelectionClearTask(LinkList owner, int speedDialCount, int bookmarkCount, int historyCount, Handler handler) {
        this.owner = owner;
        this.speedDialCount = speedDialCount;
        this.bookmarkCount = bookmarkCount;
        this.historyCount = historyCount;
        this.handler = handler;
    }

}
