/*
 * Dismisses the activity's controls popup and, only when a non-empty pending URL exists, opens it
 * through MainActivity.openLink.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class OpenLinkClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public OpenLinkClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Dismissed first, so the popup closes even when there is no URL to open.
        activity.controlsPopup.dismiss();
        if ((activity.pendingUrl != null) && !activity.pendingUrl.isEmpty())
        {
            MainActivity.openLink(activity, activity.pendingUrl);
        }
    }
}
