/*
 * Saves or clears playback state and then opens the gallery. When activity.isPlaying is set, run
 * samples the player's position and duration and derives a percent. It stores path, position,
 * percent and loop mode through the given editor; otherwise it clears that editor's file. It then
 * removes Path and resets Istatus in RECENTLIST. Finally it posts a step that starts GallaryA with
 * retryCount in a bundle and shows the recent panel if clearPending is set.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class PlaybackStateSaver implements Runnable {
    public final MainActivity activity;
    public final SharedPreferences.Editor prefsEditor;
    public final Handler handler;

    public PlaybackStateSaver(MainActivity activity, SharedPreferences.Editor prefsEditor, Handler handler) {
        this.activity = activity;
        this.prefsEditor = prefsEditor;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        if (activity.isPlaying) {
            MediaPlayer player = activity.mediaPlayer;
            if (player != null) {
                try {
                    // Position and duration come from MediaPlayer in milliseconds and are kept in
                    // currentIndex and lastActionTime.
                    activity.currentIndex = player.getCurrentPosition();
                    activity.lastActionTime = activity.mediaPlayer.getDuration();
                    // Integer percent played: 30000 ms of 120000 ms gives 30000*100/120000 = 25.
                    // If the player throws, the values already in the activity fields are stored
                    // instead.
                    activity.currentPlayOffset = (int) (activity.currentIndex * 100 / activity.lastActionTime);
                } catch (Exception ignored) {
                }
            }
            // A null player skips sampling, so the position and percent already held by the
            // activity are written again.
            prefsEditor.putString("playingpath", activity.playingPath);
            prefsEditor.putInt("progressMedia", activity.currentIndex);
            prefsEditor.putInt("progressSeekbar", activity.currentPlayOffset);
            prefsEditor.putInt("islooping", activity.loopMode);
        } else {
            // Not playing clears every key in the editor's file, not only the four written above.
            prefsEditor.clear();
        }
        prefsEditor.commit();
        SharedPreferences prefs2 = activity.getSharedPreferences("RECENTLIST", 0);
        SharedPreferences.Editor mEditor2 = prefs2.edit();
        mEditor2.remove("Path");
        // Path is removed and Istatus set to -1 on every run, whether playing or not.
        mEditor2.putInt("Istatus", -1);
        mEditor2.commit();
        handler.post(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                try {
                    Bundle mBundle2 = new Bundle();
                    mBundle2.putInt("BottomPix", activity.retryCount);
                    Intent intent2 = new Intent(activity, GallaryA.class);
                    // GallaryA receives the bundle under the extra key BottomPixA, holding
                    // retryCount as BottomPix.
                    intent2.putExtra("BottomPixA", mBundle2);
                    activity.startActivity(intent2);
                } catch (Exception ignored) {
                }
                if (activity.clearPending) {
                    activity.showRecentPanel();
                }
            }
        });
    }
}
