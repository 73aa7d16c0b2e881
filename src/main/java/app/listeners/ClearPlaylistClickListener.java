/*
 * Resets playback when the playing list is cleared. It dismisses the confirm popup, hides the
 * music icon, stops media, puts the playback fields back to their start values and erases the
 * "PlayingList" preferences. An exception in any step ends the reset silently, so the steps after
 * it are skipped.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ClearPlaylistClickListener implements View.OnClickListener {
	private final MainActivity activity;
	public ClearPlaylistClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("ApplySharedPref")
	@Override
	public void onClick(View view) {
		try{
			activity.isLive = false;
			activity.confirmPopup.dismiss();
			// The icon is hidden inside its own try, so a failure here does not stop the reset
			// below.
			try{
				ImageButton iconButton = activity.musicIconButton;
				if(iconButton != null) iconButton.setVisibility(View.GONE);
			}catch(Exception ignored){
			}
			activity.stopMedia();
			activity.playState = -1;
			activity.playingPath = "";
			activity.currentPlayOffset = 0;
			activity.currentIndex = 0;
			activity.isPlaying = false;
			activity.loopMode = 1;
			activity.blockedHosts.clear();

			SharedPreferences.Editor editor = activity.getSharedPreferences("PlayingList", Context.MODE_PRIVATE).edit();
			editor.clear();
			// commit() writes synchronously, so the list is gone from storage before onClick
			// returns.
			editor.commit();
		}catch(Exception ignored){
		}	
	}
}
