/*
 * Click handler that dismisses the controls popup, then clears browsing data when totalPages is
 * exactly 1 or reloads the page for any other count.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class MainDialogConfirmClick implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public void onClick(View v) {
        PopupWindow popup = activity.controlsPopup;
        popup.dismiss();
        if (activity.totalPages == 1) {
            MainActivity.clearBrowsingData(activity);
        } else {
            MainActivity.reloadPage(activity);
        }
    }

    public MainDialogConfirmClick(MainActivity activity) {
        this.activity = activity;
    }
}
