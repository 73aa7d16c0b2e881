/*
 * Loads link-list data, then builds the pager UI for `LinkList`. The `run` body does the loading
 * where it is executed. It collects non-blank "Ads" preference entries into `blockedUrls` and
 * loads either speed dials or bookmarks depending on `bookmarkCount`. It then posts a Runnable to
 * `handler` that builds the pager adapter, selects the tab chosen earlier and fills status and
 * warning text. Finally it re-enables tabs and the menu.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.LockableViewPager;
import sites.google.com.hctandr.videodownloader.R;

public class LoadDataTask implements Runnable {
    public final LinkList linkList;
    public final SharedPreferences preferences;
    public final Handler handler;

    public LoadDataTask(LinkList linkList, SharedPreferences preferences, Handler handler) {
        this.linkList = linkList;
        this.preferences = preferences;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Reads `adHostSetting` indexed entries with an empty default and skips ones that are
        // empty or blank once line breaks are removed.
        if (linkList.adHostSetting > 0) {
            for (int i = 0; i < linkList.adHostSetting; i++) {
                String tmp = StringHelper.getIndexedString("Ads", i, preferences, "");
                if (tmp != null && !tmp.isEmpty() && !StringHelper.isBlankAfterReplace(tmp, "\n", ""))
                    linkList.blockedUrls.add(tmp);
            }
        }

        // The count is reset to the collection's real size, so skipped blank entries no longer
        // count. For example, a setting of 3 with one blank entry leaves 2 added entries.
        linkList.adHostSetting = linkList.blockedUrls.size();

        // Fewer than 5 bookmarks opens the speed-dial tab (0) and loads speed dials. Otherwise it
        // opens tab 1 and loads bookmarks. `currentTab` set here decides which branch the posted
        // UI code takes.
        if (linkList.bookmarkCount < 5) {
            linkList.currentTab = 0;
            linkList.bookmarkedUrlText =
                    linkList.loadSpeedDials(false).toString();
            linkList.speedDialLoaded = true;
        } else {
            linkList.currentTab = 1;
            linkList.visitedUrlText =
                    linkList.loadBookmarks(false).toString();
            linkList.bookmarksLoaded = true;
        }

        // View work is posted to `handler` so it runs on that handler's thread after loading
        // finishes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinkList linkList = LoadDataTask.this.linkList;
                try {
                    linkList.viewPager = (LockableViewPager) linkList.findViewById(R.id.vPager);
                    linkList.viewPager.setPageMargin(7);
                    linkList.viewPager.setOffscreenPageLimit(1);
                    // A failure building the adapter is swallowed separately, so the page listener
                    // and the rest of the setup still run.
                    try {
                        linkList.pagerAdapter = linkList.new TabPagerAdapter(linkList.bookmarkView, linkList.historyView, linkList.bookmarkStore, linkList.historyStore, linkList.speedDialView, linkList.speedDialStore);
                        linkList.viewPager.setAdapter(linkList.pagerAdapter);
                    } catch (Exception ignored) {
                    }
                    linkList.viewPager.addOnPageChangeListener(new LinkListPagerListener(linkList));
                    try {
                        ProgressBar progressBar = (ProgressBar) linkList.findViewById(R.id.progressCircular);
                        progressBar.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                    // On the selected tab, the status line shows that tab's item count, and only
                    // that tab's action bar is visible. The selected tab's own button is hidden
                    // while the other two stay visible.
                    if (linkList.currentTab == 1) {
                        linkList.viewPager.setCurrentItem(1);
                        linkList.statusText.setText(linkList.bookmarkView.size() + " " + linkList.getString(R.string.backupc));
                        linkList.bookmarksActions.setVisibility(View.VISIBLE);
                        linkList.historiesActions.setVisibility(View.GONE);
                        linkList.speedDialActions.setVisibility(View.GONE);
                        linkList.bookmarksTab.setVisibility(View.GONE);
                        linkList.historiesTab.setVisibility(View.VISIBLE);
                        linkList.speedDialTab.setVisibility(View.VISIBLE);
                        // The size warning appears when the bookmark store holds more than 700
                        // entries; the speed-dial branch below uses 300.
                        if (linkList.bookmarkStore.size() <= 700) {
                            linkList.warningText.setVisibility(View.GONE);
                        } else {
                            linkList.warningText.setText(linkList.getString(R.string.warningspeed));
                            linkList.warningText.setVisibility(View.VISIBLE);
                        }
                    } else if (linkList.currentTab == 0) {
                        linkList.viewPager.setCurrentItem(0);
                        linkList.statusText.setText(linkList.speedDialView.size() + " " + linkList.getString(R.string.backupc));
                        linkList.bookmarksActions.setVisibility(View.GONE);
                        linkList.historiesActions.setVisibility(View.GONE);
                        linkList.speedDialActions.setVisibility(View.VISIBLE);
                        linkList.bookmarksTab.setVisibility(View.VISIBLE);
                        linkList.historiesTab.setVisibility(View.VISIBLE);
                        linkList.speedDialTab.setVisibility(View.GONE);
                        if (linkList.speedDialStore.size() <= 300) {
                            linkList.warningText.setVisibility(View.GONE);
                        } else {
                            linkList.warningText.setText(linkList.getString(R.string.warningspeed));
                            linkList.warningText.setVisibility(View.VISIBLE);
                        }
                    }
                    // Covers the case where neither branch ran because `currentTab` was neither 0
                    // nor 1.
                    if (linkList.statusText.getText().toString().isEmpty())
                        linkList.statusText.setText(linkList.getString(R.string.empty));
                    try {
                        ProgressBar progressBarHorizontal = (ProgressBar) linkList.findViewById(R.id.progressBarLoad);
                        Handler handler2 = new Handler(linkList.getMainLooper());
                        // Resets the horizontal progress bar 10 ms later through a fresh
                        // main-looper handler.
                        handler2.postDelayed(new ProgressResetTask(linkList, progressBarHorizontal, handler2), 10);
                    } catch (Exception ignored) {
                    }
                    // Tabs, menu and `menuReady` are only restored if nothing earlier in the outer
                    // try threw. An exception skips them silently.
                    linkList.setTabsEnabled(true);
                    linkList.setMenuVisible(true);
                    linkList.menuReady = true;
                } catch (Exception ignored) {
                }
            }
        });
    }
}
