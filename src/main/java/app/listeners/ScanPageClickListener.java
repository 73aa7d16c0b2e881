/*
 * Closes the controls popup and sets the activity's currentStep to 3. It then loads a javascript:
 * URL that passes the page body's innerText to processContent on the page's INTERFACE object.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ScanPageClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ScanPageClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.controlsPopup.dismiss();
        activity.currentStep = 3;
        String selectText = "javascript:window.INTERFACE.processContent" +
                "(document.getElementsByTagName" +
                "('body')[0].innerText);";
        activity.webView.loadUrl(selectText);
    }
}
