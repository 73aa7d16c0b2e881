/*
 * Runnable that loads the bookmark text on its own thread, then on the main thread fills the
 * bookmark view from the store if the view is empty. It builds and attaches a fresh tab adapter,
 * selects tab 1 and hides the progress spinner. Finally it marks loading finished, unlocks
 * swiping, re-enables the tabs and menu, updates the search count and unchecks select-all.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.R;

public class LinkListLoader implements Runnable{
    public final LinkList list;
    public final Handler handler;
    public LinkListLoader(LinkList listIn, Handler handlerIn){
        list = listIn;
        handler = handlerIn;
    }
    @Override
    public void run() {
        try{
            boolean filterHistory = false;
            // A loading failure is swallowed, so the main-thread step still runs and clears the
            // loading flags.
            list.visitedUrlText = list.loadBookmarks(filterHistory).toString();
        }catch (Exception e){

        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Copying only when the view list is empty and the store has items avoids
                    // adding the stored bookmarks twice.
                    if(list.bookmarkView.size() == 0 && list.bookmarkStore.size() > 0){
                        list.bookmarkView.addAll(list.bookmarkStore);
                    }
                    list.pagerAdapter = list.new TabPagerAdapter(list.bookmarkView, list.historyView, list.bookmarkStore, list.historyStore, list.speedDialView, list.speedDialStore);
                    list.viewPager.setAdapter(list.pagerAdapter);
                    list.currentTab = 1;
                    list.updateTabView();
                    ((ProgressBar)list.findViewById(R.id.progressCircular)).setVisibility(View.GONE);
                } catch (Exception ignored) {
                }

                // These flags are set outside the try, so they are cleared even when building the
                // adapter fails.
                list.bookmarksLoaded = true;
                list.loadingInProgress = false;
                try{
                    list.viewPager.setSwipeLocked(false);
                    list.setTabsEnabled(true);
                    list.setMenuVisible(true);
                }catch (Exception ignored){}
                // The count is taken after the possible copy above, so it includes the restored
                // bookmarks.
                int count = list.bookmarkView.size();
                list.updateBookmarkSearch(count);
                if(list.selectAllBox !=null)list.selectAllBox.setChecked(false);
            }
        });
    }
}
