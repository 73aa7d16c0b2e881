/*
 * Sets pages.dialogOpen to false when the dialog is dismissed, whichever way it was closed.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.Pages;

public class PopupDismissListener3 implements DialogInterface.OnDismissListener {
    public final Pages pages;

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.pages.dialogOpen = false;
    }

    public PopupDismissListener3(Pages pages2) {
        this.pages = pages2;
    }
}
