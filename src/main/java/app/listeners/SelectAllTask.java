/*
 * Runs off the main thread to select or deselect every item of one tab of a LinkList (0 speed
 * dial, 1 bookmarks, 2 history). The selectAllBox state decides which. The item counts passed in
 * set how many view entries are visited. Each selection flag is flipped only when it differs, and
 * the tab's selected counter moves by one per flip and is then clamped. Afterwards a Runnable
 * posted to the handler resets the progress bar, rewrites the status text when a select mode is
 * active, and notifies only the current tab's adapter.
 */
package app.listeners;

import android.view.View;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.widget.ProgressBar;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Background task that handles "Select All" / "Deselect All" for multi-select mode.
 * <p>
 * For the current tab (Speed Dial, Bookmark, History):
 * - If the "select all" checkbox is checked, all items in the tab are marked as selected.
 * - If unchecked, all items in the tab are deselected.
 * - The selected count per tab is kept within bounds derived from the store size.
 * <p>
 * After processing, updates the status text and notifies the current tab's adapter
 * on the main thread.
 */
public class SelectAllTask implements Runnable {

    /**
     * Shared with the UI thread: flags and counters are changed here, and the posted Runnable
     * reads them back on the main thread.
     */
    private final LinkList list;
    private final int speedDialCount;
    private final int listType;
    private final int listCount;
    private final int historyCount;
    private final Handler handler;

    /**
     * bookmarkCt becomes listCount. The counts are snapshots taken by the caller; each must not
     * exceed the size of its view list, because get(i) past the end throws and run() has no catch,
     * so nothing would be posted.
     */
    public SelectAllTask(LinkList listRef, int speedDialCt, int tabType, int bookmarkCt, int historyCt, Handler mainHandler) {
        this.list = listRef;
        this.speedDialCount = speedDialCt;
        this.listType = tabType;
        this.listCount = bookmarkCt;
        this.historyCount = historyCt;
        this.handler = mainHandler;
    }

    @Override
    public void run() {
        // Only the tab named by listType is touched, and only when its count is positive;
        // otherwise no flag changes, but the status update is still posted.
        if (this.speedDialCount > 0 && this.listType == 0) {
            // Only flags that actually change move the counter, e.g. 5 items with 2 already
            // selected add 3 on select-all or subtract 2 on deselect-all.
            if (!this.list.selectAllBox.isChecked()) {
                for (int i = 0; i < this.speedDialCount; ++i) {
                    if (this.list.speedDialView.get(i).selected) {
                        this.list.speedDialView.get(i).selected = false;
                        --this.list.selectedSpeedDialCount;
                    }
                }
                // Clamped at 0 in case the counter was already lower than the number of flags
                // cleared.
                if (this.list.selectedSpeedDialCount < 0) {
                    this.list.selectedSpeedDialCount = 0;
                }
            } else {
                for (int i = 0; i < this.speedDialCount; ++i) {
                    if (!this.list.speedDialView.get(i).selected) {
                        this.list.speedDialView.get(i).selected = true;
                        ++this.list.selectedSpeedDialCount;
                    }
                }
                // Speed dial's cap is the store size minus 2, e.g. a store of 10 caps the count at
                // 8; bookmarks and history are capped at the full store size.
                if (this.list.selectedSpeedDialCount > this.list.speedDialStore.size() - 2) {
                    this.list.selectedSpeedDialCount = this.list.speedDialStore.size() - 2;
                }
            }
        }
        // Same select or deselect steps for bookmarks, using listCount.
        if (this.listCount > 0 && this.listType == 1) {
            if (!this.list.selectAllBox.isChecked()) {
                for (int i = 0; i < this.listCount; ++i) {
                    if (this.list.bookmarkView.get(i).selected) {
                        this.list.bookmarkView.get(i).selected = false;
                        --this.list.selectedBookmarkCount;
                    }
                }
                if (this.list.selectedBookmarkCount < 0) {
                    this.list.selectedBookmarkCount = 0;
                }
            } else {
                for (int i = 0; i < this.listCount; ++i) {
                    if (!this.list.bookmarkView.get(i).selected) {
                        this.list.bookmarkView.get(i).selected = true;
                        ++this.list.selectedBookmarkCount;
                    }
                }
                // Capped at bookmarkStore.size().
                if (this.list.selectedBookmarkCount > this.list.bookmarkStore.size()) {
                    this.list.selectedBookmarkCount = this.list.bookmarkStore.size();
                }
            }
        }
        // Same select or deselect steps for history, using historyCount.
        if (this.historyCount > 0 && this.listType == 2) {
            if (!this.list.selectAllBox.isChecked()) {
                for (int i = 0; i < this.historyCount; ++i) {
                    if (this.list.historyView.get(i).selected) {
                        this.list.historyView.get(i).selected = false;
                        --this.list.selectedHistoryCount;
                    }
                }
                if (this.list.selectedHistoryCount < 0) {
                    this.list.selectedHistoryCount = 0;
                }
            } else {
                for (int i = 0; i < this.historyCount; ++i) {
                    if (!this.list.historyView.get(i).selected) {
                        this.list.historyView.get(i).selected = true;
                        ++this.list.selectedHistoryCount;
                    }
                }
                // Capped at historyStore.size().
                if (this.list.selectedHistoryCount > this.list.historyStore.size()) {
                    this.list.selectedHistoryCount = this.list.historyStore.size();
                }
            }
        }
        // Post results to main thread: update status text and notify the current tab's adapter
        this.handler.post(new Runnable() {
            @Override
            @SuppressLint({"SetTextI18n"})
            public void run() {
                // The status text is made visible whether or not its text is rewritten below.
                if (SelectAllTask.this.list.statusText.getVisibility() == View.GONE) {
                    SelectAllTask.this.list.statusText.setVisibility(View.VISIBLE);
                }
                try {
                    // Resets the load bar to a determinate 0; a missing or differently typed view
                    // is caught and ignored.
                    ProgressBar progressBar = (ProgressBar) SelectAllTask.this.list.findViewById(R.id.progressBarLoad);
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(0);
                } catch (Exception e) {
                }
                // The combined text is rebuilt only while at least one tab is in select mode;
                // otherwise the previous text stays.
                if (SelectAllTask.this.list.speedDialSelectMode || SelectAllTask.this.list.bookmarkSelectMode || SelectAllTask.this.list.historySelectMode) {
                    // Show combined counts across all three tabs
                    StringBuilder builder = new StringBuilder();
                    builder.append(SelectAllTask.this.list.getString(R.string.speeddial));
                    builder.append(" [");
                    builder.append(SelectAllTask.this.list.selectedSpeedDialCount);
                    builder.append("/");
                    // The speed dial and bookmark totals go through StringHelper.appendSize with a
                    // "] + " tail, while the history total comes straight from
                    // historyStore.size().
                    StringHelper.appendSize(SelectAllTask.this.list.speedDialStore, builder, "] + ");
                    builder.append(SelectAllTask.this.list.getString(R.string.listt));
                    builder.append(" [");
                    builder.append(SelectAllTask.this.list.selectedBookmarkCount);
                    builder.append("/");
                    StringHelper.appendSize(SelectAllTask.this.list.bookmarkStore, builder, "] + ");
                    // The history part ends with a space, e.g. 3 of 7 selected gives "[3/7] "
                    // after the histories label.
                    String status = builder.append(SelectAllTask.this.list.getString(R.string.histories)).append(" [").append(SelectAllTask.this.list.selectedHistoryCount)
                            .append("/").append(SelectAllTask.this.list.historyStore.size()).append("] ").toString();
                    SelectAllTask.this.list.statusText.setText(status);
                }
                // Notify the current tab's adapter of data change to update UI checkboxes
                try {
                    // Only the current tab's adapter is notified, and only when it exists and its
                    // view list is non-empty, so the other tabs keep their old rows until
                    // refreshed elsewhere.
                    if (SelectAllTask.this.listType == 0 && SelectAllTask.this.list.speedDialAdapter != null && SelectAllTask.this.list.speedDialView.size() > 0) {
                        SelectAllTask.this.list.speedDialAdapter.notifyDataSetChanged();
                    }
                    if (SelectAllTask.this.listType == 1 && SelectAllTask.this.list.bookmarkAdapter != null && SelectAllTask.this.list.bookmarkView.size() > 0) {
                        SelectAllTask.this.list.bookmarkAdapter.notifyDataSetChanged();
                    }
                    if (SelectAllTask.this.listType == 2 && SelectAllTask.this.list.historyAdapter != null && SelectAllTask.this.list.historyView.size() > 0) {
                        SelectAllTask.this.list.historyAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
