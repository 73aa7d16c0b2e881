/*
 * Click handler that dismisses the popup passed in at construction. The activity argument is
 * accepted but not stored.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DismissPopupClick implements View.OnClickListener {
    public final PopupWindow popup;

    @SuppressLint({"ObsoleteSdkInt", "ApplySharedPref"})
    @Override
    public void onClick(View v) {
        popup.dismiss();
    }

    public DismissPopupClick(MainActivity activity, PopupWindow popup) {
        this.popup = popup;
    }
}
