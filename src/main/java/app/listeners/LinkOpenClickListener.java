/*
 * Closes the Pages popup and opens its pendingUrl when that URL is set and not empty.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class LinkOpenClickListener implements View.OnClickListener {

    public final Pages pages;

    public LinkOpenClickListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View v) {
        pages.popupWindow.dismiss();
        // A null or empty pendingUrl only dismisses the popup.
        if ((pages.pendingUrl != null) && !pages.pendingUrl.isEmpty()) pages.openUrl(pages.pendingUrl);
    }
}
