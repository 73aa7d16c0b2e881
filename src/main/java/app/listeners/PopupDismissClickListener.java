/*
 * On click closes the activity's controlsPopup, but only when it exists and is showing; errors are
 * swallowed.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Dismisses the current popup window if it is showing.
 */
public class PopupDismissClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public PopupDismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
                activity.controlsPopup.dismiss();
            }
        } catch (Exception e) {}
    }
}
