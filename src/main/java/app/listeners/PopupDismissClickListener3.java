/*
 * Closes the popup window passed at construction when the bound view is clicked.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissClickListener3 implements View.OnClickListener {
    public final PopupWindow popup;

    public PopupDismissClickListener3(MainActivity activity, PopupWindow popupWindow) {
        this.popup = popupWindow;
    }

    @Override
    public void onClick(View view) {
        this.popup.dismiss();
    }
}
