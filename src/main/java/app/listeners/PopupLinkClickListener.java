/*
 * Closes the activity's controls popup and copies its pendingUrl to the clipboard when that URL is
 * set and not empty.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupLinkClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PopupLinkClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // controlsPopup is not checked for null here, so it must exist when this click fires.
        activity.controlsPopup.dismiss();
        if (activity.pendingUrl != null && !activity.pendingUrl.isEmpty()) {
            activity.copyToClipboard(activity.pendingUrl);
        }
    }
}
