/*
 * Closes the controls popup if it is showing, then always calls onControlsClosed, even when no
 * popup was open.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupCloseListener implements View.OnClickListener {
    public final MainActivity activity;

    public PopupCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing())
            activity.controlsPopup.dismiss();
        MainActivity.onControlsClosed(activity);
    }
}
