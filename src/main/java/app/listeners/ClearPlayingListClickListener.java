/*
 * Stops and frees the gallery's media player on click, then wipes the "PlayingList" preferences
 * file, resets the gallery's playback fields and hides its playback controls. The two stages sit
 * in separate try blocks, so a failure while releasing the player still lets the stored list and
 * playback state be cleared.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class ClearPlayingListClickListener implements View.OnClickListener{
    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View v) {
        try {
            if (gallery.mediaPlayer != null) {
                if (gallery.mediaPlayer.isPlaying()) {
                    gallery.mediaPlayer.stop();
                }
                // The player is reset, then released, then nulled, so later code sees no player
                // rather than a released instance.
                gallery.mediaPlayer.reset();
                gallery.mediaPlayer.release();
                gallery.mediaPlayer = null;
            }
        } catch (Exception ignored) {
        }
        try {
            SharedPreferences.Editor editor = gallery.getSharedPreferences("PlayingList", Context.MODE_PRIVATE).edit();
            editor.clear();
            // commit writes synchronously, which is why the lint warning is suppressed; the file
            // is empty on disk before the fields below change.
            editor.commit();
            gallery.playState = -1;
            gallery.playingPath = "";
            gallery.seekPosition = 0;
            gallery.currentPosition = 0;
            gallery.loopMode = 1;
            gallery.controlsLayout.setVisibility(View.GONE);
            // Only the overlay button is null-checked here, since it may not exist.
            if (gallery.overlayButton != null) {
                gallery.overlayButton.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    public final GallaryA gallery;
    public ClearPlayingListClickListener(GallaryA gallery){
        this.gallery=gallery;
    }
}
