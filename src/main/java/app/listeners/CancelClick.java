/*
 * Click handler that sets the activity's isLoading2 flag and then calls
 * MainActivity.advancePlaylist with the activity and a step of -1.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CancelClick implements View.OnClickListener {
    public final MainActivity activity;

    public CancelClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isLoading2 = true;
        MainActivity.advancePlaylist(activity, -1);
    }
}
