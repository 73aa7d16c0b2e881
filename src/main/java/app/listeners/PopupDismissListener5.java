/*
 * Dismisses the controls popup, which must be non-null here, and then calls
 * MainActivity.hideControls.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissListener5 implements View.OnClickListener {
    public final MainActivity r;

    public PopupDismissListener5(MainActivity reference) {
        r = reference;
    }

    @Override
    public void onClick(View v) {
        r.controlsPopup.dismiss();
        MainActivity.hideControls(r);
    }
}
