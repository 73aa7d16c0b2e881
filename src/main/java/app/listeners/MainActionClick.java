/*
 * Click handler that closes the activity's controls popup when one is showing, then always opens
 * the settings dialog through MainActivity.showSettingsDialog.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class MainActionClick implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public void onClick(View v) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        MainActivity.showSettingsDialog(activity);
    }

    public MainActionClick(MainActivity activity) {
        this.activity = activity;
    }
}
