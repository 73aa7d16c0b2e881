/*
 * Loads one of five URLs into pages.webView, chosen by pages.siteMode. After clickDelay it runs a
 * script that clicks that site's submit control, and after a further readDelay it sends the page's
 * full HTML to the JavaScript interface registered as HTMLOUT through getNonWater. The delays are
 * chained, so the HTML is read clickDelay plus readDelay after the load starts. Each stage
 * swallows its own exceptions, so a failed load still schedules the click and the read.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.Pages;

public class PageLoadRunnable implements Runnable {
    /**
     * The chrome client is used only to reach its pages field.
     */
    private final FormFillChromeClient pagesHolder;
    private final String primaryUrl;
    private final String secondaryUrl;
    private final String tertiaryUrl;
    private final String quaternaryUrl;
    private final String quinaryUrl;

    public PageLoadRunnable(FormFillChromeClient formFillChromeClient, String primaryUrl, String secondaryUrl, String tertiaryUrl, String quaternaryUrl, String quinaryUrl) {
        this.pagesHolder = formFillChromeClient;
        this.primaryUrl = primaryUrl;
        this.secondaryUrl = secondaryUrl;
        this.tertiaryUrl = tertiaryUrl;
        this.quaternaryUrl = quaternaryUrl;
        this.quinaryUrl = quinaryUrl;
    }

    @Override
    public void run() {
        try {
            // Modes 0 and 2 load the primary URL, 1 and 5 the secondary, 3 the tertiary, 4 the
            // quaternary and 6 the quinary. Any other mode loads nothing, but the delayed steps
            // still run.
            if (pagesHolder.pages.siteMode == 0 || pagesHolder.pages.siteMode == 2)
                pagesHolder.pages.webView.loadUrl(primaryUrl);
            else if (pagesHolder.pages.siteMode == 1 || pagesHolder.pages.siteMode == 5)
                pagesHolder.pages.webView.loadUrl(secondaryUrl);
            else if (pagesHolder.pages.siteMode == 3)
                pagesHolder.pages.webView.loadUrl(tertiaryUrl);
            else if (pagesHolder.pages.siteMode == 4)
                pagesHolder.pages.webView.loadUrl(quaternaryUrl);
            else if (pagesHolder.pages.siteMode == 6)
                pagesHolder.pages.webView.loadUrl(quinaryUrl);
        } catch (Exception ignored) {
        }
        // press the site's submit control, then pass the page HTML to the JS interface
        new Handler(pagesHolder.pages.getMainLooper()).postDelayed(new Runnable() {
            // Runs on the main looper, as WebView calls must happen on the UI thread.
            @Override
            public void run() {
                try {
                    // Modes 0 and 2 share a URL but click elements with different ids.
                    if (pagesHolder.pages.siteMode == 0) {
                        pagesHolder.pages.webView.loadUrl("javascript:(function() { var video = document.getElementById('submit');"
                                + "video.click();})()");
                    } else if (pagesHolder.pages.siteMode == 1 || pagesHolder.pages.siteMode == 5) {
                        // Only this branch tests for null: it tries id 'submiturl' first and falls
                        // back to 'send'.
                        pagesHolder.pages.webView.loadUrl("javascript:(function() { var video = document.getElementById('submiturl');"
                                + "if(video != null)video.click();else{video = document.getElementById('send');if(video != null)video.click();} })()");
                    } else if (pagesHolder.pages.siteMode == 2) {
                        pagesHolder.pages.webView.loadUrl("javascript:(function() { var video = document.getElementById('deadbody');"
                                + "video.click();})()");
                    } else if (pagesHolder.pages.siteMode == 3) {
                        pagesHolder.pages.webView.loadUrl("javascript:(function() { var video = document.getElementById('icondl');"
                                + "video.click();})()");
                    } else if (pagesHolder.pages.siteMode == 4) {
                        // Mode 4 has no id to target, so it clicks the first element that carries
                        // all three classes.
                        pagesHolder.pages.webView.loadUrl("javascript:(function() { var video = document.getElementsByClassName('" + "btn waves-effect waves-light orange')[0];"
                                + "video.click();})()");
                    } else if (pagesHolder.pages.siteMode == 6) {
                        pagesHolder.pages.webView.loadUrl("javascript:(function() { var video = document.getElementById('sf_submit');"
                                + "video.click();})()");
                    }
                    // The read delay starts only once the click script has been sent, giving the
                    // site time to respond before its HTML is captured.
                    new Handler(pagesHolder.pages.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // innerHTML leaves out the root element itself, so the script
                                // wraps the content in html tags again before passing it on.
                                pagesHolder.pages.webView.loadUrl("javascript:window.HTMLOUT.getNonWater('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            } catch (Exception ignored) {
                            }
                        }
                    }, pagesHolder.pages.readDelay);
                } catch (Exception ignored) {
                }
            }
        }, pagesHolder.pages.clickDelay);
    }
}
