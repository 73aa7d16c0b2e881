/*
 * Starts processing of the page's visible text: the controls popup closes if it is showing, the
 * step is set to 2, and JavaScript is run in the web view.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PageTextClickListener implements View.OnClickListener
{
    public final MainActivity activity;

    public PageTextClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if ((activity.controlsPopup != null) && activity.controlsPopup.isShowing())
        {
            activity.controlsPopup.dismiss();
        }
        activity.currentStep = 2;
        // The script passes the innerText of the first body element to processContent on the
        // page's INTERFACE object.
        activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
