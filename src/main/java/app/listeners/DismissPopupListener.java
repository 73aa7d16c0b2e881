/*
 * Closes the given popup window when clicked, without any other action.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * The activity passed to the constructor is not kept.
 */
public class DismissPopupListener implements View.OnClickListener {
    public final PopupWindow popupWindow;

    public DismissPopupListener(MainActivity activity, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @SuppressLint({"ObsoleteSdkInt", "ApplySharedPref"})
    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
