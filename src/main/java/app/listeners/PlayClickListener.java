/*
 * On click, closes the controls popup if it is showing and sets activity.authority to the package
 * name when it is null or empty. It then opens with or without auto-play, as activity.autoPlay
 * says, passing that authority.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PlayClickListener implements View.OnClickListener {
	private final MainActivity activity;
	public PlayClickListener(MainActivity activity) {
		this.activity = activity;
	}


	public void onClick(View view) {

		if(activity.controlsPopup != null && activity.controlsPopup.isShowing())
			activity.controlsPopup.dismiss();
		// The default is stored on the activity, so later clicks reuse it.
		if(activity.authority == null || activity.authority.isEmpty())
			activity.authority = activity.getPackageName();
		String packageName = activity.authority;
		if(activity.autoPlay)
			MainActivity.openWithAutoPlay(activity, packageName);
		else
			MainActivity.openWithoutAutoPlay(activity, packageName);
	}
}
