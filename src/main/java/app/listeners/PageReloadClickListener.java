/*
 * Closes the pages popup and reopens the current pageUrl through Pages.openPage; when the URL is
 * null or empty, nothing is reopened.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class PageReloadClickListener implements View.OnClickListener {
    public final Pages pages;

    @Override
    public void onClick(View v) {
        // The popup is dismissed first, so it closes even when there is no URL to reload.
        this.pages.popup.dismiss();
        String url = this.pages.pageUrl;
        if (url != null && !url.isEmpty()) {
            Pages pages = this.pages;
            Pages.openPage(pages, false, null, null, pages.pageUrl);
        }
    }

    public PageReloadClickListener(Pages pages) {
        this.pages = pages;
    }
}
