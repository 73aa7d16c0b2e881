/*
 * Click handler that returns the LinkList screen to its normal browsing state. It hides the
 * add-URL form and keyboard, leaves the three select modes, zeroes their selection counts,
 * re-enables tabs, menu and swiping, and reapplies an active search to the current tab's list.
 * Each group of steps has its own try block, so a failure in one does not stop the later ones.
 * updateTabView and the swipe unlock run outside any try.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.LinkList;

public class LinkListResetListener implements View.OnClickListener {
    public final LinkList linkList;

    public LinkListResetListener(LinkList linkList) {
        this.linkList = linkList;
    }

    @Override
    public void onClick(View view) {
        if (linkList.addUrlLayout != null) {
            linkList.addUrlLayout.setVisibility(View.GONE);
        }
        if (linkList.addUrlTable != null) {
            linkList.addUrlTable.setVisibility(View.GONE);
        }
        linkList.firstRunFlag = true;
        LinkList.hideKeyboard(linkList, linkList.titleEdit);
        linkList.addUrlShown = false;
        // The stored bookmark positions are dropped only while a search is active.
        if (linkList.searchActive) {
            linkList.bookmarkPositions.clear();
        }
        try {
            boolean hasBookmarks;
            linkList.bookmarkSelectMode = false;
            linkList.historySelectMode = false;
            linkList.speedDialSelectMode = false;
            try {
                // An adapter is refreshed only if it exists, its list is non-empty and it had
                // selected items, so rows drawn in select mode are redrawn now that the mode flags
                // above are false.
                hasBookmarks = linkList.bookmarkAdapter != null && linkList.bookmarkView.size() > 0 && linkList.selectedBookmarkCount > 0;
                if (hasBookmarks) {
                    linkList.bookmarkAdapter.notifyDataSetChanged();
                }
                boolean hasHistory = linkList.historyAdapter != null && linkList.historyView.size() > 0 && linkList.selectedHistoryCount > 0;
                if (hasHistory) {
                    linkList.historyAdapter.notifyDataSetChanged();
                }
                boolean hasSpeedDial = linkList.speedDialAdapter != null && linkList.speedDialView.size() > 0 && linkList.selectedSpeedDialCount > 0;
                if (hasSpeedDial) {
                    linkList.speedDialAdapter.notifyDataSetChanged();
                }
            } catch (Exception ignored) {
            }
            // The counts are zeroed only after the checks above, because those checks read them to
            // decide which adapters need a refresh.
            linkList.selectedHistoryCount = 0;
            linkList.selectedBookmarkCount = 0;
            linkList.selectedSpeedDialCount = 0;
        } catch (Exception ignored) {
        }
        linkList.addUrlBusy = false;
        try {
            linkList.setTabsEnabled(true);
            linkList.setMenuVisible(true);
        } catch (Exception ignored) {
        }
        try {
            // True only when a search is active and the query is non-empty. The query is then
            // reapplied to one adapter chosen by currentTab: 0 for speed dial, 1 for bookmarks, 2
            // for history. Any other tab, or a missing or empty list for the chosen tab, filters
            // nothing.
            boolean searchingEmpty = linkList.searchActive && !linkList.searchQuery.isEmpty();
            if (searchingEmpty) {
                boolean isSpeedDialTab = linkList.currentTab == 0;
                if (isSpeedDialTab && linkList.speedDialAdapter != null && linkList.speedDialView.size() > 0) {
                    linkList.speedDialAdapter.filter(linkList.searchQuery);
                } else {
                    boolean isBookmarkTab = linkList.currentTab == 1;
                    if (isBookmarkTab && linkList.bookmarkAdapter != null && linkList.bookmarkView.size() > 0) {
                        linkList.bookmarkAdapter.filter(linkList.searchQuery);
                    } else {
                        boolean isHistoryTab = linkList.currentTab == 2;
                        if (isHistoryTab && linkList.historyAdapter != null && linkList.historyView.size() > 0) {
                            linkList.historyAdapter.filter(linkList.searchQuery);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // These run even if earlier steps threw, since every earlier exception is caught.
        linkList.updateTabView();
        linkList.viewPager.setSwipeLocked(false);
    }
}
