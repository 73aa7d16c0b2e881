/*
 * On click, opens the download directory through the activity, then hides the menu layout and
 * clears the flag that records the overlay as visible.
 */
package app.listeners;

import android.view.View;


import sites.google.com.hctandr.videodownloader.MainActivity;

public class HideViewListener implements View.OnClickListener {
    public final MainActivity activity;

    public HideViewListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLoadedUrl(activity.downloadDir);

        try {
            activity.menuLayout.setVisibility(View.GONE);
            activity.isOverlayVisible = false;
        } catch (Exception ignored) {
        }
    }
}
