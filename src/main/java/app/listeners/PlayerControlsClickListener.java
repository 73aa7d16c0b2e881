/*
 * Toggles the gallery player's controls panel and refreshes it, acting only while a media name and
 * path are both non-empty. Hiding the panel sets the seeking flag. Showing it clears the flag and
 * schedules progress updates. It then restores the saved seek position, shows the playing name,
 * and picks the loop button icon. Any exception ends the refresh early and is swallowed.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class PlayerControlsClickListener implements View.OnClickListener {
    public final GallaryA activity;

    public PlayerControlsClickListener(GallaryA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.playingName == null || activity.playingName.isEmpty() || activity.playingPath == null || activity.playingPath.isEmpty()) return;
        try {
            if (activity.controlsLayout != null) {
                if (activity.controlsLayout.getVisibility() == View.VISIBLE) {
                    activity.isSeeking = true;
                    activity.controlsLayout.setVisibility(View.GONE);
                } else {
                    activity.controlsLayout.setVisibility(View.VISIBLE);
                    activity.isSeeking = false;
                    activity.scheduleProgressUpdate();
                }
            }
            try {
                // A seek position of zero or less is skipped, leaving the seek bar where it was.
                if (activity.seekPosition > 0) activity.seekBar.setProgress(activity.seekPosition);
            } catch (Exception ignored) {
            }
            if (activity.playingName != null && !activity.playingName.isEmpty()) {
                activity.durationLabel.setText(activity.playingName);
            }
            // Loop modes 0 to 3 map to four icons in order; any other value leaves the current
            // icon unchanged.
            if (activity.loopMode == 0) activity.cancelButton.setImageResource(R.drawable.ic_loopnone);
            else if (activity.loopMode == 1) activity.cancelButton.setImageResource(R.drawable.ic_loop);
            else if (activity.loopMode == 2) activity.cancelButton.setImageResource(R.drawable.ic_loopmultiple);
            else if (activity.loopMode == 3) activity.cancelButton.setImageResource(R.drawable.ic_oneway);
        } catch (Exception ignored) {
        }
    }
}
