/*
 * Closes the activity's controls popup if it is showing, then opens the save-as-PDF dialog.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissClickListener2 implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public void onClick(View v) {
        if (this.activity.controlsPopup != null && this.activity.controlsPopup.isShowing()) {
            this.activity.controlsPopup.dismiss();
        }
        // The dialog opens whether the popup was showing, already hidden or null.
        MainActivity.showSavePdfDialog(this.activity);
    }

    public PopupDismissClickListener2(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
