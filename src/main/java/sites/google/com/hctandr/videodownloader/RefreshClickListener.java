/*
 * A click handler for deleting list entries. onClick shows progress indicators, records the
 * displayed sizes of the three lists in the saved counts, then starts a ListUpdateTask on a new
 * thread. After that task, LoadFinishTask calls resetListState on the main thread. resetListState
 * clears all selection state, hides the add-URL UI, and rebuilds the views and pager adapter only
 * if a store's size differs from its recorded count. Finally it schedules a ProgressHideTask 100
 * ms later.
 */
package sites.google.com.hctandr.videodownloader;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import app.listeners.ProgressHideTask;

public class RefreshClickListener implements View.OnClickListener {
    public final LinkList owner;

    public final String path;

    /**
     * Position of the clicked entry; ListUpdateTask maps it through the owner's position lists
     * before using it.
     */
    public final int index;

    /**
     * Static; it is called from LoadFinishTask on the main thread, after the stores have been
     * edited.
     */
    public static void resetListState(RefreshClickListener listener) {

        listener.owner.firstRunFlag = false;
        listener.owner.selectedBookmarkCount = 0;

        listener.owner.selectedHistoryCount = 0;
        listener.owner.selectedSpeedDialCount = 0;

        MainActivity.showToast(listener.owner, "");

        listener.owner.addUrlBusy = false;

        listener.owner.addUrlLayout.setVisibility(View.GONE);

        listener.owner.addUrlTable.setVisibility(View.GONE);

        listener.owner.bookmarkSelectMode = false;
        listener.owner.historySelectMode = false;
        listener.owner.speedDialSelectMode = false;
        listener.owner.addUrlShown = false;
        try {
            if (listener.owner.selectAllBox != null)
                listener.owner.selectAllBox.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }

        // Current store sizes are compared with the sizes recorded in onClick. If 5 bookmarks were
        // shown at the click and the store now holds 3, updateBookmark is true.
        listener.owner.currentBookmarkCount = listener.owner.bookmarkStore.size();

        listener.owner.currentHistoryCount = listener.owner.historyStore.size();
        listener.owner.currentSpeedDialCount = listener.owner.speedDialStore.size();

        boolean updateBookmark = listener.owner.currentBookmarkCount != listener.owner.savedBookmarkCount;
        boolean updateHistory = listener.owner.currentHistoryCount != listener.owner.savedHistoryCount;
        boolean updateSpeedDial = listener.owner.currentSpeedDialCount != listener.owner.savedSpeedDialCount;

        if (updateBookmark) {
            try {
                listener.owner.bookmarkView.clear();
                listener.owner.bookmarkView.addAll(listener.owner.bookmarkStore);

            } catch (Exception ignored) {

            }
        }
        if (updateHistory) {
            try {
                listener.owner.historyView.clear();
                listener.owner.historyView.addAll(listener.owner.historyStore);

            } catch (Exception ignored) {

            }
        }

        if (updateSpeedDial) {
            try {
                listener.owner.speedDialView.clear();
                listener.owner.speedDialView.addAll(listener.owner.speedDialStore);

            } catch (Exception ignored) {

            }
        }

        // The adapter is replaced only when at least one list changed size, so an unchanged list
        // keeps its current adapter.
        if (updateHistory || updateSpeedDial || updateBookmark) {

            listener.owner.pagerAdapter = listener.owner.new TabPagerAdapter(listener.owner.bookmarkView,
                    listener.owner.historyView, listener.owner.bookmarkStore, listener.owner.historyStore,
                    listener.owner.speedDialView, listener.owner.speedDialStore);
            listener.owner.viewPager.setAdapter(listener.owner.pagerAdapter);
            listener.owner.updateTabView();
        }

        try {
            final ProgressBar loading = (ProgressBar) listener.owner.findViewById(R.id.progressBarLoad);
            final Handler handler = new Handler(listener.owner.getMainLooper());
            // If the progress bar lookup or the post throws, the loading flag is cleared here,
            // because ProgressHideTask will not run.
            handler.postDelayed(new ProgressHideTask(listener, loading, handler), 100);
        } catch (Exception ignored) {
            listener.owner.loadingInProgress = false;
        }

    }

    public RefreshClickListener(LinkList owner, String path, int index) {
        this.owner = owner;
        this.path = path;
        this.index = index;
    }

    @Override

    public void onClick(View view) {

        // The counts are compared with >= 0, so any non-empty bookmark or history view passes.
        // Speed dial needs a non-empty view and at least one selection.
        if ((owner.allSelected && owner.historyView.size() > 0) || (owner.bookmarkView.size() > 0 && owner.selectedBookmarkCount >= 0)
                || (owner.historyView.size() > 0 && owner.selectedHistoryCount >= 0)
                || (owner.speedDialView.size() > 0 && owner.selectedSpeedDialCount > 0)) {
            try {

                // Only visual setup; any failure in styling the bar is swallowed, and the update
                // still starts.
                ProgressBar loading = (ProgressBar) owner.findViewById(R.id.progressBarLoad);
                loading.setIndeterminate(true);
                Drawable drawable = loading.getIndeterminateDrawable();
                int color = Color.parseColor("#FFC107");
                drawable.setColorFilter(color, PorterDuff.Mode.OVERLAY);

                loading.setProgress(50);
            } catch (Exception ignored) {

            }
            try {
                ProgressBar progressBar = (ProgressBar) owner.findViewById(R.id.progressCircular);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {

            }

            // These sizes are the baseline resetListState uses later to detect whether a list
            // shrank; they must be set before the thread starts.
            owner.savedBookmarkCount = owner.bookmarkView.size();
            owner.savedHistoryCount = owner.historyView.size();
            owner.savedSpeedDialCount = owner.speedDialView.size();
            Handler handler = new Handler(owner.getMainLooper());
            // Each qualifying click starts a new thread, passing this listener so the task can
            // read owner, path and index.
            new Thread(new ListUpdateTask(this, handler)).start();
        }

    }

}
