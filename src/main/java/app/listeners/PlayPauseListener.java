/*
 * Handles the main play/pause button. With a MediaPlayer present, playState 1 sets the play icon
 * and pauses; any other state sets the pause icon and calls startLoading. Without a player,
 * isPlaying with mascotLevel above 0 leads to a pause or startLoading; otherwise the confirm popup
 * is dismissed and the music icon hidden.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class PlayPauseListener implements View.OnClickListener {

    public final MainActivity activity;

    public PlayPauseListener(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View v) {
        try {
            if (activity.mediaPlayer != null) {
                if (activity.playState == 1) {
                    try {
                        // Each icon change has its own try, so an icon failure does not stop the
                        // pause or start that follows.
                        activity.menuButton.setImageResource(R.drawable.ic_play_main);
                    } catch (Exception ex) { }
                    activity.pauseMusic();
                } else {
                    try {
                        activity.menuButton.setImageResource(R.drawable.ic_pause_main);
                    } catch (Exception ex) { }
                    activity.startLoading();
                }
            } else if ((activity.isPlaying) && (activity.mascotLevel > 0)) {
                MediaPlayer mp = activity.mediaPlayer;
                if ((mp != null) && activity.playState == 1) {
                    activity.pauseMusic();
                } else {
                    activity.startLoading();
                }
            } else {
                activity.confirmPopup.dismiss();
                activity.musicIconButton.setVisibility(View.GONE);
            }
        } catch (Exception e) { }
    }
}
