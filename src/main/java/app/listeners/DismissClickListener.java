/*
 * Click handler that closes the activity's controls popup only when it exists and is showing, then
 * calls MainActivity.retryLoad in every case, including when there is no popup.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DismissClickListener implements View.OnClickListener {

    public final MainActivity activity;

    @Override
    public void onClick(View view) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        MainActivity.retryLoad(activity);
    }

    public DismissClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }
}
