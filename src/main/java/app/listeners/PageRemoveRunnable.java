/*
 * Removes one page and stores the remaining pages again, then posts UI updates to handler. run
 * deletes the entry at pageIndex from each parallel per-page list, decrements pageCount, rewrites
 * the PageUrl keys and each page's BkPage history store from index 0, and clamps the 1-based
 * currentPage into range. The posted runnable either reloads the pages or clears the stale last
 * BkPage store, refreshes the pager and moves to the current page, and in every case hides the
 * loading views.
 */
package app.listeners;

import android.view.View;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.Pages;

public class PageRemoveRunnable implements Runnable {
    public final Pages pages;
    public final int pageIndex;
    public final Handler handler;

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        try {
            // An index at or past the end of pageUrls changes nothing, but the UI runnable is
            // still posted.
            if (this.pageIndex < this.pages.pageUrls.size()) {
                boolean test = true;
                this.pages.lastRemovedIndex = this.pageIndex;
                this.pages.dataChanged = test;
                // The main page store is cleared and rebuilt below, so no PageUrl key from the old
                // numbering is left.
                this.pages.prefsEditor.clear();
                this.pages.prefsEditor.commit();
                // The lists stay index-aligned by removing the same index from each; if one
                // removal throws, the lists after it keep their entry.
                try {
                    this.pages.pageUrls.remove(this.pageIndex);
                    this.pages.pageNames.remove(this.pageIndex);
                    this.pages.pageIcons.remove(this.pageIndex);
                    this.pages.pageWebStates.remove(this.pageIndex);
                    this.pages.backwardHistories.remove(this.pageIndex);
                    this.pages.forwardHistories.remove(this.pageIndex);
                    this.pages.pageTitles.remove(this.pageIndex);
                    this.pages.pageSubtitles.remove(this.pageIndex);
                    this.pages.pageHosts.remove(this.pageIndex);
                    this.pages.pageTypes.remove(this.pageIndex);
                } catch (Exception e) {
                }
                // In its own try, so a failure here and a failure in the lists above do not stop
                // each other.
                try {
                    this.pages.pageRecords.remove(this.pageIndex);
                } catch (Exception e) {
                }
                // pageCount is lowered even if the removals above threw.
                this.pages.pageCount--;
                if (this.pages.pageCount > 0) {
                    // Rewrites entries 0 to pageCount-1 from the shifted lists; with 3 pages and
                    // index 1 removed, old pages 0 and 2 become PageUrl0 and PageUrl1 with
                    // histories in BkPage0 and BkPage1.
                    for (int i = 0; i < this.pages.pageCount; i++) {
                        this.pages.prefsEditor.putString("PageUrl" + i, this.pages.pageUrls.get(i));
                        SharedPreferences.Editor bookmarkEditor = this.pages.getSharedPreferences("BkPage" + i, 0).edit();
                        bookmarkEditor.putString("BackwardHistory", this.pages.backwardHistories.get(i));
                        bookmarkEditor.putString("ForwardHistory", this.pages.forwardHistories.get(i));
                        bookmarkEditor.commit();
                    }
                    // These checks clamp currentPage to 1..pageCount, so with 2 pages left a
                    // currentPage of 3 becomes 2.
                    if (this.pages.pageCount == 1) {
                        this.pages.currentPage = 1;
                    }
                    if (this.pages.currentPage < 1) {
                        this.pages.currentPage = 1;
                    }
                    if (this.pages.currentPage > this.pages.pageCount) {
                        this.pages.currentPage = this.pages.pageCount;
                    }
                    this.pages.prefsEditor.putInt("totalpage", this.pages.pageCount);
                    this.pages.prefsEditor.putInt("currpageNo", this.pages.currentPage);
                    this.pages.prefsEditor.commit();
                    try {
                        // The minus one turns the 1-based page into a list index; a failed lookup
                        // falls back to an empty URL.
                        this.pages.currentUrl = this.pages.pageUrls.get(this.pages.currentPage - 1);
                    } catch (Exception e) {
                        this.pages.currentUrl = "";
                    }
                }
            }
        } catch (Exception e) {
        }
        this.handler.post(new Runnable() {
            @Override
            @SuppressLint({"SetTextI18n", "ApplySharedPref"})
            public void run() {
                // With no pages left, only the loading views are hidden.
                if (pages.pageCount >= 1) {
                    // When a single page remains and loadedPages matches pageUrls in size, the
                    // pages are reloaded instead of refreshed in place.
                    if (pages.pageCount == 1 && pages.loadedPages.size() == pages.pageUrls.size()) {
                        try {
                            pages.reloadPages();
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            pages.pager.setSwipeLocked(pages.swipeLocked);
                            // The store at index pageCount belonged to the old last page and was
                            // not rewritten above, so it is cleared; with 2 pages left that is
                            // BkPage2.
                            SharedPreferences oldPref = pages.getSharedPreferences("BkPage" + pages.pageCount, 0);
                            SharedPreferences.Editor prefsEditor2 = oldPref.edit();
                            prefsEditor2.clear();
                            prefsEditor2.commit();
                        } catch (Exception e) {
                        }
                        try {
                            pages.pagerAdapter.refresh();
                        } catch (Exception e) {
                        }
                        try {
                            // Moves the pager only when the 0-based position exists in
                            // loadedPages.
                            int pos = pages.currentPage - 1;
                            if (pos >= 0 && pos < pages.loadedPages.size()) {
                                pages.currentTitle = pages.pageTitles.get(pos);
                                pages.currentSubtitle = pages.pageSubtitles.get(pos);
                                pages.pager.setCurrentItem(pos);
                                // scrollOffset is reset to 0 after 1500 ms on the main looper.
                                new Handler(pages.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pages.scrollOffset = 0;
                                    }
                                }, 1500L);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Runs in every case, so navigation is unblocked and the loading views hidden even
                // when nothing was removed.
                try {
                    pages.navigationPending = false;
                    pages.loadingOverlay.setVisibility(View.GONE);
                    pages.loadingBar.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
    }

    public PageRemoveRunnable(Pages pages, int i, Handler handler) {
        this.pages = pages;
        this.pageIndex = i;
        this.handler = handler;
    }
}
