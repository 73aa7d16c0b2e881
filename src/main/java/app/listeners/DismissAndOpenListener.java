/*
 * Click handler that closes the activity's controls popup, then loads pendingUrl through
 * MainActivity.loadLink when that URL is non-null and non-empty.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DismissAndOpenListener implements View.OnClickListener {
    public final MainActivity activity;

    public DismissAndOpenListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.controlsPopup.dismiss();
        String url = activity.pendingUrl;
        if (url != null && !url.isEmpty()) {
            MainActivity.loadLink(activity, activity.pendingUrl, false);
        }
    }
}
