/*
 * Hides the activity's bottomBar on click; GONE also releases the layout space the bar occupied,
 * unlike INVISIBLE.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class HideBannerClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public HideBannerClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.bottomBar.setVisibility(View.GONE);
    }
}
