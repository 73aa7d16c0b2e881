/*
 * WebViewClient for a tab's WebView. It lets the WebView handle all navigation itself, starts
 * fresh audio lists whenever a page begins loading, and records the page URL on each resource
 * load. Requests whose URL Pages.isBlockedUrl rejects are answered with a fixed response instead
 * of a network load. Both request-interception overloads apply the same check.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class PageWebViewClient extends WebViewClient {

    private final Pages pages;

    public PageWebViewClient(Pages pages) {
        this.pages = pages;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        request.getUrl().toString();
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A new page: the sounds found on the tab's last one are no longer offered.
        Pages.PageItem item = pages.itemOf(view);
        if (item != null) {
            // The tab slot and the shared current lists are assigned the same new builder, so both
            // refer to one object until the next page start.
            int index = pages.indexOf(view, item.index);
            pages.tabAudioUrls.set(index, pages.audioUrls = new StringBuilder());
            pages.tabAudioTitles.set(index, pages.audioTitles = new StringBuilder());
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Stores the page's URL from view.getUrl(), not the URL of the resource being loaded.
        pages.currentResourceUrl = view.getUrl();
    }

    @SuppressLint({"NewApi"})
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = null;
        try {
            url = request.getUrl().toString();
        } catch (Exception ignored) {
        }
        // If reading the request URL throws, url stays null and the request goes through
        // unchanged; a blocked URL gets a new text/html response built on cachedStream.
        if (url != null && Pages.isBlockedUrl(pages, url)) {
            return new WebResourceResponse("text/html", "utf-8", MainActivity.cachedStream);
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The older overload returns the single shared blockedPageResponse instead of building
        // one.
        return Pages.isBlockedUrl(pages, url) ? MainActivity.blockedPageResponse : super.shouldInterceptRequest(view, url);
    }
}
