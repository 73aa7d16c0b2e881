/*
 * Opens the save-as dialog for the current page, proposing the web view's title as the file name
 * after sanitising it, with "Noname" used when nothing usable remains.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class TitleFetchClick implements View.OnClickListener {
    private final MainActivity activity;

    public TitleFetchClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing())
            activity.controlsPopup.dismiss();
        activity.downloadMode = 0;
        activity.baseUrl = "";
        try {
            // getTitle can return null. That case skips sanitising and ends in "Noname", as does a
            // title that sanitises to an empty string.
            activity.baseUrl = activity.webView.getTitle();
        } catch (Exception ignored) {
        }
        if (activity.baseUrl != null)
            activity.baseUrl = MainActivity.sanitizeFileName(activity.baseUrl, true);
        if (activity.baseUrl == null || activity.baseUrl.isEmpty())
            activity.baseUrl = "Noname";
        activity.currentVideoUrl = "";
        activity.showSaveAsDialog("", activity.baseUrl, false);
    }
}
