/*
 * Routes a click to the recent panel while the activity's clearPending flag is set, or otherwise
 * to the main context menu anchored on the clicked view; any exception is swallowed.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class MenuClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {

            if (activity.clearPending) {
                activity.showRecentPanel();
            } else {
                activity.openmainContextMenu(v);
            }
        } catch (Exception ignored) {
        }
    }
}
