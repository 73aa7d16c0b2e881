/*
 * Closes pages.dialog and then opens pages.pendingUrl, skipping the open when that URL is null or
 * empty.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class DialogOpenClickListener implements View.OnClickListener {
    public final Pages pages;

    public DialogOpenClickListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View v) {
        pages.dialog.dismiss();
        if (pages.pendingUrl != null && !pages.pendingUrl.isEmpty()) {
            pages.openUrl(pages.pendingUrl);
        }
    }
}
