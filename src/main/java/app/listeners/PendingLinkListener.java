/*
 * Closes the controls popup and, when the activity holds a non-empty pending URL, passes it to
 * shareText.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PendingLinkListener implements View.OnClickListener {
    public final MainActivity activity;

    public PendingLinkListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.controlsPopup.dismiss();
        if (activity.pendingUrl != null && !activity.pendingUrl.isEmpty()) {
            activity.shareText(activity.pendingUrl);
        }
    }
}
