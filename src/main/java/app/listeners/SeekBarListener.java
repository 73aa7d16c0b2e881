/*
 * Links a SeekBar to activity.mediaPlayer as a percentage of the duration. progressUpdater reads
 * the position every 50 ms through the handler and moves the bar. Dragging stops that polling; on
 * release the player seeks to the chosen percentage and polling restarts. The activity fields
 * lastActionTime, currentIndex and currentPlayOffset hold the duration, the position and the
 * percent.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.widget.SeekBar;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;
    public final Handler handler;
    public final Runnable progressUpdater;

    public SeekBarListener(MainActivity reference, Handler uiHandle) {
        activity = reference;
        handler = uiHandle;
        progressUpdater = new Runnable() {
            @SuppressLint("SetTextI18n")
            public void run() {
                if (activity.mediaPlayer != null) {
                    try {
                        activity.lastActionTime = activity.mediaPlayer.getDuration();
                        activity.currentIndex = activity.mediaPlayer.getCurrentPosition();
                        // A position of 30000 in a 120000 duration gives 25.
                        activity.currentPlayOffset = (int) ((100 * activity.currentIndex) / activity.lastActionTime);
                        if (activity.currentTimeText != null) {
                            String time = MainActivity.formatDuration(activity.currentIndex) +"/"+ MainActivity.formatDuration(activity.lastActionTime);
                            activity.currentTimeText.setText(time);
                        }
                        activity.seekBar.setProgress(activity.currentPlayOffset);
                        // The updater reschedules itself; an exception above skips this repost and
                        // ends the polling loop.
                        handler.postDelayed(this, 50);
                    }
                    catch (Exception ignored) {}
                }
            }
        };
    }
    /**
     * Left empty, so dragging moves the bar without seeking until the touch ends.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling so the updater doesn't move the bar away from the user's finger.
        try{ if (activity.mediaPlayer != null) {handler.removeCallbacks(progressUpdater);} }
        catch (Exception ignored) {}
    }
    public void onStopTrackingTouch(SeekBar seekBar) {
        try{
            if (activity.mediaPlayer != null) {
                // Removed again before reposting, so only one polling loop is ever queued.
                handler.removeCallbacks(progressUpdater);
                activity.lastActionTime = activity.mediaPlayer.getDuration();
                activity.currentPlayOffset = seekBar.getProgress();
                // The 100L keeps the product in long arithmetic; 25 percent of 120000 gives 30000.
                activity.currentIndex=(int) (activity.currentPlayOffset * activity.lastActionTime / 100L);
                // On API 26 and above, SEEK_CLOSEST asks for the exact position instead of the
                // nearest sync frame.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.mediaPlayer.seekTo(activity.currentIndex, MediaPlayer.SEEK_CLOSEST);
                }
                else {activity.mediaPlayer.seekTo(activity.currentIndex);}
                handler.postDelayed(progressUpdater, 50);
            }
        }
        catch (Exception ignored) {}
    }
}
