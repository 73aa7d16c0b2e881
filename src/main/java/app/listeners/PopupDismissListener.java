/*
 * On click, dismisses the activity's controls popup if it exists and is showing, then has
 * MainActivity show its clear-cache warning.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissListener implements View.OnClickListener {
    public final MainActivity activity;

    public PopupDismissListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PopupWindow popup = activity.controlsPopup;
        if (popup != null && popup.isShowing()) {
            activity.controlsPopup.dismiss();
        }

        MainActivity.showClearCacheWarning(activity);
    }
}
