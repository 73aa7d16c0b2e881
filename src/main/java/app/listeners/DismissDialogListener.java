/*
 * Click listener that dismisses the support-library AlertDialog passed to its constructor each
 * time its view is clicked.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DismissDialogListener implements View.OnClickListener {

    public final android.support.v7.app.AlertDialog dialog;

    public DismissDialogListener(MainActivity activity, android.support.v7.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
