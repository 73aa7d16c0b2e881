/*
 * Closes controlsPopup if it is showing, sets currentStep to 3 and asks the main webView to pass
 * its body's innerText to INTERFACE.processContent. The step is set before the script runs. The
 * popup and the web view are each null-checked, so a missing one only skips its own part.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupDismissExtractListener implements View.OnClickListener {
    public final MainActivity activity;

    public PopupDismissExtractListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if ((activity.controlsPopup != null) && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        activity.currentStep = 3;
        if (activity.webView != null) {
            activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
        }
    }
}
