/*
 * Closes the activity's controls popup and then runs MainActivity.handleMenuItem; controlsPopup is
 * dismissed without a null check, so it must exist when the click arrives.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissClickListener4 implements View.OnClickListener {
    public final MainActivity activity;

    public PopupDismissClickListener4(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.controlsPopup.dismiss();
        MainActivity.handleMenuItem(activity);
    }
}
