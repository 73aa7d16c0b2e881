/*
 * Handles clicks on the Pages play control. When a MediaPlayer exists, it swaps the icon and
 * toggles playback based on playState. Without a player, it starts playback if a file is active;
 * otherwise it closes the player dialog and hides the button.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Toggles playback of the page's media, or closes the player when nothing can play.
 */
public class PlayPauseClickListener2 implements View.OnClickListener {
    public final Pages pages;

    public PlayPauseClickListener2(Pages pages) {
        this.pages = pages;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View v) {
        try {
            MediaPlayer player = pages.mediaPlayer;
            if (player != null) {
                // A playState of 1 is treated as playing: the icon switches to play and playback
                // pauses. Any other value shows the pause icon and starts playback. An icon
                // failure is swallowed separately, so the playback call still runs.
                if (pages.playState == 1) {
                    try {
                        pages.playIcon.setImageResource(R.drawable.ic_play_main);
                    } catch (Exception ignored62) {
                    }
                    pages.pausePlayback();
                } else {
                    try {
                        pages.playIcon.setImageResource(R.drawable.ic_pause_main);
                    } catch (Exception ignored535) {
                    }
                    pages.startPlayback();
                }
            } else if (pages.isPlaying && pages.fileNumber > 0) {
                if (player != null && pages.playState == 1) {
                    pages.pausePlayback();
                } else {
                    pages.startPlayback();
                }
            } else {
                // Nothing can play at this point, so the dialog is closed and the play button
                // hidden.
                pages.playerDialog.dismiss();
                pages.playButton.setVisibility(View.GONE);
            }
        } catch (Exception ignored536) {
        }
    }
}
