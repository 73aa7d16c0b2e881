/*
 * Downloads a page with the mobile user agent and scans its text for a direct media URL. A cleaned
 * result starting with "http" is stored in activity.pendingUrl2, and the handler then shows or
 * hides the download button to match. URLs containing the "@" profile marker are searched for a
 * video src attribute. Any other URL is searched for a mediaUrl field after its last path segment.
 * The page is appended to the caller's builder, so any text already in it is searched as well.
 * Network and parse failures are swallowed and leave pendingUrl2 unchanged.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ResolveMediaUrlTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final StringBuilder builder;
    public final Handler handler;

    public ResolveMediaUrlTask(MainActivity activity, String url, StringBuilder builder, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.builder = builder;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // targetId is the text after the last slash, so ".../video/123" gives "123". A URL
            // without a slash leaves it empty and skips the id search.
            int slashIndex = url.lastIndexOf("/");
            String targetId = "";
            if (slashIndex > -1) {
                targetId = url.substring(slashIndex + 1);
            }
            String searchMarker = "";
            if (url.contains("snapchat.com/@")) {
                searchMarker = "video src=\"https";
            }
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", activity.mobileUserAgent);
                connection.connect();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Lines are appended with no separator, so the whole page becomes one string with
                // its line breaks removed.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) break;
                    builder.append(line);
                }
                reader.close();
            } catch (Exception ignored) {
            }
            if (!searchMarker.isEmpty()) {
                if (builder.length() > 0) {
                    String content = builder.toString();
                    int start = content.indexOf(searchMarker);
                    // skip past `video src="` so the value starts at "https"
                    String suffix = content.substring(start + 11);
                    // The value ends at the next double quote; if there is none, nothing is
                    // stored.
                    int end = suffix.indexOf("\"");
                    if (end >= 0) {
                        String mediaUrl = suffix.substring(0, end);
                        String cleaned = MainActivity.cleanUrl(activity, mediaUrl);
                        // Only a cleaned value that starts with "http" replaces pendingUrl2.
                        if (cleaned != null && cleaned.startsWith("http")) {
                            activity.pendingUrl2 = cleaned;
                        }
                    }
                }
            } else if (!targetId.isEmpty()) {
                // keyId is a quote, colon and quote followed by the id, so for id 123 it matches
                // text such as "id":"123. The search then takes the first mediaUrl field from that
                // point on, up to its closing quote.
                String keyId = "\":\"" + targetId;
                if (builder.length() > 0) {
                    String content = builder.toString();
                    int idIndex = content.indexOf(keyId);
                    if (idIndex > -1) {
                        String fragment = content.substring(idIndex);
                        String tokenMarker = "\"mediaUrl\":\"";
                        int tokenIndex = fragment.indexOf(tokenMarker);
                        if (tokenIndex >= 0) {
                            String afterToken = fragment.substring(tokenIndex + tokenMarker.length());
                            int quoteIndex = afterToken.indexOf("\"");
                            if (quoteIndex >= 0) {
                                String urlCandidate = afterToken.substring(0, quoteIndex);
                                String cleaned2 = MainActivity.cleanUrl(activity, urlCandidate);
                                if (cleaned2 != null && cleaned2.startsWith("http")) {
                                    activity.pendingUrl2 = cleaned2;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored2) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fetch flag is cleared on the handler's thread once the scan is finished.
                activity.isFetching2 = false;
                // This task never clears pendingUrl2, so a URL found by an earlier run still
                // counts as found here.
                if (!activity.pendingUrl2.isEmpty()) {
                    ImageButton button = activity.closeButton;
                    // With no button yet, a static helper on MainActivity is called. Otherwise the
                    // button is made visible only when downloadVisible says it is hidden, which
                    // keeps the flag and the visibility in step.
                    if (button == null) {
                        MainActivity.showTiktokButton(activity);
                    } else if (!activity.downloadVisible) {
                        try {
                            activity.downloadVisible = true;
                            button.setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {
                        }
                    }
                } else if (activity.downloadVisible) {
                    try {
                        activity.downloadVisible = false;
                        activity.closeButton.setVisibility(View.GONE);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }
}
