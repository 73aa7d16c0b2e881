/*
 * On click, dismisses the activity's controls popup and then runs MainActivity.handlePopupAction
 * for that activity. controlsPopup must be non-null when this runs.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class MainPopupActionClick implements View.OnClickListener {
    public final MainActivity activity;

    public MainPopupActionClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.controlsPopup.dismiss();
        MainActivity.handlePopupAction(activity);
    }
}
