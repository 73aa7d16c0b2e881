/*
 * Moves the find-in-page match on the activity's main webView forward to the next hit; any
 * exception, such as a missing view, is ignored.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class FindNextListener implements View.OnClickListener {

    public final MainActivity activity;

    public FindNextListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.webView.findNext(true);
        } catch (Exception e) { }
    }
}
