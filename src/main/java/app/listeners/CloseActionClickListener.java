/*
 * Click handler that forwards every click to activity.showRecentPanel, whatever view was pressed.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CloseActionClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public CloseActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showRecentPanel();
    }
}
