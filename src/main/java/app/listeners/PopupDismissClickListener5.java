/*
 * Closes the activity's controls popup if it exists and is showing, then calls
 * MainActivity.shareApp with the activity. The share call runs even when no popup was open.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissClickListener5 implements View.OnClickListener {
    public final MainActivity activity;

    public PopupDismissClickListener5(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PopupWindow popupWindow = activity.controlsPopup;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                activity.controlsPopup.dismiss();
            }
        }
        MainActivity.shareApp(activity);
    }
}
