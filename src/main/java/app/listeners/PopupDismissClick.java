/*
 * Closes the given popup window on any click.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissClick implements View.OnClickListener {
    private final PopupWindow popupWindow;

    /**
     * The activity argument is dropped; only the popup is kept, so each instance closes exactly
     * that one window.
     */
    public PopupDismissClick(MainActivity mainActivity, PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }
}
