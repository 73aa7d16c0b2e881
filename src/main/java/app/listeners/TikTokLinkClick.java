/*
 * Handles a click that starts a download from the URL in the activity's address field. After
 * permission, busy-flag, setting and network checks, it recognises tiktok.com video links,
 * rebuilds a quoted link from the part after "/video/" with any query removed, and derives baseUrl
 * from that link. If that link or pendingUrl2 is set, it sets up the hidden WebView on first use,
 * or opens the downloader site otherwise.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class TikTokLinkClick implements View.OnClickListener {
    private final MainActivity activity;

    public TikTokLinkClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.hasStoragePermission()) return;
        // Either flag being set makes the click do nothing; both are reset to false further down.
        if (activity.linkCheckRunning || activity.cacheCleared) return;
        // A maxRecent of 1 is replaced by the stored tikMode setting, which defaults to 1 when it
        // is absent.
        if (activity.maxRecent == 1) {
            SharedPreferences settings = activity.getSharedPreferences("Settings", 0);
            activity.maxRecent = settings.getInt("tikMode", 1);
        }
        if (activity.progressBar2 != null)
            activity.progressBar2.setProgress(0);
        if (!activity.isNetworkAvailable()) {
            MainActivity.showToast(activity, "ERR_INTERNET_DISCONNECTED");
            return;
        }
        String url = activity.urlField.getText().toString();
        activity.currentTab = 0;
        activity.watermarkFreeUrl = "";
        activity.tikTokUrl = "";
        activity.linkCheckRunning = false;
        activity.cacheCleared = false;
        // Accepts both the "tiktok.com/@user/video/ID" form and the
        // "tiktok.com/.../share/video/ID" form.
        boolean isTikTokUrl = ((url.contains("tiktok.com/@") && url.contains("/video/")) || (url.contains("tiktok.com/") && url.contains("/share/video/")));
        if (isTikTokUrl) {
            int j;
            String key = "";
            try {
                // The key starts 7 characters after the first "/video/", which is just past that
                // segment.
                j = url.indexOf("/video/") + 7;
                if (j <= url.length()) {
                    key = url.substring(j);
                }
            } catch (Exception ignored) {
            }
            try {
                if (!key.isEmpty()) {
                    // Query text is cut at "/?" first, otherwise at "?"; for example,
                    // "123/?lang=en" and "123?x=1" both become "123".
                    if (key.contains("/?"))
                        j = key.indexOf("/?");
                    else if (key.contains("?"))
                        j = key.indexOf("?");
                    else
                        j = -1;
                    if (j > -1)
                        key = key.substring(0, j);
                }
            } catch (Exception ignored) {
            }
            if (!key.isEmpty()) {
                int idx = url.indexOf("/video/") + 7;
                if (idx < 7 || idx > url.length())
                    activity.tikTokUrl = "'" + "https://www.tiktok.com/video/" + key + "'";
                else
                    activity.tikTokUrl = "'" + url.substring(0, idx) + key + "'";
                if (!activity.tikTokUrl.isEmpty())
                    activity.baseUrl = activity.buildVideoFileName(activity.tikTokUrl);
            } else
                activity.tikTokUrl = "";
        } else {
            // For other URLs, the download controls are hidden only when pendingUrl2 is empty.
            if (activity.pendingUrl2.isEmpty()) {
                activity.downloadVisible = false;
                activity.closeButton.setVisibility(View.GONE);
            }
            activity.tikTokUrl = "";
        }
        // Work proceeds only for a recognised link or a pending URL. setupWebView is called with
        // mode 1 when no hidden WebView exists yet.
        if (!activity.tikTokUrl.isEmpty() || !activity.pendingUrl2.isEmpty()) {
            if (activity.hiddenWebView == null)
                activity.setupWebView(view, 1);
            else
                activity.openDownloaderSite(view, false);
        }
    }
}
