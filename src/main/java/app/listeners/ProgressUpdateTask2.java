/*
 * Runs as a loop that reschedules itself on the handler. Each pass reads the player's duration and
 * position into the activity, updates the time text and the seek bar, then reposts itself. The
 * loop stops once mediaPlayer is null or a step throws.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Updates the seek bar and the time text from the media player position every 50 ms.
 */
public class ProgressUpdateTask2 implements Runnable {

    public final MainActivity activity;
    public final Handler handler;

    public ProgressUpdateTask2(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        MediaPlayer player = activity.mediaPlayer;
        if (player != null) {
            try {
                activity.lastActionTime = player.getDuration();
                activity.currentIndex = activity.mediaPlayer.getCurrentPosition();
                // Percent of playback done, by integer division: 30000 ms of 120000 ms gives 25.
                int percent = (int) ((activity.currentIndex * 100) / activity.lastActionTime);

                if (activity.currentTimeText != null) {
                    String timeText = MainActivity.formatDuration(activity.currentIndex) + "/"
                            + MainActivity.formatDuration(activity.lastActionTime);
                    activity.currentTimeText.setText(timeText);
                }

                activity.seekBar.setProgress(percent);
                // Reposting happens only after a pass succeeds, so a thrown exception also ends
                // the loop.
                handler.postDelayed(this, 50L);
            } catch (Exception ignored) {
            }
        }
    }
}
