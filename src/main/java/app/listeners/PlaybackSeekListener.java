/*
 * Keeps a seek bar and time label in step with the Pages media player, and seeks the player when
 * the user drags the bar. progressUpdater polls the player every 50 milliseconds and writes
 * duration, position and percentage into Pages fields. A drag stops that loop; release turns the
 * bar's percentage back into a position, seeks, and restarts the loop.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.widget.SeekBar;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final Pages pages;
    @SuppressLint("SetTextI18n")
    public final Runnable progressUpdater;
    public final Handler handler;

    public PlaybackSeekListener(Pages pages, Handler handler) {
        this.pages = pages;
        this.handler = handler;
        // Reposts itself only while the player exists and no exception occurs, so either case ends
        // the polling until it is posted again.
        progressUpdater = new Runnable() {
            @Override
            public void run() {
                if (PlaybackSeekListener.this.pages.mediaPlayer != null) {

                    try {
                        PlaybackSeekListener.this.pages.duration = PlaybackSeekListener.this.pages.mediaPlayer.getDuration();
                        PlaybackSeekListener.this.pages.position = PlaybackSeekListener.this.pages.mediaPlayer.getCurrentPosition();
                        // At 30000 ms of 120000 ms this gives 25, which becomes the seek bar
                        // value.
                        PlaybackSeekListener.this.pages.progress = (int) (PlaybackSeekListener.this.pages.position * 100 / PlaybackSeekListener.this.pages.duration);
                        if (PlaybackSeekListener.this.pages.timeLabel != null) {
                            String time = MainActivity.formatDuration(PlaybackSeekListener.this.pages.position) + "/" + MainActivity.formatDuration(PlaybackSeekListener.this.pages.duration);
                            PlaybackSeekListener.this.pages.timeLabel.setText(time);
                        }
                        PlaybackSeekListener.this.pages.seekBar.setProgress(PlaybackSeekListener.this.pages.progress);
                        PlaybackSeekListener.this.handler.postDelayed(this, 50);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
    }


    /**
     * Empty: dragging has no effect until release, where the seek happens.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        try {
            if (this.pages.mediaPlayer != null) {
                // Stops the updater so it doesn't move the thumb while the user drags.
                this.handler.removeCallbacks(this.progressUpdater);
            }
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (this.pages.mediaPlayer != null) {
                // Removed again so the repost below never leaves two polling loops running.
                this.handler.removeCallbacks(this.progressUpdater);
                this.pages.duration = this.pages.mediaPlayer.getDuration();
                this.pages.progress = seekBar.getProgress();
                // Progress 40 on a 90000 ms track gives 3600000 / 100 = 36000 ms.
                this.pages.position = (int) (this.pages.progress * this.pages.duration) / 100;
                // seekTo with a mode needs API 26; SEEK_CLOSEST lands on the exact position rather
                // than a nearby sync frame.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.pages.mediaPlayer.seekTo(this.pages.position, MediaPlayer.SEEK_CLOSEST);
                } else {
                    this.pages.mediaPlayer.seekTo(this.pages.position);
                }

                this.handler.postDelayed(this.progressUpdater, 50);
            }
        } catch (Exception ignored) {
        }
    }
}
