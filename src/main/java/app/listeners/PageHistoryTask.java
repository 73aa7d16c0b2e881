/*
 * Runs on a worker thread to rebuild the activity's history state for the current page. It
 * collects WebView history URLs from up to 25 entries back through the current one, and up to 24
 * entries ahead, into two newline-separated buffers. It saves the page URL and title under indexed
 * keys. For URLs containing "tiktok." it downloads the page and extracts .mp3 and .m4a playUrl
 * links with their titles. It then records the visit in the dated IFB history string and in the
 * URL and title lists. Finally it posts a Runnable that clears the busy flags and refreshes the
 * navigation controls.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class PageHistoryTask implements Runnable {
    public final MainActivity.ChromeClient holder;

    public final int size;
    public final int index;
    public final WebBackForwardList history;
    public final Handler handler;

    public PageHistoryTask(MainActivity.ChromeClient holder, int index, WebBackForwardList history, int size, Handler handler) {
        super();
        this.holder = holder;
        this.index = index;
        this.history = history;
        this.size = size;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        MainActivity activity = holder.activity;
        // Collect at most 25 entries behind the current one
        activity.historyStart = index - 25;
        // Example: index 10 gives a start of 0 and reads entries 0 to 10, while index 40 reads 15
        // to 40. backwardHistory is cleared only when the window does not reach back to entry 0.
        if (index < 25) {
            activity.historyStart = 0;
        } else {
            activity.backwardHistory = "";
        }
        activity.backwardBuffer = new StringBuilder();
        for (int i = activity.historyStart; i <= index; (i)++) {
            try {
                final int currentIndex = i;
                WebHistoryItem historyItem = history.getItemAtIndex(currentIndex);
                String newUrl = historyItem.getUrl() + "\n";
                // about:blank and URLs already in the buffer are skipped. Because entries are
                // inserted at the front, the current page ends up on the first line with older
                // pages below it.
                if (!newUrl.contains("about:blank") && (activity.backwardBuffer.indexOf(newUrl) == -1)) {
                    activity.backwardBuffer.insert(0, newUrl);
                }
            } catch (Exception e) {
            }
        }
        activity.contentBuffer = new StringBuilder();
        // Forward entries exist only when the current index is not the last one.
        if ((index + 1) < size) {
            // And at most 25 entries ahead of it
            activity.historyStart = index + 25;
            if (activity.historyStart > size) {
                activity.historyStart = size;
            }
            // Walking backwards while inserting at the front leaves the nearest forward page
            // first. Example: with index 3 and size 10, the start is capped at 10, so entries 9
            // down to 4 are read.
            for (int i = activity.historyStart - 1; i >= (index + (1));
                 (i)--
                    ) {
                try {
                    final int currentIndex = i;
                    WebHistoryItem historyItem = history.getItemAtIndex(currentIndex);
                    String newUrl = historyItem.getUrl() + "\n";
                    if (!newUrl.contains("about:blank") && (activity.contentBuffer.indexOf(newUrl) == -1)) {
                        activity.contentBuffer.insert(0, newUrl);
                    }
                } catch (Exception e) {
                }
            }
        }

        // The URL and title keys are indexed by currentPage minus one, the same value
        // BackClickListener stores as currentPageState. A null title falls back to the URL.
        int currentPos = activity.currentPage - 1;
        if (activity.pageTitle == null) {
            activity.pageTitle = activity.currentPageUrl;
        }
        activity.prefsEditor.putString(
                StringHelper.indexedKey("PageUrl", currentPos), activity.currentPageUrl
        );
        activity.prefsEditor.putString(
                StringHelper.indexedKey("PageTitle", currentPos), activity.pageTitle);
        // commit() writes synchronously on this worker thread, before the network fetch below
        // starts.
        activity.prefsEditor.commit();
        if (activity.currentPageUrl.contains("tiktok.")) {
            // isFetching2 stops a second fetch from starting until the posted Runnable below
            // clears it.
            if (!activity.isFetching2) {
                activity.isFetching2 = true;
                final String pageUrl = activity.currentPageUrl;
                try {
                    StringBuilder data = new StringBuilder();
                    boolean isTiktok = pageUrl.contains("tiktok");
                    if (isTiktok) {
                        URL url = new URL(pageUrl);
                        // The page is requested with the activity's mobile user agent. Only lines
                        // mentioning .mp3 or .m4a are kept, joined with no separator.
                        URLConnection conn = url.openConnection();
                        conn.setRequestProperty("User-Agent",
                                activity.mobileUserAgent);
                        conn.connect();
                        InputStream inputStream = conn.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            boolean hasAudioExtension = line.contains(".mp3")
                                    || line.contains(".m4a");
                            if (hasAudioExtension) {
                                data.append(line);
                            }
                        }
                        reader.close();
                        if (data.length() > 0) {
                            line = data.toString();
                            int start;
                            int end;
                            // Pull each audio playUrl and the title that precedes it
                            while (line.contains("\",\"playUrl\":\"https")
                                    && line.contains("\",\"")) {
                                // Each pass cuts line just after the next playUrl marker, takes
                                // the URL up to the following "," separator, and keeps the text
                                // before the marker as earlier. Example: in
                                // "title":"Song","playUrl":"<url>.mp3","x", the URL up to its
                                // closing quote is extracted and Song becomes its title.
                                start = line.indexOf("\",\"playUrl\":\"https") + ("\",\"playUrl\":\"").length();
                                if (start > line.length()) {
                                    break;
                                }
                                String earlier = line.substring(0, start - ("\",\"playUrl\":\"").length());
                                line = line.substring(start);
                                // If no "," separator follows, substring throws and the outer
                                // catch ends extraction for this page.
                                end = line.indexOf("\",\"");
                                if (!line.startsWith("http")) {
                                    break;
                                }
                                String newLine = line.substring(0, end);
                                line = line.substring(end);
                                String url2 = newLine + "\n";
                                // Only URLs ending in .mp3 or .m4a that are not already listed are
                                // added to backwardBuffer2. The title entry below is still
                                // appended when the URL was skipped here.
                                boolean isValidUrl = newLine.endsWith(".mp3")
                                        || newLine.endsWith(".m4a");
                                if (isValidUrl && (activity.backwardBuffer2.indexOf(url2) == -1)) {
                                    activity.backwardBuffer2.append(url2);
                                }
                                if (earlier.contains("\"title\":\"")) {
                                    end = earlier.lastIndexOf("\"title\":\"") + ("\"title\":\"").length();
                                    if (end > earlier.length()) {
                                        continue;
                                    }
                                    String title = earlier.substring(end);
                                    if (title.length() > 0) {
                                        // In backStackBuilder, each title is wrapped between
                                        // AIFbr* and ETitleE and followed by its URL line.
                                        title = "AIFbr*" + title + "ETitleE";
                                        activity.backStackBuilder.append(title)
                                                .append(url2);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        try {
            String newUrl = activity.currentPageUrl;
            Calendar cal = Calendar.getInstance();
            long newDate = cal.getTimeInMillis();
            // The IFB string holds one line per page in the form IFBUrl, url, IFB_Title, title,
            // IFB_DATE, millis. A new page goes at the front, while a known page is rewritten
            // through rewriteIfbEntry with the new time.
            String search = "IFBUrl" + activity.currentPageUrl + "IFB_Title";
            boolean isUnique = !activity.currentUrl.contains(search);
            if (isUnique) {
                activity.currentUrl = search + activity.pageTitle + "IFB_DATE" + newDate + "\n" + activity.currentUrl;
            } else {
                activity.currentUrl = MainActivity.rewriteIfbEntry(activity,
                        activity.currentUrl,
                        activity.currentPageUrl,
                        activity.pageTitle,
                        newDate, false);
            }

            // Keep roughly the last 100 visited pages
            if (activity.pageDates.size() > 100) {
                // pageDates receives titles and stays index-aligned with historyUrls, because the
                // oldest entry is dropped from both lists before appending.
                activity.pageDates.remove(0);
                activity.historyUrls.remove(0);
                activity.historyUrls.add(activity.currentPageUrl);
                activity.pageDates.add(activity.pageTitle);
            } else {

                activity.historyUrls.add(activity.currentPageUrl);
                activity.pageDates.add(activity.pageTitle);
            }
        } catch (Exception e) {
        }
        // Clearing isFetching2 here lets the next fetch start. The close button is hidden only
        // when pendingUrl2 is empty.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.clearing = false;
                activity.isFetching2 = false;
                activity.updateNavButtons();
                if (activity.pendingUrl2.isEmpty()) {
                    if (activity.closeButton != null) {
                        try {
                            activity.downloadVisible = false;
                            activity.closeButton.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }
}
