/*
 * Closes the activity's controls popup if it is open, then shows the save-as-PDF dialog through
 * MainActivity.showSavePdfDialog.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupActionListener2 implements View.OnClickListener {
    public final MainActivity activity;

    public PopupActionListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The null and isShowing checks let the dialog open even when the popup was never created
        // or is already closed.
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        MainActivity.showSavePdfDialog(activity);
    }
}
