/*
 * Clears activity.isAddDialogOpen whenever the dialog is dismissed, by any means, so the flag no
 * longer reports it as open.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ResetDialogFlagListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public ResetDialogFlagListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.isAddDialogOpen = false;
    }
}
