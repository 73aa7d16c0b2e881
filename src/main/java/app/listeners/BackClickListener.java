/*
 * On click, sets the activity's page state to its current page minus one, then has MainActivity
 * save playback state for that activity.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class BackClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public BackClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.currentPageState = activity.currentPage - 1;
        MainActivity.savePlaybackState(activity);
    }
}
