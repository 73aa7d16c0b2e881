/*
 * Click handler that opens the activity's download directory through openLoadedUrl, then hides the
 * menu layout and clears the overlay flag. Any exception while hiding is ignored.
 */
package app.listeners;

import android.view.View;


import sites.google.com.hctandr.videodownloader.MainActivity;

public class BannerCloseClick implements View.OnClickListener {
    public final MainActivity activity;

    public BannerCloseClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLoadedUrl(activity.downloadDir);
        try {
            activity.menuLayout.setVisibility(View.GONE);
            activity.isOverlayVisible = false;
        } catch (Exception ignored1) {
        }
    }
}
