/*
 * Closes the main activity's controls popup and then shares its stored URL as text; the share is
 * skipped when shareUrl is null or empty.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissListener4 implements View.OnClickListener {

    public final MainActivity activity;
    public PopupDismissListener4(MainActivity activity) {
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {

        // There is no null check here, so controlsPopup must exist whenever this listener fires.
        activity.controlsPopup.dismiss();
        if (activity.shareUrl!=null&&!activity.shareUrl.isEmpty()){
            activity.shareText(activity.shareUrl);
        }
    }
}
