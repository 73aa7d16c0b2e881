/*
 * Watches page-load progress. Once a page matching pages.lastUrl finishes loading over http(s), it
 * fills several input fields on that page with pages.pageText by running JavaScript. One
 * javascript: URL is built for each of five element ids. They are handed to PageLoadRunnable,
 * which is posted on the main looper 200 ms later.
 */
package app.listeners;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class FormFillChromeClient extends WebChromeClient {
    public final Pages pages;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only the final callback at 100 acts; earlier progress values are ignored.
        if (newProgress == 100) {
            String u = view.getUrl();
            if (u != null && u.startsWith("http")) {
                // lastUrl is normalized through cleanUrl and written back before it is compared.
                this.pages.lastUrl = MainActivity.cleanUrl(this.pages.lastUrl);
                String ol = view.getOriginalUrl();
                // The fill goes ahead when the current URL equals lastUrl, or when it equals the
                // page's original URL, that is, when no redirect changed it.
                if (this.pages.lastUrl.equals(u) || (ol != null && u.equals(ol))) {
                    String txt = this.pages.pageText;
                    // Null or empty text, and text beginning with "Ytube", lead to no fill.
                    if (txt != null && !txt.isEmpty() && !this.pages.pageText.startsWith("Ytube")) {
                        // pageText is placed directly after "value=" with no quotes added, so it
                        // is used as a JavaScript expression as it stands.
                        String main_page = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('main_page_text').value="), this.pages.pageText, ";})()");
                        String url = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('url').value="), this.pages.pageText, ";})()");
                        String input = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('input-url').value="), this.pages.pageText, ";})()");
                        String link = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('link_url').value="), this.pages.pageText, ";})()");
                        new Handler(this.pages.getMainLooper()).postDelayed(new PageLoadRunnable(this, main_page, url, input, link, StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('sf_url').value="), this.pages.pageText, ";})()")), 200);
                    }
                }
            }
        }
    }

    public FormFillChromeClient(Pages pages) {
        this.pages = pages;
    }
}
