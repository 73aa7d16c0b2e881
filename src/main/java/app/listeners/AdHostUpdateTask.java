/*
 * Takes a host out of the blocked list and brings stored and displayed state in line with that. In
 * run it drops each blocked entry that the host contains and rewrites the AD_HOST1 preferences
 * from what is left. It then re-ranks the first bookmark and the first history entry whose trimmed
 * path equals the host, and records in updateState which of them changed. Finally it posts to the
 * handler a rebuild of the bookmark and history views and of the pager adapter, and selects a tab.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.LinkList;

/**
 * Runnable task for updating the ad blocker host list in the background.
 */
public class AdHostUpdateTask implements Runnable {
    public final LinkList linkList;
    public final String host;
    public final Handler handler;
    /**
     * Picks the tab shown after the refresh: true selects tab 1, false selects tab 2.
     */
    public final boolean viewPager;

    public AdHostUpdateTask(LinkList linkList, String host, Handler handler, boolean viewPager) {
        this.linkList = linkList;
        this.host = host;
        this.handler = handler;
        this.viewPager = viewPager;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            int totalUrls = linkList.blockedUrls.size();
            // Walks backwards so that removing index i does not shift entries still to be checked.
            // The match is by substring, so host ads.example.org removes an entry example.org.
            for (int i = totalUrls - 1; i >= 0; i--) {
                String blockedUrl = linkList.blockedUrls.get(i);
                if (blockedUrl != null && !blockedUrl.isEmpty() && host.contains(blockedUrl)) {
                    linkList.blockedUrls.remove(i);
                }
            }
            // Set even when nothing was removed.
            linkList.needUpdateUrlBlock = true;
            SharedPreferences adPrefs = linkList.getSharedPreferences("AD_HOST1", 0);
            int adCount = linkList.blockedUrls.size();
            SharedPreferences.Editor editor = adPrefs.edit();
            // Clearing first drops keys left over from an earlier, longer list.
            editor.clear();
            if (adCount > 0) {
                editor.putInt("Adhost1", adCount);
                for (int i = 0; i < adCount; i++) {
                    String ad = linkList.blockedUrls.get(i);
                    if (ad != null && !ad.isEmpty() && !host.equals(ad)) {
                        // Keys follow the list index, so an entry skipped here leaves a gap in the
                        // Ads0 to AdsN-1 sequence while Adhost1 still counts it.
                        String key = "Ads" + i;
                        editor.putString(key, ad);
                    }
                }
            }
            // commit writes synchronously, so the preferences are saved before the UI update is
            // posted.
            editor.commit();

            int bookmarkCount = linkList.bookmarkStore.size();
            int j = 0;

            while (j < bookmarkCount) {
                String bookmarkUrl = linkList.bookmarkStore.get(j).path.trim();
                // Only the first bookmark with an exact match is re-ranked. Rank 4 marks a host
                // that is still blocked, 2 one listed in bookmarkedUrlText, and 0 otherwise. The
                // trailing newline keeps host a.org from matching a line a.org.uk.
                if (host.equals(bookmarkUrl)) {
                    if (linkList.isBlockedUrl(bookmarkUrl)) {
                        linkList.bookmarkStore.get(j).rank = 4;
                    } else if (linkList.bookmarkedUrlText.contains(host + "\n")) {
                        linkList.bookmarkStore.get(j).rank = 2;
                    } else {
                        linkList.bookmarkStore.get(j).rank = 0;
                    }
                    linkList.updateState = 1;
                    break;
                }
                j++;
            }

            j = 0;
            // History ranks combine both texts: 4 if blocked, 3 if bookmarked and visited, 2 if
            // bookmarked only, 1 if visited only, and 0 if neither.
            for (int historyCount = linkList.historyStore.size(); j < historyCount; j++) {
                String historyUrl = linkList.historyStore.get(j).path.trim();
                if (host.equals(historyUrl)) {
                    if (linkList.isBlockedUrl(historyUrl)) {
                        linkList.historyStore.get(j).rank = 4;
                    } else if (linkList.bookmarkedUrlText.contains(host + "\n")) {
                        if (linkList.visitedUrlText.contains(host + "\n")) {
                            linkList.historyStore.get(j).rank = 3;
                        } else {
                            linkList.historyStore.get(j).rank = 2;
                        }
                    } else if (linkList.visitedUrlText.contains(host + "\n")) {
                        linkList.historyStore.get(j).rank = 1;
                    } else {
                        linkList.historyStore.get(j).rank = 0;
                    }

                    // 3 records that the bookmark step had set 1 and history changed as well;
                    // otherwise 2 marks a change to history alone.
                    if (linkList.updateState == 1) {
                        linkList.updateState = 3;
                    } else {
                        linkList.updateState = 2;
                    }
                    break;
                }
            }
        } catch (Exception ignored11) {
        }

        // Posted even if the work above threw, so the views are rebuilt from whatever state the
        // lists reached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The view lists are refilled from the stores, and a new adapter is built so
                    // the pager shows the new ranks.
                    linkList.bookmarkView.clear();
                    linkList.bookmarkView.addAll(linkList.bookmarkStore);
                    linkList.historyView.clear();
                    linkList.historyView.addAll(linkList.historyStore);
                    linkList.pagerAdapter = linkList.new TabPagerAdapter(
                            linkList.bookmarkView,
                            linkList.historyView,
                            linkList.bookmarkStore,
                            linkList.historyStore,
                            linkList.speedDialView,
                            linkList.speedDialStore);
                    linkList.viewPager.setAdapter(linkList.pagerAdapter);
                    if (viewPager) {
                        linkList.currentTab = 1;
                    } else {
                        linkList.currentTab = 2;
                    }
                    linkList.viewPager.setCurrentItem(linkList.currentTab);
                } catch (Exception ignored) {
                }
            }
        });
    }
}
