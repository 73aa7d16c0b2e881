/*
 * Click handler that gathers the text of the checked options into one newline-separated string,
 * then either hands it to page script or saves it. The custom text and the three Pages content
 * strings are each added only when their checkbox is checked, and the contents only when they are
 * non-empty. With the main box checked, the string goes to processedContent and the page body text
 * is requested through a JavaScript interface; otherwise the string is saved directly. The popup
 * is dismissed afterwards unless it is null or nothing was selected.
 */
package app.listeners;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class BookmarkCheckClick implements View.OnClickListener {
    public final Pages pages;
    public final CheckBox mainCheck;
    public final WebView webView;
    public final CheckBox customCheck;
    public final EditText customText;
    public final CheckBox firstCheck;
    public final CheckBox secondCheck;
    public final CheckBox thirdCheck;

    public BookmarkCheckClick(Pages pages, CheckBox mainCheck, WebView webView, CheckBox customCheck,
                              EditText customText, CheckBox firstCheck, CheckBox secondCheck,
                              CheckBox thirdCheck) {
        this.pages = pages;
        this.mainCheck = mainCheck;
        this.webView = webView;
        this.customCheck = customCheck;
        this.customText = customText;
        this.firstCheck = firstCheck;
        this.secondCheck = secondCheck;
        this.thirdCheck = thirdCheck;
    }

    @Override
    public void onClick(View v) {
        try {
            StringBuilder sb = new StringBuilder();
            if (mainCheck.isChecked()) {
                if (webView != null) {
                    webView.stopLoading();
                    if (customCheck.isChecked() && customText != null) {
                        sb.append(customText.getText().toString());
                        sb.append("\n");
                    }
                    if (pages.firstContent != null && !pages.firstContent.isEmpty() && firstCheck.isChecked()) {
                        sb.append(pages.firstContent);
                        sb.append("\n");
                    }
                    if (pages.secondContent != null && !pages.secondContent.isEmpty() && secondCheck.isChecked()) {
                        sb.append(pages.secondContent);
                        sb.append("\n");
                    }
                    if (pages.thirdContent != null && !pages.thirdContent.isEmpty() && thirdCheck.isChecked()) {
                        sb.append(pages.thirdContent);
                        sb.append("\n");
                    }
                    // processedContent and pendingAction are stored on Pages before the script is
                    // loaded. With custom text a and only the first content b checked, the string
                    // is a\nb\n.
                    pages.processedContent = sb.toString();
                    pages.pendingAction = 19;
                    // Runs in the page and passes the text of the first body element to the
                    // processContent method of the object exposed as INTERFACE.
                    webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
                    if (pages.popupWindow == null) {
                        return;
                    }
                } else {
                    // Without a WebView only an error toast appears, and the popup is still
                    // dismissed below when present.
                    MainActivity.showToast(pages, 0, 4, "ERROR", pages.toastColor);
                    if (pages.popupWindow == null) {
                        return;
                    }
                }
            } else {
                if (customCheck.isChecked() && customText != null) {
                    sb.append(customText.getText().toString());
                    sb.append("\n");
                }
                if (pages.firstContent != null && !pages.firstContent.isEmpty() && firstCheck.isChecked()) {
                    sb.append(pages.firstContent);
                    sb.append("\n");
                }
                if (pages.secondContent != null && !pages.secondContent.isEmpty() && secondCheck.isChecked()) {
                    sb.append(pages.secondContent);
                    sb.append("\n");
                }
                if (pages.thirdContent != null && !pages.thirdContent.isEmpty() && thirdCheck.isChecked()) {
                    // Unlike the other branch, the third content gets no trailing newline, so
                    // custom text a plus third content c yields a\nc.
                    sb.append(pages.thirdContent);
                }
                String result = sb.toString();
                // An empty result means no checked box contributed text. The labels turn red and
                // the method returns before the dismiss, leaving the popup open.
                if (result.length() > 0) {
                    pages.saveContentEntry(result);
                    if (pages.popupWindow == null) {
                        return;
                    }
                } else {
                    customCheck.setTextColor(Color.parseColor("#E68080"));
                    firstCheck.setTextColor(Color.parseColor("#E68080"));
                    secondCheck.setTextColor(Color.parseColor("#E68080"));
                    thirdCheck.setTextColor(Color.parseColor("#E68080"));
                    mainCheck.setTextColor(Color.parseColor("#E68080"));
                    return;
                }
            }
            // Reached by every path that did not return early, including the case with no WebView.
            pages.popupWindow.dismiss();
        } catch (Exception ignored) {
        }
    }
}
