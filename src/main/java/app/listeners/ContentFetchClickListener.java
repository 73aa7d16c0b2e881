package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

/**
 * Asks the page for its body text through the JavaScript bridge; contentUrl and pendingAction tell
 * the bridge callback what to do with it.
 */
public class ContentFetchClickListener implements View.OnClickListener {
    public final HomeMenuHolder owner;
    public final String url;

    public ContentFetchClickListener(HomeMenuHolder owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        if (owner.outer.pages.popupWindow != null && owner.outer.pages.popupWindow.isShowing()) {
            owner.outer.pages.popupWindow.dismiss();
        }
        owner.outer.pages.contentUrl = url;
        owner.outer.pages.pendingAction = 2;
        // Needs JavaScript and a bridge registered as INTERFACE on this WebView, or nothing comes
        // back.
        owner.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
