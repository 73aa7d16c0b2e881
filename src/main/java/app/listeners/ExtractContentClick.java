/*
 * Click handler that closes controlsPopup if it is showing and records step 3 in currentStep. It
 * then runs JavaScript in the activity's WebView that hands the page body's inner text to
 * processContent on the INTERFACE object.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ExtractContentClick implements View.OnClickListener {
    public final MainActivity activity;

    public ExtractContentClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.controlsPopup != null) {
            if (activity.controlsPopup.isShowing()) {
                activity.controlsPopup.dismiss();
            }
        }
        // currentStep is changed even when webView is null, in which case no script runs.
        activity.currentStep = 3;
        if (activity.webView != null) {
            activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
        }
    }
}
