/*
 * On click, dismisses the activity's controls popup if it exists and is showing. It then calls
 * MainActivity.showClearCacheWarning, which runs whether or not a popup was open.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class MainPopupToggleClick implements View.OnClickListener {
    public final MainActivity activity;

    public MainPopupToggleClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PopupWindow popupWindow = activity.controlsPopup;
        if (popupWindow != null && popupWindow.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        MainActivity.showClearCacheWarning(activity);
    }
}
