/*
 * Dismisses the controls popup, sets currentStep to 2, and runs JavaScript that passes the page
 * body's text to the processContent method of the object exposed as INTERFACE.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Click listener for the process content button.
 */
public class ProcessContentClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ProcessContentClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.controlsPopup.dismiss();
        activity.currentStep = 2;
        activity.webView.loadUrl(
                "javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
