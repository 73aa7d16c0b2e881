/*
 * Opens the save-as dialog with a file name taken from the web page title. It resets downloadMode
 * and currentVideoUrl, sanitizes the title into baseUrl and falls back to "Noname".
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ResetTitleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public void onClick(View view) {
        if (this.activity.controlsPopup != null && this.activity.controlsPopup.isShowing()) {
            this.activity.controlsPopup.dismiss();
        }
        MainActivity mainActivity = this.activity;
        mainActivity.downloadMode = 0;
        // baseUrl is cleared first, so a failing getTitle leaves "" instead of the previous name,
        // and that "" then becomes "Noname".
        mainActivity.baseUrl = "";
        try {
            this.activity.baseUrl = this.activity.webView.getTitle();
        } catch (Exception unused) {
        }
        if (this.activity.baseUrl != null) {
            MainActivity mainActivity2 = this.activity;
            mainActivity2.baseUrl = MainActivity.sanitizeFileName(mainActivity2.baseUrl, true);
        }
        // Example: a null title, or one that sanitizes down to an empty string, yields "Noname".
        if (this.activity.baseUrl == null || this.activity.baseUrl.isEmpty()) {
            this.activity.baseUrl = "Noname";
        }
        this.activity.currentVideoUrl = "";
        MainActivity activity2 = this.activity;
        activity2.showSaveAsDialog("", activity2.baseUrl, false);
    }

    public ResetTitleClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
