/*
 * Polls the media player every 50 ms on the given handler. Each pass updates a "position/duration"
 * label and a 0 to 100 seek bar. The task reposts itself at the end of each pass, so the updates
 * stop once mediaPlayer is null or any step throws.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class ProgressUpdateTask implements Runnable {
    public final Pages pages;
    public final View view;
    public final Handler handler;

    public ProgressUpdateTask(Pages pages, View view, Handler handler) {
        this.pages = pages;
        this.view = view;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A null player ends the polling, because this return comes before the repost.
        if (pages.mediaPlayer == null) return;
        try {
            pages.durationMs = pages.mediaPlayer.getDuration();
            pages.positionMs = pages.mediaPlayer.getCurrentPosition();
            // Position as a percent of duration: at 30000 ms of 120000 ms the bar is set to 25.
            int progress = (int) (pages.positionMs * 100 / pages.durationMs);
            TextView timeText = view.findViewById(R.id.currtime);
            String positionStr = MainActivity.formatDuration(pages.positionMs);
            String durationStr = MainActivity.formatDuration(pages.durationMs);
            timeText.setText(positionStr + "/" + durationStr);
            pages.seekBar.setProgress(progress);
            // The repost sits inside the try, so any exception above stops the loop.
            handler.postDelayed(this, 50L);
        } catch (Exception ignored) {
        }
    }
}
