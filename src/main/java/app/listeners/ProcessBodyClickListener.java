/*
 * Click handler that closes the controls popup if it is showing, sets currentStep to 2, and has
 * the web view pass the page body's inner text to window.INTERFACE.processContent.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ProcessBodyClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ProcessBodyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        activity.currentStep = 2;
        activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
