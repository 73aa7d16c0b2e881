/*
 * On click, closes the controls popup. When pendingUrl has non-blank text, it clears hasUpdate,
 * sets urlSubmitted and opens the URL through MainActivity.openUrl.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class UrlSubmitClickListener implements View.OnClickListener {
	private final MainActivity activity;
	public UrlSubmitClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		activity.controlsPopup.dismiss();
		try{
			// A null, empty or whitespace-only URL leaves both flags unchanged and opens nothing.
			if(activity.pendingUrl != null && !activity.pendingUrl.trim().isEmpty()){
                activity.hasUpdate = false;
                activity.urlSubmitted = true;
				MainActivity.openUrl(activity, activity.pendingUrl);

			}
		}catch(Exception ignored){
		}
	}
}
