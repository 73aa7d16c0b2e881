/*
 * Popup click that dismisses the Pages popup and sets pendingAction to 3. It then makes the
 * WebView pass the page body's inner text to processContent on the JavaScript object registered as
 * INTERFACE.
 */
package app.listeners;

import android.view.View;
import android.webkit.WebView;

import sites.google.com.hctandr.videodownloader.Pages;

public class ContentExtractClick implements View.OnClickListener {
    public final Pages pages;
    public final WebView webView;

    public ContentExtractClick(Pages pages, WebView webView) {
        this.pages = pages;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        pages.popupWindow.dismiss();
        pages.pendingAction = 3;
        // pendingAction is set before the script is loaded because the script's call into
        // processContent happens later, outside this method.
        webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
