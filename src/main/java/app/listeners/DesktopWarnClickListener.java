/*
 * Handles the confirm click of the desktop-mode warning popup. When its checkbox is ticked it
 * stores "dontshowdesktopwarn" in "Settings"; then it closes the popup and toggles desktop mode.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DesktopWarnClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final CheckBox checkBox;
    public final PopupWindow popup;

    @Override
    @SuppressLint({"ObsoleteSdkInt", "ApplySharedPref"})
    public void onClick(View v) {
        // An unticked box writes nothing, so any flag stored earlier stays as it was.
        if (this.checkBox.isChecked()) {
            SharedPreferences.Editor editor = this.activity.getSharedPreferences("Settings", 0).edit();
            editor.putBoolean("dontshowdesktopwarn", true);
            editor.commit();
        }
        // The popup is dismissed before the toggle, and the toggle runs whether or not the box was
        // ticked.
        this.popup.dismiss();
        MainActivity.toggleDesktopMode(this.activity);
    }

    public DesktopWarnClickListener(MainActivity mainActivity, CheckBox checkBox, PopupWindow popupWindow) {
        this.activity = mainActivity;
        this.checkBox = checkBox;
        this.popup = popupWindow;
    }
}
