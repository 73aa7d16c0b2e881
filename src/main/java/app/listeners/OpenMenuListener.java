/*
 * Opens the menu popup on click, first dismissing the controls popup if it is showing, so the two
 * are not open together.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class OpenMenuListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenMenuListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        activity.showMenuPopup();
    }
}
