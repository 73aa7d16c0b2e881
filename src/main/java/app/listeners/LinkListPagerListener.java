package app.listeners;

import sites.google.com.hctandr.videodownloader.LinkList;

/**
 * Page-change listener; only onPageSelected(int) does anything, the other callbacks are empty.
 */
public class LinkListPagerListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    public final LinkList linkList;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // Shows the list that belongs to the given page position
    @Override
    public void onPageSelected(int position) {
        // Ignores page changes until menuReady is set.
        if (linkList.menuReady) {
            // Positions 0, 1 and 2 map to speed dials, bookmarks and histories; other positions do
            // nothing.
            if (position == 0) {
                LinkList.showSpeedDials(linkList);
            } else if (position == 1) {
                LinkList.showBookmarks(linkList);
            } else if (position == 2) {
                LinkList.showHistories(linkList);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public LinkListPagerListener(LinkList linkList) {
        this.linkList = linkList;
    }
}
