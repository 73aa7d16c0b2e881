/*
 * Click handler that calls activity.closeSearch with true for any click, whatever view was
 * pressed.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ToggleOptionsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ToggleOptionsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.closeSearch(true);
    }
}
