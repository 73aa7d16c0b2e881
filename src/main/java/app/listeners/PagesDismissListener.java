/*
 * Clears the Pages dialogOpen flag whenever the dialog it is attached to is dismissed, by whatever
 * means.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesDismissListener implements DialogInterface.OnDismissListener {
    public final Pages pages;

    public PagesDismissListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        pages.dialogOpen = false;
    }
}
