/*
 * Records a URL as a blocked ad host, re-ranks the bookmark entries against the updated block
 * list, then rebuilds the LinkList pager through the given handler. The first part of run does the
 * preference writes and ranking in the calling thread. The second part is posted to the handler
 * and touches the views. Stored hosts live in the "AD_HOST1" preferences as numbered "Ads" keys,
 * with the running count kept under "Adhost1".
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class AdHostSaveTask implements Runnable {
    final public String url;
    final public Handler handler;
    final public boolean refreshLinks;
    final public boolean selectFirst;
    final public LinkList list;

    public AdHostSaveTask(LinkList list, String url, boolean refreshLinks, boolean selectFirst, Handler uiHandler) {
        this.list = list;
        this.url = url;
        this.refreshLinks = refreshLinks;
        this.selectFirst = selectFirst;
        handler = uiHandler;
    }
    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            SharedPreferences adSettings = list.getSharedPreferences("AD_HOST1",0);
            // The count is both the number of stored hosts and the index of the next free key;
            // with 3 stored, the new URL goes to "Ads3" and the count becomes 4.
            int howManyTimes = adSettings.getInt("Adhost1",  0);
            // A URL that isBlockedUrl already reports is not written again, so duplicates never
            // take a second key.
            if (!list.isBlockedUrl(url)) {
                list.blockedUrls.add(url);
                SharedPreferences.Editor host = adSettings.edit();
                host.putString("Ads"+howManyTimes, url);
                host.putInt("Adhost1", ++howManyTimes);
                // commit blocks until the file is written, which is why this runs off the UI
                // thread.
                host.commit();
                list.needUpdateUrlBlock=true;
            }
            if (refreshLinks) {
                // Each bookmark with a path gets rank 4 if blocked, 2 if its path is in
                // bookmarkedUrlText followed by a newline, and 0 otherwise; entries with a null
                // path keep their old rank.
                for (int j=0,item=list.bookmarkStore.size();j<item; j++) {
                    String note = list.bookmarkStore.get(j).path;
                    if (note != null) {
                        if (list.isBlockedUrl(note)) {
                            list.bookmarkStore.get(j).rank = 4;
                        }
                        else if (list.bookmarkedUrlText.contains(note+"\n")) {
                            list.bookmarkStore.get(j).rank = 2;
                        }
                        else {list.bookmarkStore.get(j).rank = 0;}
                    }
                }
                // updateState becomes 1 when the first tab is to be selected and 3 otherwise.
                if (!selectFirst) {list.updateState=3;}
                else {list.updateState=1;}
            }
        }
        catch (Exception ignored) {}
        // Posted even if the work above threw, so the views are always rebuilt from whatever state
        // was reached.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(refreshLinks){
                        // The bookmark view is refreshed only when ranks were recomputed; the
                        // history view is refreshed every time.
                        list.bookmarkView.clear();
                        list.bookmarkView.addAll(list.bookmarkStore);
                    }
                    list.historyView.clear();
                    list.historyView.addAll(list.historyStore);
                    // A fresh adapter is built over the current view and store lists and swapped
                    // in, rather than notifying the old one.
                    list.pagerAdapter = list.new TabPagerAdapter(list.bookmarkView, list.historyView, list.bookmarkStore, list.historyStore, list.speedDialView, list.speedDialStore);
                    list.viewPager.setAdapter(list.pagerAdapter);
                    // selectFirst chooses pager page 1, otherwise page 2.
                    if (selectFirst) { list.currentTab=1; }
                    else {list.currentTab=2;}
                    list.viewPager.setCurrentItem(list.currentTab);
                } catch (Exception ignored) {}
                // Sits outside the try, so the toast is shown even when rebuilding the pager
                // failed.
                MainActivity.showToast(list,"");
            }
        });
    }
}
