/*
 * Adds a bookmark for url and name on a worker thread, then rebuilds LinkList's tab pager on the
 * main thread through the handler. On the first run, while bookmarks are not yet loaded, it loads
 * the saved bookmarks and adds the entry only if that text does not already contain url followed
 * by a newline. Once bookmarks are loaded, it adds the entry without the check. The posted step
 * marks bookmarks as loaded, refreshes the bookmark and history lists and installs a new
 * TabPagerAdapter. It then switches to tab 1 with the bookmark actions shown when an entry was
 * added, or to tab 2 otherwise.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class LinkListLoadTask implements Runnable {
    public final LinkList list;
    public final String url;
    public final String name;
    public final Handler handler;

    public LinkListLoadTask(LinkList list, String url, String name, Handler handler) {
        this.list = list;
        this.url = url;
        this.name = name;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        if (!list.bookmarksLoaded) {
            try {
                list.visitedUrlText = list.loadBookmarks(false).toString();
                // Matching url plus "\n" treats the saved text as one URL per line, so a saved URL
                // that merely starts with url does not count as a duplicate.
                if (list.visitedUrlText.contains(url + "\n")) {
                    list.bookmarkAdded = false;
                } else {
                    list.bookmarkAdded = true;
                }
                if (list.bookmarkAdded) {
                    LinkList.addBookmark(list, name, url);
                }
            } catch (Exception ignored) {
            }
        } else {
            list.bookmarkAdded = true;
            LinkList.addBookmark(list, name, url);
        }
        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                try {
                    // Setting this flag here means later runs skip the duplicate check and add the
                    // entry directly.
                    list.bookmarksLoaded = true;
                    if (list.bookmarkAdded) {
                        list.bookmarkView.clear();
                        list.bookmarkView.addAll(list.bookmarkStore);
                    }
                    list.historyView.clear();
                    list.historyView.addAll(list.historyStore);
                    list.pagerAdapter = list.new TabPagerAdapter(list.bookmarkView, list.historyView, list.bookmarkStore, list.historyStore, list.speedDialView, list.speedDialStore);
                    list.viewPager.setAdapter(list.pagerAdapter);
                    if (list.bookmarkAdded) {
                        list.currentTab = 1;
                        list.viewPager.setCurrentItem(1);
                        list.statusText.setText(list.bookmarkView.size() + " " + list.getString(R.string.backupc));
                        // When more than 700 bookmarks are stored, a warning string is shown. At
                        // 700 or fewer, the warning is hidden.
                        if (list.bookmarkStore.size() > 700) {
                            list.warningText.setText(list.getString(R.string.warningspeed));
                            list.warningText.setVisibility(View.VISIBLE);
                        } else {
                            list.warningText.setVisibility(View.GONE);
                        }
                        list.bookmarksActions.setVisibility(View.VISIBLE);
                        list.historiesActions.setVisibility(View.GONE);
                        list.speedDialActions.setVisibility(View.GONE);
                        list.bookmarksTab.setVisibility(View.GONE);
                        list.historiesTab.setVisibility(View.VISIBLE);
                        list.speedDialTab.setVisibility(View.VISIBLE);
                        list.clearHistoryButton.setVisibility(View.GONE);
                    } else {
                        list.currentTab = 2;
                        list.viewPager.setCurrentItem(2);
                    }
                } catch (Exception ignored) {
                }
                // These calls sit outside the try, so loadingInProgress is cleared and
                // finishLoading is called even when the UI rebuild throws.
                MainActivity.showToast(list, "");
                list.loadingInProgress = false;
                list.finishLoading();
            }
        });
    }
}
