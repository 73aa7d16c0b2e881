/*
 * Closes the options popup, then hands the selected URL, if there is one, to Pages.PagesListeners.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class DismissAndOpenClick implements View.OnClickListener {
    private final Pages pages;

    public DismissAndOpenClick(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View view) {
        pages.optionsPopup.dismiss();
        // A null or empty selection only closes the popup and opens nothing.
        if (pages.selectedUrl != null && !pages.selectedUrl.isEmpty())
            Pages.PagesListeners(pages, false, null, pages.selectedUrl, null, -1);
    }
}
