/*
 * Builds a newline-separated string from the checked pieces (the fixed text and the activity's
 * pendingUrl, secondUrl and popupUrl) and either saves it or hands it on with the page text. When
 * the activity can go back, gateBox is checked and a WebView exists, the string goes into
 * selectedText, the popup closes and a javascript: URL passes the body's innerText to the page's
 * INTERFACE.processContent. Otherwise a non-empty string is saved through saveContentEntry and the
 * popup closes. An empty string only tints the checkbox labels.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Builds a copy string from selected fields and saves it.
 * If gateBox is checked, also extracts the page's inner text first.
 */
public class CopyOptionsClickListener implements View.OnClickListener {

    /**
     * The activity's shared fields (canGoBack, webView, pendingUrl, secondUrl, popupUrl,
     * controlsPopup, selectedText, currentStep) are read or written at click time, so each click
     * sees their current values.
     */
    private final MainActivity activity;
    private final CheckBox gateBox;
    private final CheckBox textBox;
    /**
     * Fixed at construction; it is added only while textBox is checked.
     */
    private final String text;
    private final CheckBox firstFieldBox;
    private final CheckBox secondFieldBox;
    private final CheckBox thirdFieldBox;

    public CopyOptionsClickListener(MainActivity activity, CheckBox gateBox,
                                    CheckBox textBox, String text,
                                    CheckBox firstFieldBox, CheckBox secondFieldBox,
                                    CheckBox thirdFieldBox) {
        this.activity = activity;
        this.gateBox = gateBox;
        this.textBox = textBox;
        this.text = text;
        this.firstFieldBox = firstFieldBox;
        this.secondFieldBox = secondFieldBox;
        this.thirdFieldBox = thirdFieldBox;
    }

    @Override
    public void onClick(View v) {
        // Any exception in either branch is swallowed, so a failing click ends silently partway.
        try {
            StringBuilder sb = new StringBuilder();

            // All three conditions must hold; if any one fails, the click takes the direct-save
            // branch below.
            if (activity.canGoBack && gateBox.isChecked() && activity.webView != null) {
                if (textBox.isChecked()) {
                    // Every piece in this branch ends with a newline, e.g. text "A" plus a checked
                    // pendingUrl "B" gives "A\nB\n".
                    sb.append(text).append("\n");
                }
                if (activity.pendingUrl != null && !activity.pendingUrl.isEmpty() && firstFieldBox.isChecked()) {
                    sb.append(activity.pendingUrl).append("\n");
                }
                if (activity.secondUrl != null && !activity.secondUrl.isEmpty() && secondFieldBox.isChecked()) {
                    sb.append(activity.secondUrl).append("\n");
                }
                if (activity.popupUrl != null && !activity.popupUrl.isEmpty() && thirdFieldBox.isChecked()) {
                    sb.append(activity.popupUrl).append("\n");
                }
                // selectedText and currentStep are set before the script URL is loaded, so
                // whatever handles processContent finds them already in place.
                activity.selectedText = sb.toString();
                if (activity.controlsPopup != null) {
                    activity.controlsPopup.dismiss();
                }
                activity.currentStep = 19;
                // Only the first body element's innerText is sent.
                activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
            } else {
                if (textBox.isChecked()) {
                    sb.append(text).append("\n");
                }
                if (activity.pendingUrl != null && !activity.pendingUrl.isEmpty() && firstFieldBox.isChecked()) {
                    sb.append(activity.pendingUrl).append("\n");
                }
                if (activity.secondUrl != null && !activity.secondUrl.isEmpty() && secondFieldBox.isChecked()) {
                    sb.append(activity.secondUrl).append("\n");
                }
                if (activity.popupUrl != null && !activity.popupUrl.isEmpty() && thirdFieldBox.isChecked()) {
                    // Unlike the branch above, the last piece gets no trailing newline, e.g. all
                    // three URLs checked gives "u1\nu2\nu3".
                    sb.append(activity.popupUrl);
                }
                String saved = sb.toString();
                // The string is empty only when nothing was appended. Then nothing is saved, the
                // popup stays open and all five labels turn the same reddish colour.
                if (saved.length() > 0) {
                    activity.saveContentEntry(saved);
                    if (activity.controlsPopup != null) {
                        activity.controlsPopup.dismiss();
                    }
                } else {
                    textBox.setTextColor(Color.parseColor("#E68080"));
                    firstFieldBox.setTextColor(Color.parseColor("#E68080"));
                    secondFieldBox.setTextColor(Color.parseColor("#E68080"));
                    thirdFieldBox.setTextColor(Color.parseColor("#E68080"));
                    gateBox.setTextColor(Color.parseColor("#E68080"));
                }
            }
        } catch (Exception e) {
        }
    }
}
