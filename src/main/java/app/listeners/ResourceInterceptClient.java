/*
 * A WebViewClient that stops requests MainActivity.shouldBlockRequest flags and returns a
 * substitute HTML response in their place. It lets the WebView handle every navigation itself. On
 * each resource load it records the WebView's current page URL in activity.pendingUrl3.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ResourceInterceptClient extends WebViewClient {
    public final MainActivity activity;

    public ResourceInterceptClient(MainActivity activity) { this.activity = activity; }

    @SuppressLint("NewApi")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = null;
        try {
            url = request.getUrl().toString();
        } catch (Exception ignored) {
        }
        if (url != null && MainActivity.shouldBlockRequest(activity, url)) {
            // A blocked request is served text/html from MainActivity.cachedStream instead of the
            // network.
            return new WebResourceResponse("text/html", "utf-8", MainActivity.cachedStream);
        }
        // The base class returns null, which lets the WebView load the resource normally.
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // The older string-based overload uses the same check but returns the prepared
        // blockedPageResponse.
        if (MainActivity.shouldBlockRequest(activity, url)) {
            return MainActivity.blockedPageResponse;
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) { return false; }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { return false; }

    @Override
    public void onPageFinished(WebView view, String url) { }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Stores the page URL, not the resource URL, so it reflects the page the resource belongs
        // to.
        activity.pendingUrl3 = view.getUrl();
    }
}
