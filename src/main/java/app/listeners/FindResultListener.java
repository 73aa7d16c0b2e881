/*
 * Receives WebView find-in-page results and, once the activity's grid is loaded, writes the match
 * count into the status text. pageIcon is shown only when there is at least one match.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class FindResultListener implements WebView.FindListener {

    private final MainActivity activity;

    public FindResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
		// Results that arrive before gridLoaded is set are ignored, and errors from the views are
		// swallowed.
		if(activity.gridLoaded){
			try{
				activity.statusText.setVisibility(View.VISIBLE);
			activity.statusText.setText(numberOfMatches + " " + activity.getString(R.string.found));
				if(numberOfMatches > 0)
	            activity.pageIcon.setVisibility(View.VISIBLE);
				else
	            activity.pageIcon.setVisibility(View.GONE);
			}catch(Exception ignored){
			}
		}
	}
}
