/*
 * Cycles the player's loop mode when the loop button is pressed. A worker thread may first start a
 * PlayingListLoader, then posts to the main thread, which advances loopMode, swaps the button
 * icon, saves the mode under islooping in UpdateLoadList and turns MediaPlayer looping on only for
 * mode 1. With at most one entry in blockedHosts, modes 0 and 1 alternate; with more, the mode
 * runs 0, 1, 2, 3 and back to 0.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import java.util.Objects;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class LoopButtonListener implements View.OnClickListener {
    public final MainActivity activity;
    public final ImageButton button;

    public LoopButtonListener(MainActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        try {
            Handler mainHandler = new Handler(activity.getMainLooper());
            Runnable loadTask = new Runnable() {
                @SuppressLint("ApplySharedPref")
                @Override
                public void run() {
                    // && binds before ||, so the loader starts for a null or empty playingPath, or
                    // for an empty blockedHosts list when mascotLevel is above 0.
                    if ((activity.playingPath == null) || (activity.playingPath.isEmpty()) || (activity.blockedHosts.size() == 0) && (activity.mascotLevel > 0)) {
                        MainActivity objA = activity;
                        Objects.requireNonNull(objA);
                        Handler handlerB = new Handler(objA.getMainLooper());
                        // The loader gets its own main-thread handler and the flag false, and runs
                        // on a separate thread, so the mode change below does not wait for it.
                        PlayingListLoader runnableC = new PlayingListLoader(activity, handlerB, false);
                        new Thread(runnableC).start();
                    }
                    mainHandler.post(new Runnable() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void run() {
                            // pageSlot takes the size of blockedHosts when this post runs, and
                            // that size decides how many modes the cycle has.
                            activity.pageSlot = activity.blockedHosts.size();
                            try {
                                // With zero or one entry, any mode other than 0 returns to 0, so a
                                // stored 2 or 3 becomes 0 on the next press.
                                if (activity.pageSlot <= 1) {
                                    switch (activity.loopMode) {
                                        case 0:
                                            activity.loopMode = 1;
                                            button.setImageResource(R.drawable.ic_loop);
                                            break;
                                        default:
                                            activity.loopMode = 0;
                                            button.setImageResource(R.drawable.ic_loopnone);
                                            break;
                                    }
                                }
                                else
                                    switch (activity.loopMode) {
                                        case 0:
                                            activity.loopMode = 1;
                                            button.setImageResource(R.drawable.ic_loop);
                                            break;
                                        case 1:
                                            activity.loopMode = 2;
                                            button.setImageResource(R.drawable.ic_loopmultiple);
                                            break;
                                        case 2:
                                            activity.loopMode = 3;
                                            button.setImageResource(R.drawable.ic_oneway);
                                            break;
                                        case 3:
                                            activity.loopMode = 0;
                                            button.setImageResource(R.drawable.ic_loopnone);
                                            break;
                                    }
                            } catch (Exception e) {}
                            try {
                                SharedPreferences prefs = activity.getSharedPreferences("UpdateLoadList", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                // This try is separate from the switch, so the mode is saved and
                                // applied even if changing the icon threw.
                                editor.putInt("islooping", activity.loopMode);
                                editor.commit();
                                MediaPlayer mp = activity.mediaPlayer;
                                if (mp != null) {
                                    // Only mode 1 loops the current track; modes 0, 2 and 3 turn
                                    // MediaPlayer looping off.
                                    if (activity.loopMode == 1) {
                                        mp.setLooping(true);
                                    } else {
                                        mp.setLooping(false);
                                    }
                                }
                            } catch (Exception e) { }
                        }
                    });
                }
            };
            new Thread(loadTask).start();
        } catch (Exception e) { }
    }
}
