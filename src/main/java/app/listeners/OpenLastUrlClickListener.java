/*
 * Closes the controls popup and opens a new page at pendingUrl. It falls back to popupUrl, and
 * then to an empty string when both are null.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class OpenLastUrlClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public void onClick(View v) {
        // controlsPopup is dismissed with no null check, so it has to be set before this listener
        // can fire.
        this.activity.controlsPopup.dismiss();
        String targetUrl = this.activity.pendingUrl;
        if (targetUrl == null) {
            targetUrl = this.activity.popupUrl;
            if (targetUrl == null) {
                targetUrl = "";
            }
        }
        this.activity.openNewPage(targetUrl);
    }

    public OpenLastUrlClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
