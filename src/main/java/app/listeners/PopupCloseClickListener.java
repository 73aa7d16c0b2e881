/*
 * Closes the activity's controls popup if it is showing, then opens the settings dialog.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupCloseClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PopupCloseClickListener(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // The dismiss is guarded, so the settings dialog opens whether or not the popup exists.
        PopupWindow popupWindow = this.activity.controlsPopup;
        if (popupWindow != null && popupWindow.isShowing())
            this.activity.controlsPopup.dismiss();
        MainActivity.showSettingsDialog(this.activity);
    }
}
