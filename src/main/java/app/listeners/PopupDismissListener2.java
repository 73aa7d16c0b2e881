/*
 * Only dismisses the popup it holds; the Pages argument passed to the constructor is not kept.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages;

public class PopupDismissListener2 implements View.OnClickListener {
    public final PopupWindow popup;

    public PopupDismissListener2(Pages pages, PopupWindow popup) {
        this.popup = popup;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onClick(View v) {
        popup.dismiss();
    }
}
