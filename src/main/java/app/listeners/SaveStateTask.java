/*
 * Persists the activity's page, playback and download state, then hands the WebView state to a new
 * `Pages` activity. The preference writes happen where `run` executes. The Intent launch and UI
 * reset are posted to `handler`.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;


import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class SaveStateTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;

    public SaveStateTask(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }
    @Override
    @SuppressLint({"ApplySharedPref"})
    public void run() {
        // `commit()` writes synchronously, so the counters are stored before the `Pages` activity
        // is started below.
        try {
            this.activity.saveVisitedPage();
            this.activity.prefsEditor.putInt("totalpage", this.activity.totalPages);
            this.activity.prefsEditor.putInt("currpageNo", this.activity.currentPage);
            this.activity.prefsEditor.commit();
        } catch (Exception ignored) {
        }
        // Playback position and path are stored only while something is playing; otherwise
        // "PlayingList" is left untouched.
        if (this.activity.isPlaying) {
            SharedPreferences preferences = this.activity.getSharedPreferences("PlayingList", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("progressMedia", this.activity.mediaProgress);
            editor.putInt("progressSeekbar", this.activity.currentPlayOffset);
            editor.putString("playingpath", this.activity.playingPath);
            editor.putBoolean("isplaying", true);
            editor.commit();
        }
        SharedPreferences preferences2 = this.activity.getSharedPreferences("BeingdownloadinMain", 0);
        SharedPreferences.Editor editor2 = preferences2.edit();
        editor2.putBoolean("BeingdownloadinMain", this.activity.isRunning);
        editor2.putBoolean("kinupdate", this.activity.autoPlay);
        // "Newversion" is written only when `currentUrl3` is present and non-empty,
        // `currentVersion` is non-empty, and the two strings differ.
        if (this.activity.currentUrl3 != null && !this.activity.currentVersion.isEmpty() &&
                !this.activity.currentUrl3.isEmpty() && !this.activity.currentUrl3.equals(this.activity.currentVersion)) {
            editor2.putString("Newversion", this.activity.currentVersion);
        }
        editor2.commit();
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Saves the WebView into a Bundle before clearing the history lists. The Bundle,
                // together with the page counters and page state, travels to `Pages` as Intent
                // extras.
                try {
                    Bundle bundle = new Bundle();
                    activity.webView.saveState(bundle);
                    activity.defaultEnabled = true;
                    activity.historyUrls.clear();
                    activity.pageDates.clear();
                    Intent intent = new Intent(activity, Pages.class);
                    intent.putExtra("state", bundle);
                    intent.putExtra("totalpage", activity.totalPages);
                    intent.putExtra("currpageNo", activity.currentPage);
                    intent.putExtra("currentpageState", activity.currentPageState);
                    activity.startActivity(intent);
                    try {
                        MainActivity.checkHostAllowed(activity, activity.webView.getUrl());
                    } catch (Exception ignored) {
                    }
                    activity.audioFocusState = 1;
                    // When `clearPending` is set the recent panel is shown; otherwise search is
                    // closed and the selection cleared.
                    if (activity.clearPending) {
                        activity.showRecentPanel();
                    } else {
                        activity.closeSearch(false);
                        activity.clearSelection();
                    }
                } catch (Exception ignored) {
                }
                // These flags are reset outside the try, so they clear even when the handoff
                // throws.
                activity.isPaused = false;
                activity.isSaving = false;
            }
        });
    }
}
