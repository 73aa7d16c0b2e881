/*
 * Routes page events and link clicks for the app's WebViews according to the activity's
 * currentStep. At step 8 it reads the translation language from the page URL and saves it; at
 * steps 7 and 8 it shows the web view once the page is visible; at step 6 it asks the finished
 * page to hand its body text to a JavaScript interface. Both shouldOverrideUrlLoading variants go
 * through handleUrl, which lets http and https links load in place and sends dial, SMS, intent and
 * other schemes to other apps.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CustomWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public CustomWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onLoadResource(WebView view, String url) {
        // This runs for each resource the page requests, so the URL is read often, but the stored
        // code is written only when it changes.
        if (activity.currentStep == 8) {
            try {
                String url01 = view.getUrl();
                if (url01 != null) {
                    // indexOf gives -1 when "&tl=" is absent, so posA becomes 3, which the next
                    // check rejects. For "...&tl=fr&ie=UTF-8", posA points at "f" and langFinal
                    // becomes "fr".
                    int posA = url01.indexOf("&tl=") + 4;
                    if ((posA > 3) && (posA <= url01.length())) {
                        String langA = url01.substring(posA);
                        // A tl value at the very end of the URL has no "&" after it, so it is
                        // ignored.
                        if (langA.contains("&")) {
                            int posB = langA.indexOf("&");
                            String langFinal = langA.substring(0, posB);
                            // commit writes to disk synchronously, so skipping unchanged codes
                            // keeps this callback from writing on every resource.
                            if ((langFinal != null) && (!langFinal.equals(activity.languageCode))) {
                                activity.languageCode = langFinal;
                                SharedPreferences prefs = activity.getSharedPreferences("Settings", 0);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("LangTrans", activity.languageCode);
                                editor.commit();
                            }
                        }
                    }
                }
            } catch (Exception e) { }
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        try {
            // Steps 7 and 8 both reset progressBar2 and show the web view but set hasUpdate and
            // exitPending the opposite way. Any other step returns before isWakeLocked is cleared.
            if (activity.currentStep == 7) {
                activity.progressBar2.setProgress(0);
                activity.showWebView();
                activity.hasUpdate = true;
                activity.exitPending = false;
            } else if (activity.currentStep == 8) {
                activity.progressBar2.setProgress(0);
                activity.showWebView();
                activity.exitPending = true;
                activity.hasUpdate = false;
            } else {
                return;
            }
            activity.isWakeLocked = false;
        } catch (Exception e) { }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The script is sent to webView2, whatever view finished loading, and only at step 6.
        if ((url != null) && (activity.currentStep == 6)) {
            activity.webView2.loadUrl("javascript:window.INTERFACE.processContent(document.getElementsByTagName('body')[0].innerText);");
        }
    }

    @TargetApi(24)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // If reading the request URL fails, null reaches handleUrl, which returns true and so
        // blocks the load.
        String url01 = null;
        try {
            url01 = request.getUrl().toString();
        } catch (Exception e) { }
        return handleUrl(url01);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(url);
    }

    /**
     * Returns false only for http or https URLs, so the WebView loads those itself. Every other
     * case, including null and any caught exception, returns true and the WebView does not load
     * the URL.
     */
    public final boolean handleUrl(String url) {
        if (url == null) return true;
        Uri uri;
        Intent intent = null;
        try {
            if (url.startsWith("sms:") || url.startsWith("tel:")) {

                if (url.startsWith("tel:")) {
                    Intent iCall = new Intent(Intent.ACTION_DIAL);
                    iCall.setData(Uri.parse(url));
                    activity.startActivity(iCall);
                } else {
                    String smsNumber = "";
                    try {
                        // posA is 4 here because the URL starts with "sms:". For
                        // "sms:12345?body=hi", posB is 9 and smsNumber is "12345".
                        int posA = url.indexOf("sms:") + 4;
                        int posB = url.indexOf("?");
                        // The number is the text between "sms:" and "?", or the rest of the
                        // address without a "?".
                        if (posB < 0) {
                            posB = url.length();
                        }
                        if ((posA >= 4) && (posA <= posB)) {
                            smsNumber = url.substring(posA, posB);
                        }
                    } catch (Exception e) { }
                    // An empty number, as in "sms:?body=hi" where posA and posB are both 4,
                    // launches nothing.
                    if ((smsNumber != null) && (!smsNumber.isEmpty())) {
                        Intent intentA = new Intent(Intent.ACTION_VIEW);
                        intentA.setData(Uri.parse ("sms:" + smsNumber));
                        intentA.putExtra("sms_body", "");
                        activity.startActivity(intentA);
                    }
                }

            } else if (URLUtil.isNetworkUrl(url)) {
                return false;
            } else {
                if (url.startsWith("intent")) {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    String fallbackUrl = null;
                    if (intent != null) {
                        // Adding BROWSABLE and clearing the component and selector stops the link
                        // from naming a specific component, so the system resolves it by action,
                        // data and category.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    }
                    // An http or https fallback URL is loaded in the WebView unless it points to
                    // the Play store.
                    if ((fallbackUrl != null) && URLUtil.isNetworkUrl(fallbackUrl) && !(fallbackUrl.contains("play.google."))) {
                        activity.webView2.stopLoading();
                        activity.webView2.loadUrl(fallbackUrl);
                    } else {
                        try {
                            activity.startActivity(intent);
                        } catch (Exception ex) {
                            // No app handles the intent: offer its package in the store
                            String packageName = "";
                            int posA = url.indexOf("package=");
                            if (posA > -1) posA = posA + 8;
                            int posB = url.length();
                            if ((posA >= 8) && (posA <= posB)) {
                                String packageNameA = url.substring(posA, posB);
                                int posC = packageNameA.indexOf(";");
                                if (posC > -1) {
                                    packageName = packageNameA.substring(0, posC);
                                } else {
                                    packageName = packageNameA;
                                }
                                MainActivity.openPlayStore(activity, packageName);
                            }
                        }
                    }
                } else {
                    // Any other scheme, such as mailto:, is handed to whichever app views that
                    // URI.
                    uri = Uri.parse(url);
                    if (uri != null) {
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }
                }
            }
        } catch (Exception e) { }
        return true;
    }
}
