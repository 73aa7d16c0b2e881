/*
 * Stop button handler. It halts the WebView load, sets backPending and resets the progress bar to
 * 0. It then hides playButton and shows homeButton in its place.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class StopLoadClick implements View.OnClickListener {
    public final MainActivity activity;

    public StopLoadClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.webView.stopLoading();
        activity.backPending = true;
        activity.progressBar.setProgress(0);
        activity.playButton.setVisibility(View.GONE);
        activity.homeButton.setVisibility(View.VISIBLE);
    }
}
