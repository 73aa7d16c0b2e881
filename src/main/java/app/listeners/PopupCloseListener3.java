/*
 * Dismisses the controls popup only if it exists and is showing, then calls MainActivity.shareApp.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupCloseListener3 implements View.OnClickListener {
    public final MainActivity r;

    public PopupCloseListener3(MainActivity reference) {
        r = reference;
    }

    @Override
    public void onClick(View v) {
        if (r.controlsPopup != null && r.controlsPopup.isShowing()) { r.controlsPopup.dismiss(); }
        MainActivity.shareApp(r);
    }
}
