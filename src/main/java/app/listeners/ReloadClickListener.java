/*
 * On click sets the gallery's isMuted flag and then calls refreshView, so the refresh already sees
 * the flag set.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class ReloadClickListener implements View.OnClickListener {

    private final GallaryA activity;

    public ReloadClickListener(GallaryA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isMuted = true;
        activity.refreshView();
    }
}
