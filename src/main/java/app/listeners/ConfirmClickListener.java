/*
 * Handles a confirm click by closing the activity's controls popup and then clearing browsing
 * data.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ConfirmClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ConfirmClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        this.activity.controlsPopup.dismiss();
        // Any exception from clearing data is swallowed, so the popup is already gone even when
        // the clear fails.
        try {
            MainActivity.clearBrowsingData(this.activity);
        }catch (Exception ignored){
        }
    }
}
