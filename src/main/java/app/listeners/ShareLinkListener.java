/*
 * Closes the controls popup if it is showing, then opens a store listing for the activity's
 * authority, using the package name when no authority is set.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ShareLinkListener implements View.OnClickListener{
    public final MainActivity activity;
    public ShareLinkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.controlsPopup!=null&&activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        if (activity.authority ==null|| activity.authority.isEmpty()) {
            activity.authority = activity.getPackageName();
        }
        String authority= activity.authority;
        // autoPlay chooses which of the two MainActivity helpers opens the listing; both get the
        // bare authority, without the ".provider" suffix used for file sharing.
        if (activity.autoPlay) {
            MainActivity.openAppListing(activity, authority);
        } else {
            MainActivity.openPlayStore(activity, authority);
        }

    }

}
