/*
 * Toggles playback of the gallery's media player by playState. State 1 pauses the player, moves to
 * state 2 and shows the play icon. Any other state shows the pause icon and calls
 * playCurrentMedia.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class PlayPauseClickListener implements View.OnClickListener {
    public final GallaryA gallery;

    @Override
    public void onClick(View v) {
        // When isPrepared is set, the click instead sets playState to 3 and resets the player UI,
        // skipping the toggle.
        if (this.gallery.isPrepared) {
            this.gallery.playState = 3;
            this.gallery.resetPlayerUi();
            return;
        }
        // Player errors are swallowed; a pause that throws leaves playState unchanged.
        try {
            if (this.gallery.playState == 1) {
                this.gallery.mediaPlayer.pause();
                this.gallery.playState = 2;
                if (this.gallery.playButton != null) {
                    this.gallery.playButton.setImageResource(R.drawable.ic_play_main);
                }
            } else {
                // The icon changes before playback is started, so it shows pause even if
                // playCurrentMedia throws.
                if (this.gallery.playButton != null) {
                    this.gallery.playButton.setImageResource(R.drawable.ic_pause_main);
                }
                this.gallery.playCurrentMedia();
            }
        } catch (Exception unused) {
        }
    }

    public PlayPauseClickListener(GallaryA gallaryA) {
        this.gallery = gallaryA;
    }
}
