/*
 * Closes the controls popup, then passes the activity's pending URL to savePageEntry.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DismissAndReloadClick implements View.OnClickListener {
    private final MainActivity activity;

    public DismissAndReloadClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first, so the popup is closed even if savePageEntry throws.
        activity.controlsPopup.dismiss();
        activity.savePageEntry(activity.pendingUrl);
    }
}
