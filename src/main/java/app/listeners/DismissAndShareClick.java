/*
 * Closes the controls popup and shares the page in the activity's web view through
 * MainActivity.sharePage.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DismissAndShareClick implements View.OnClickListener {
    private final MainActivity activity;

    public DismissAndShareClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.controlsPopup.dismiss();
        // Any exception from sharing is swallowed, so a failed share leaves the popup closed and
        // shows nothing to the user.
        try {
            MainActivity.sharePage(activity, activity.webView);
        } catch (Exception ignored) {
        }
    }
}
