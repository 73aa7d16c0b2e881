/*
 * Click handler that closes the controls popup and copies the activity's dialog URL to the
 * clipboard when that URL is non-null and non-empty.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DialogOpenUrlListener implements View.OnClickListener{
    public final MainActivity activity;
    public DialogOpenUrlListener(MainActivity act){
        activity = act;
    }
    @Override
    public void onClick(View v) {
        // The popup is dismissed first, so it closes even when there is no URL to copy.
        activity.controlsPopup.dismiss();
        if (activity.dialogUrl != null && !activity.dialogUrl.isEmpty()) {
            activity.copyToClipboard(activity.dialogUrl);
        }
    }
}
