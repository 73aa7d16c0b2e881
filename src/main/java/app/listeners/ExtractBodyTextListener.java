/*
 * Closes the extract popup, sets pendingAction to 2 and then asks the given WebView to send its
 * body's innerText to window.INTERFACE.processContent. pendingAction is set first, so it is
 * already in place before the script runs.
 */
package app.listeners;

import android.view.View;
import android.webkit.WebView;

import sites.google.com.hctandr.videodownloader.Pages;

public class ExtractBodyTextListener implements View.OnClickListener {
    public final Pages pages;
    public final WebView webView;

    public ExtractBodyTextListener(Pages pages, WebView webView) {
        this.pages = pages;
        this.webView = webView;
    }

    @Override
    public void onClick(View v) {
        pages.extractPopup.dismiss();
        pages.pendingAction = 2;
        webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
