package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

public class PageFetchMode2Listener implements View.OnClickListener{
    public final HomeMenuHolder loader;
    public final String url;
    public PageFetchMode2Listener(HomeMenuHolder loaderIn, String urlIn){
        loader = loaderIn;
        url = urlIn;
    }
    @Override
    public void onClick(View view) {
            // Any open dropdown is closed first so it does not stay over the page while the fetch
            // runs.
            if (loader.parent.pages.popupWindow != null && loader.parent.pages.popupWindow.isShowing()) {
                loader.parent.pages.popupWindow.dismiss(); // Close the currently open dropdown
            }
            // contentUrl and pendingAction have to be set before the JavaScript call, because the
            // processContent callback reads them to decide what to do with the text.
            loader.parent.pages.contentUrl = url;
            loader.parent.pages.pendingAction = 2;
            // The body text of the page is sent to the JavaScript interface named INTERFACE.
            loader.webView.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");

    }
}
