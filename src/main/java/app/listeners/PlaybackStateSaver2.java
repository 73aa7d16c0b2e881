/*
 * Task on the Pages screen that saves or clears playback state through the given editor, removes
 * Path from RECENTLIST and sets its Istatus to -1. It then posts to the handler to reset lastIndex
 * and open GallaryA with bottomPix bundled under BottomPixA.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import java.util.Objects;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.Pages;

public class PlaybackStateSaver2 implements Runnable {

    public final Pages pages;
    public final SharedPreferences.Editor editor;
    public final Handler handler;

    public PlaybackStateSaver2(Pages pages, SharedPreferences.Editor editor, Handler handler) {
        this.pages = pages;
        this.editor = editor;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // While playing, position and duration are read and progress is stored as a percentage:
        // 30000 ms of 120000 ms gives 25.
        if (pages.isPlaying) {
            MediaPlayer mp = pages.mediaPlayer;
            if (mp != null) {
                try {
                    pages.playPosition = mp.getCurrentPosition();
                    pages.playDuration = pages.mediaPlayer.getDuration();
                    pages.playProgress = (int)(((pages.playPosition*100) / pages.playDuration));
                } catch (Exception e) { }
            } else {
                // With no player, mispause is set to true, and the saved path, position and
                // progress are the last values held in pages.
                editor.putBoolean("mispause", true);
            }
            editor.putString("playingpath", pages.playingPath);
            editor.putInt("progressMedia", pages.playPosition);
            editor.putInt("progressSeekbar", pages.playProgress);
            editor.putInt("islooping", pages.loopMode);
        } else {
            // When not playing, clear marks every key in the editor's preferences file for
            // removal, and the commit below applies it.
            editor.clear();
        }
        // commit writes synchronously on the calling thread, so the state is on disk before the
        // gallery is opened.
        editor.commit();
        SharedPreferences prefs = pages.getSharedPreferences("RECENTLIST", 0);
        SharedPreferences.Editor editorX = prefs.edit();
        editorX.remove("Path");
        editorX.putInt("Istatus", -1);
        editorX.commit();
        handler.post(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                try {
                    int defaultIndex = Pages.DEFAULT_INDEX;
                    Objects.requireNonNull(pages);
                    pages.lastIndex = 0;
                    Bundle bundle = new Bundle();
                    // bottomPix travels inside a nested Bundle stored under BottomPixA, so the
                    // receiver reads that bundle first and then BottomPix.
                    bundle.putInt("BottomPix", pages.bottomPix);
                    Intent mynote = new Intent(pages, GallaryA.class);
                    mynote.putExtra("BottomPixA", bundle);
                    pages.startActivity(mynote);
                } catch (Exception e) { }
            }
        });
    }
}
