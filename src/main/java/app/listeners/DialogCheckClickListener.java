package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

/**
 * OK handler for a two-checkbox dialog: the first runs a content search on the page body, the
 * second puts the typed text into My Note.
 */
public class DialogCheckClickListener implements View.OnClickListener {
    public final HomeMenuHolder owner;
    public final CheckBox primaryBox;
    public final CheckBox secondaryBox;

    @Override
    public void onClick(View v) {
        try {
            if (this.owner.inputField != null) {
                // The first box takes priority when both are checked.
                if (this.primaryBox.isChecked()) {
                    this.owner.menu.pages.processedContent = this.owner.inputField.getText().toString();
                    this.owner.menu.pages.pendingAction = 19;
                    // Page text is handed back through the INTERFACE bridge. pendingAction 19 is set
                    // first so the callback knows this request.
                    this.owner.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
                    if (this.owner.menu.pages.popupWindow != null && this.owner.menu.pages.popupWindow.isShowing()) {
                        this.owner.menu.pages.popupWindow.dismiss();
                    }
                } else if (this.secondaryBox.isChecked()) {
                    this.owner.menu.pages.processedContent = this.owner.inputField.getText().toString();
                    if (this.owner.menu.pages.processedContent.length() > 0) {
                        // Empty text is not saved, but the popup still closes.
                        this.owner.menu.pages.saveContentEntry(this.owner.menu.pages.processedContent);
                    }
                    if (this.owner.menu.pages.popupWindow != null && this.owner.menu.pages.popupWindow.isShowing()) {
                        this.owner.menu.pages.popupWindow.dismiss();
                    }
                } else {
                    // With neither box checked, both labels turn red and the dialog stays open.
                    this.secondaryBox.setTextColor(Color.parseColor("#E68080"));
                    this.primaryBox.setTextColor(Color.parseColor("#E68080"));
                }
            }
        } catch (Exception unused) {
        }
    }

    public DialogCheckClickListener(HomeMenuHolder homeMenuHolder, CheckBox checkBox, CheckBox checkBox2) {
        this.owner = homeMenuHolder;
        this.primaryBox = checkBox;
        this.secondaryBox = checkBox2;
    }
}
