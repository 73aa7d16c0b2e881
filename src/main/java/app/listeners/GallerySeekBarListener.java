/*
 * Lets the user seek the gallery's media player with a 0 to 100 seek bar. While the thumb is
 * dragged, the scheduled progress updates are removed so they do not move it. On release, the
 * percent is turned into a millisecond position, the player seeks there, and the updates are
 * scheduled again. With no player, only the chosen percent is kept.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.os.Build;
import android.widget.SeekBar;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GallerySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final GallaryA activity;

    public GallerySeekBarListener(GallaryA activity) { this.activity = activity; }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            if (activity.mediaPlayer != null) {
                activity.uiHandler.removeCallbacks(activity.progressUpdater);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (activity.mediaPlayer != null) {
                activity.uiHandler.removeCallbacks(activity.progressUpdater);
                // The duration is read again on each release, so a media change since the last
                // seek is reflected.
                activity.durationMs = activity.mediaPlayer.getDuration();
                activity.seekPosition = seekBar.getProgress();
                // Progress is treated as a percent of duration: progress 25 with a 200000 ms
                // duration gives 25 * 200000 / 100 = 50000 ms.
                activity.currentPosition = (int) (activity.seekPosition * activity.durationMs / 100L);
                // SEEK_CLOSEST exists only from API 26 (O) and seeks to the nearest frame; older
                // devices use the plain seekTo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.mediaPlayer.seekTo((int) activity.currentPosition, MediaPlayer.SEEK_CLOSEST);
                } else {
                    activity.mediaPlayer.seekTo((int) activity.currentPosition);
                }
                activity.scheduleProgressUpdate();
            } else {
                // Without a player the percent is only stored.
                activity.seekPosition = seekBar.getProgress();
            }
        } catch (Exception ignored) {
        }
    }
}
