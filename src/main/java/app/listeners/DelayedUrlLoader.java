/*
 * Drives a hidden WebView through three scripted steps chosen by owner.activity.maxRecent. First
 * it injects a URL into a page's input field, then it clicks that page's submit control, then it
 * hands the page's full HTML back to the app. Each step is a javascript: URL loaded into
 * owner.activity.hiddenWebView. The later steps are chained with main-looper handlers delayed by
 * initialDelay and then scriptDelay, so each runs a set time after the one before it. The five
 * field-filling scripts are built by ProgressPageListener.
 */
package app.listeners;

import android.os.Handler;
import android.webkit.WebView;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DelayedUrlLoader implements Runnable {
    public final String urlDefault;
    public final String urlMode1;
    public final String urlMode3;
    public final String urlMode4;
    public final String urlMode6;
    public final ProgressPageListener owner;

    @Override
    public void run() {
        // Fill in the form field, press the submit button, then read back the resulting page
        try {
            // Modes 0 and 2 share the default script, and 1 and 5 share urlMode1. A maxRecent
            // outside 0 to 6 loads nothing here, yet the click and read steps are still scheduled.
            switch (owner.activity.maxRecent) {
                case 0:
                case 2:
                    owner.activity.hiddenWebView.loadUrl(urlDefault);
                    break;
                case 1:
                case 5:
                    owner.activity.hiddenWebView.loadUrl(urlMode1);
                    break;
                case 3:
                    owner.activity.hiddenWebView.loadUrl(urlMode3);
                    break;
                case 4:
                    owner.activity.hiddenWebView.loadUrl(urlMode4);
                    break;
                case 6:
                    owner.activity.hiddenWebView.loadUrl(urlMode6);
                    break;
            }
        } catch (Exception ignored) {
        }
        (new Handler(owner.activity.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // maxRecent is read again here, so if it changes during the delay, the click
                    // script no longer matches the field that was filled.
                    switch (owner.activity.maxRecent) {
                        case 0:
                            owner.activity.hiddenWebView.loadUrl("javascript:(function() { var video = document.getElementById('submit');video.click();})()");
                            break;
                        case 1:
                        case 5:
                            // Modes 1 and 5 try id submiturl first, fall back to id send, and do
                            // nothing if neither exists. The other scripts call click without such
                            // a check.
                            owner.activity.hiddenWebView.loadUrl("javascript:(function() { var video = document.getElementById('submiturl');if(video != null)video.click();else{video = document.getElementById('send');if(video != null)video.click();} })()");
                            break;
                        case 2:
                            owner.activity.hiddenWebView.loadUrl("javascript:(function() { var video = document.getElementById('deadbody');video.click();})()");
                            break;
                        case 3:
                            owner.activity.hiddenWebView.loadUrl("javascript:(function() { var video = document.getElementById('icondl');video.click();})()");
                            break;
                        case 4:
                            // Mode 4 selects by class instead of id and clicks the first element
                            // carrying all three listed classes.
                            owner.activity.hiddenWebView.loadUrl("javascript:(function() { var video = document.getElementsByClassName('btn waves-effect waves-light orange')[0];video.click();})()");
                            break;
                        case 6:
                            owner.activity.hiddenWebView.loadUrl("javascript:(function() { var video = document.getElementById('sf_submit');video.click();})()");
                            break;
                    }
                    (new Handler(owner.activity.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Calls getNonWater on the JavaScript object exposed to the page
                                // as HTMLOUT, passing the html element's inner markup rewrapped in
                                // html tags.
                                owner.activity.hiddenWebView.loadUrl("javascript:window.HTMLOUT.getNonWater('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                            } catch (Exception ignored) {
                            }
                        }
                    }, owner.activity.scriptDelay);
                } catch (Exception ignored) {
                }
            }
        }, owner.activity.initialDelay);
    }

    /**
     * The five scripts map to modes as follows: urlDefault for 0 and 2, urlMode1 for 1 and 5, and
     * urlMode3, urlMode4 and urlMode6 for their own numbers.
     */
    public DelayedUrlLoader(ProgressPageListener owner, String urlDefault, String urlMode1, String urlMode3, String urlMode4, String urlMode6) {
        this.owner = owner;
        this.urlDefault = urlDefault;
        this.urlMode1 = urlMode1;
        this.urlMode3 = urlMode3;
        this.urlMode4 = urlMode4;
        this.urlMode6 = urlMode6;
    }
}
