/*
 * On click, closes the page's dialog and opens a preview of the primary URL, falling back to the
 * second URL, and then to an empty string when both are null.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class DismissAndDownloadListener implements View.OnClickListener {
    public final Pages pages;

    public DismissAndDownloadListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View v) {
        pages.dialog.dismiss();
        String url = pages.primaryUrl != null ? pages.primaryUrl : (pages.fallbackUrl != null ? pages.fallbackUrl : "");
        pages.openPreview(url, url);
    }
}
