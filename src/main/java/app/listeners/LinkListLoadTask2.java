/*
 * Loads the link list's history in the background and then rebuilds its tabbed UI on the handler's
 * thread. run() calls loadHistory(false), then posts a block that fills an empty history view from
 * the store and installs a new pager adapter over the bookmark, history and speed-dial
 * collections. The same block selects tab 2, hides the spinner, unlocks swiping, tabs and menu,
 * and updates the history search and the clear button. At the end it marks history as loaded and
 * clears loadingInProgress.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.R;

public class LinkListLoadTask2 implements Runnable {

    public final LinkList linkList;
    public final Handler handler;

    public LinkListLoadTask2(LinkList list, Handler main) {
        linkList =list;
        handler = main;

    }

    @Override
    public void run() {
        try {
            // If loadHistory throws, historiesLoaded keeps its old value here, but the posted
            // block sets it true anyway.
            linkList.historiesLoaded = linkList.loadHistory(false);
        } catch (Exception ignored) {
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copying only into an empty view avoids duplicating entries that are already
                    // shown.
                    if (linkList.historyView.size() == 0 && linkList.historyStore.size() > 0) {
                        linkList.historyView.addAll(linkList.historyStore);
                    }
                    linkList.pagerAdapter = linkList.new TabPagerAdapter(
                            linkList.bookmarkView,
                            linkList.historyView,
                            linkList.bookmarkStore,
                            linkList.historyStore,
                            linkList.speedDialView,
                            linkList.speedDialStore);
                    linkList.viewPager.setAdapter(linkList.pagerAdapter);
                    linkList.currentTab = 2;
                    linkList.updateTabView();
                    ProgressBar progressBar = (ProgressBar) linkList.findViewById(R.id.progressCircular);
                    progressBar.setVisibility(View.GONE);
                } catch (Exception ignored) {
                }

                // This is a separate try, so swipe, tabs and menu are unlocked even when building
                // the adapter fails.
                try {
                    linkList.viewPager.setSwipeLocked(false);
                    linkList.setTabsEnabled(true);
                    linkList.setMenuVisible(true);
                } catch (Exception ignored) {
                }

                // The count is taken after the possible copy, so it includes entries just moved
                // from the store.
                int historyCount = linkList.historyView.size();
                linkList.updateHistorySearch(historyCount);
                if (linkList.selectAllBox != null)
                    linkList.selectAllBox.setChecked(false);
                try {
                    boolean anySelected =
                            (linkList.selectedBookmarkCount > 0 || linkList.selectedHistoryCount > 0 || linkList.selectedSpeedDialCount > 0);
                    boolean hasHistoryResults = (!linkList.searchActive && historyCount > 0);
                    // Example: with no select mode, no selections, no active search and 5 history
                    // entries, the button is shown; any selection, any select mode, an active
                    // search or 0 entries hides it.
                    if (!(linkList.speedDialSelectMode || linkList.bookmarkSelectMode || linkList.historySelectMode || anySelected) && hasHistoryResults) {
                        linkList.clearHistoryButton.setVisibility(View.VISIBLE);
                    } else {
                        linkList.clearHistoryButton.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {
                }
                // These flags sit outside any try, so they are updated even when the UI steps
                // above throw.
                linkList.historiesLoaded = true;
                linkList.loadingInProgress = false;
            }
        });


    }
}
