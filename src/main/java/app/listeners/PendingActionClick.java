/*
 * Click handler that copies the activity's popupUrl to the clipboard when it is non-null and
 * non-empty, then dismisses controlsPopup in either case.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PendingActionClick implements View.OnClickListener {
    public final MainActivity activity;

    public PendingActionClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.popupUrl != null && !activity.popupUrl.isEmpty()) {
            activity.copyToClipboard(activity.popupUrl);
        }
        // There is no null check here, so controlsPopup must exist whenever this listener fires.
        activity.controlsPopup.dismiss();
    }
}
