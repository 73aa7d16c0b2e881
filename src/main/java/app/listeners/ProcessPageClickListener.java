/*
 * Acts on the current page according to two checkboxes and closes the controls popup afterwards.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ProcessPageClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final CheckBox primaryCheckBox;
    public final CheckBox secondaryCheckBox;

    public ProcessPageClickListener(MainActivity activity, CheckBox savecheck1box, CheckBox savecheck2box) {
        this.activity = activity;
        this.primaryCheckBox = savecheck1box;
        this.secondaryCheckBox = savecheck2box;
    }

    /**
     * Nothing happens unless `canGoBack` is set and a WebView exists. The primary box wins when
     * both are checked. It stores the URL field text plus a line break and sets `currentStep` to
     * 19. It then asks the page to pass its body text to `window.INTERFACE.processContent`, so the
     * result arrives later through that JavaScript interface.
     */
    @Override
    public void onClick(View view) {
        if (this.activity.canGoBack && this.activity.webView != null) {
            PopupWindow popupWindow;
            if (primaryCheckBox.isChecked()) {
                this.activity.selectedText = this.activity.urlField.getText().toString() + "\n";
                this.activity.currentStep = 19;
                this.activity.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
                popupWindow = this.activity.controlsPopup;
                if (popupWindow == null || !popupWindow.isShowing()) {
                    return;
                }
            } else if (secondaryCheckBox.isChecked()) {
                // Saves the URL field text only when it is non-empty.
                this.activity.selectedText = this.activity.urlField.getText().toString();
                if (this.activity.selectedText.length() > 0)
                    activity.saveContentEntry(this.activity.selectedText);
                popupWindow = this.activity.controlsPopup;
                if (popupWindow == null || !popupWindow.isShowing()) {
                    return;
                }
            } else {
                // With neither box checked, both are shown in the warning color and the popup is
                // left open.
                secondaryCheckBox.setTextColor(Color.parseColor("#E68080"));
                primaryCheckBox.setTextColor(Color.parseColor("#E68080"));
                return;
            }
            // Reached only from the first two branches and only when the popup exists and is
            // showing.
            this.activity.controlsPopup.dismiss();
        }
    }
}
