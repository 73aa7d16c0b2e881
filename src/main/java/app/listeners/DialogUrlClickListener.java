/*
 * Dismisses the shared URL dialog on any click, then opens the URL held in pages.dialogUrl unless
 * it is null or empty.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class DialogUrlClickListener implements View.OnClickListener {
    private final Pages pages;

    public DialogUrlClickListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View view) {
        this.pages.urlDialog.dismiss();
        if (this.pages.dialogUrl != null && !this.pages.dialogUrl.isEmpty()) {
            this.pages.openUrl(this.pages.dialogUrl);
        }
    }
}
