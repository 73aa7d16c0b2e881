/*
 * On click, puts the download directory back into the search text when one is set, then hides the
 * menu layout and clears the overlay-visible flag.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class HideViewClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public HideViewClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.downloadDir != null && !activity.downloadDir.isEmpty()) {
            activity.setSearchText(activity.downloadDir);
        }
        // Any exception while hiding the menu, such as one from a null layout, is ignored.
        try {
            activity.menuLayout.setVisibility(View.GONE);
            activity.isOverlayVisible = false;
        } catch (Exception e) {
        }
    }
}
