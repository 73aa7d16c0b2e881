/*
 * Click handler that dismisses the Pages menu popup first, so it closes even when there is nothing
 * to open, then opens popupUrl when it is non-null and non-empty.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class DismissPagesDialogListener implements View.OnClickListener {
    public final Pages pages;

    public DismissPagesDialogListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View view) {
        pages.menuPopup.dismiss();
        String url = pages.popupUrl;
        if (url != null && !url.isEmpty()) {
            pages.openUrl(pages.popupUrl);
        }
    }
}
