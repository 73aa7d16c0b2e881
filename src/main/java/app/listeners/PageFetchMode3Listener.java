/*
 * Click handler that closes the pages popup if it is showing and stores the link URL with pending
 * action 3. It then has the web view pass the page body's visible text to the JavaScript
 * interface's processContent.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

public class PageFetchMode3Listener implements View.OnClickListener{
    public final HomeMenuHolder loader;
    public final String url;
    public PageFetchMode3Listener(HomeMenuHolder loaderIn, String urlIn){
        loader = loaderIn;
        url = urlIn;
    }
    @Override
    public void onClick(View view) {
            if (loader.parent.pages.popupWindow != null && loader.parent.pages.popupWindow.isShowing()) {
                loader.parent.pages.popupWindow.dismiss(); // Close the currently open dropdown
            }
            // These fields are set before the JavaScript call, which runs afterwards and reads
            // them.
            loader.parent.pages.contentUrl = url;
            loader.parent.pages.pendingAction = 3;
            loader.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
    }
}
