/*
 * On click, opens the player through MainActivity.showPlayer when mascotLevel is positive;
 * otherwise it hides musicIconButton. Any exception is swallowed.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class HideButtonClickListener implements View.OnClickListener {
	private final MainActivity activity;
	public HideButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		try{
			if(activity.mascotLevel > 0){
                MainActivity.showPlayer(activity);
			}else{
				activity.musicIconButton.setVisibility(View.GONE);
			}
		}catch(Exception ignored){
		}
	}
}
