/*
 * Watches page loads in the activity's WebView. Once a load reaches 100 percent on the expected
 * URL, it starts the scripted fill, click and read sequence. It normalizes activity.pendingUrl3
 * with MainActivity.cleanUrl and compares it with the view's current or original URL. It then
 * builds one field-filling javascript: URL per mode from activity.tikTokUrl and posts a
 * DelayedUrlLoader 200 ms later on the main looper.
 */
package app.listeners;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class ProgressPageListener extends WebChromeClient {
    public final MainActivity activity;

    public ProgressPageListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Only the completed state is acted on; intermediate progress values are ignored.
        if (newProgress == 100) {
            String gotUrl1 = view.getUrl();
            // Any URL not starting with http is skipped; https also passes this prefix test.
            if (gotUrl1 != null && gotUrl1.startsWith("http")) {
                // pendingUrl3 is overwritten with its cleaned form, so later checks and loads see
                // the cleaned value.
                activity.pendingUrl3 = MainActivity.cleanUrl(activity.pendingUrl3);
                String originalUrl = view.getOriginalUrl();
                // && binds tighter than ||, so this reads: the current URL matches, or the
                // original URL is non-null and matches.
                if (activity.pendingUrl3.equals(gotUrl1) || originalUrl != null && activity.pendingUrl3.equals(originalUrl)) {
                    // Values that are null, empty or start with Ytube schedule nothing.
                    if (activity.tikTokUrl != null && !activity.tikTokUrl.isEmpty() && !activity.tikTokUrl.startsWith("Ytube")) {
                        // tikTokUrl is spliced in as raw script text, not wrapped in quotes, so it
                        // must already be a valid JavaScript expression such as a quoted string
                        // literal.
                        String urlDefault = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('main_page_text').value="), activity.tikTokUrl, ";})()");
                        String urlMode1 = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('url').value="), activity.tikTokUrl, ";})()");
                        String urlMode3 = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('input-url').value="), activity.tikTokUrl, ";})()");
                        String urlMode4 = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('link_url').value="), activity.tikTokUrl, ";})()");
                        String urlMode6 = StringHelper.appendAndBuild(StringHelper.newBuilder("javascript:(function() { document.getElementById('sf_url').value="), activity.tikTokUrl, ";})()");
                        Handler handler = new Handler(activity.getMainLooper());
                        // This 200 ms comes before DelayedUrlLoader's own initialDelay and
                        // scriptDelay waits.
                        handler.postDelayed(new DelayedUrlLoader(this, urlDefault, urlMode1, urlMode3, urlMode4, urlMode6), 200L);
                    }
                }
            }
        }
    }
}
