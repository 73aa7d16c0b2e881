package app.listeners;

import android.support.v4.view.ViewPager;
import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesPageListener implements ViewPager.OnPageChangeListener {
    public final Pages pages;

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page index is zero-based but currentPage is stored one-based, and it is set before
        // the range check, so even an out-of-range position updates it.
        pages.currentPage = position + 1;
        if (position >= 0 && position < pages.pageUrls.size()) {
            try {
                pages.pageStarted = false;
                pages.pageFinished = false;
                // The pageUrls, pageTitles, pageSubtitles and pageFlags lists are read at the same
                // index; if one is shorter, the catch leaves the fields from earlier lines already
                // switched to the new page.
                pages.currentUrl = pages.pageUrls.get(position);
                pages.pageChecked = false;
                pages.currentTitle = pages.pageTitles.get(position);
                pages.currentSubtitle = pages.pageSubtitles.get(position);
                if (pages.progress == 100) {
                    pages.progressBar.setVisibility(View.GONE);
                }
                // The flag is cleared first so that a failing lookup on the next line leaves it
                // false rather than carrying over the previous page's value.
                pages.currentPageFlag = false;
                pages.currentPageFlag = pages.pageFlags.get(position);
            } catch (Exception ignored) {
            }
        }
    }

    public PagesPageListener(final Pages pages) {
        this.pages = pages;
    }
}
