/*
 * Refreshes one tab's navigation state after a page load, writing into the shared Pages object
 * reached through owner.item.pages, and does network reads, so it is meant for a worker thread.
 * From the WebView back-forward list it rebuilds the tab's back and forward URL lists, then saves
 * the current URL and title to preferences. For TikTok pages and Snapchat Spotlight pages it
 * downloads the page source to collect audio links or a direct video link, and it records the
 * visit in the history string and lists. View changes go through the handler: button states, and
 * the media icon or a checkMediaUrl call.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.webkit.WebBackForwardList;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.PageRefreshTask;
import sites.google.com.hctandr.videodownloader.R;

public class PageStateUpdater implements Runnable {
    private final PageRefreshTask owner;
    private final int index;
    private final int tabIndex;
    private final WebBackForwardList history;
    private final int pageTotal;
    private final String pageTitle;
    private final String pageUrl;
    private final Handler handler;

    public PageStateUpdater(PageRefreshTask owner, int index, int tabIndex, WebBackForwardList history, int pageTotal, String pageTitle, String pageUrl, Handler handler) {
        this.owner = owner;
        this.index = index;
        this.tabIndex = tabIndex;
        this.history = history;
        this.pageTotal = pageTotal;
        this.pageTitle = pageTitle;
        this.pageUrl = pageUrl;
        this.handler = handler;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        String mSrc = "";
        String key;
        // historyBound starts as the first index of the backward window, 25 before the current
        // one; index 30 gives 5, and anything under 25 is clamped to 0 below.
        owner.item.pages.historyBound = index - 25;
        int m;
        String page_Url = "";
        StringBuilder backList = new StringBuilder();
        try {
            if (index < 25) {
                owner.item.pages.historyBound = 0;
            } else {
                // For index 25 or more the tab's stored backward history is overwritten with
                // page_Url, which is still empty at this point.
                owner.item.pages.backwardHistories.set(tabIndex, page_Url);
            }
        } catch (Exception e) {
        }
        // collect up to 25 earlier history entries, newest first
        try {
            m = owner.item.pages.historyBound;
            // The walk includes the current entry itself, so index 3 with bound 0 yields entries
            // 3, 2, 1, 0 in that order, current URL first; about:blank and repeats are dropped.
            while (m <= index) {
                // An exception while reading an entry ends the walk but keeps what was already
                // collected.
                String str = history.getItemAtIndex(m).getUrl() + "\n";
                if (!str.contains("about:blank") && backList.indexOf(str) == -1) {
                    backList.insert(0, str);
                }
                m++;
            }
        } catch (Exception e) {
        }
        owner.item.pages.backBuffers.set(tabIndex, backList);
        // Forward entries exist only when the current index is not the last; otherwise pageBuffers
        // keeps whatever it held for this tab.
        if (index + 1 < pageTotal) {
            StringBuilder forwardList = new StringBuilder();
            // The forward window ends 25 past the current entry, capped at pageTotal; with index 2
            // and pageTotal 5 the bound is 5, so entries 4 then 3 are read and forwardList becomes
            // the URLs of 3 then 4.
            owner.item.pages.historyBound = index + 25;
            m = pageTotal;
            if (owner.item.pages.historyBound > m) {
                owner.item.pages.historyBound = m;
            }
            try {
                // Walks backward while prepending, so forwardList ends up in ascending order, nearest
                // entry first.
                for (int count = owner.item.pages.historyBound - 1; count >= index + 1; count--) {
                    String str2 = history.getItemAtIndex(count).getUrl() + "\n";
                    if (!str2.contains("about:blank") && forwardList.indexOf(str2) == -1) {
                        forwardList.insert(0, str2);
                    }
                }
            } catch (Exception e) {
            }
            try {
                owner.item.pages.pageBuffers.set(tabIndex, forwardList);
            } catch (Exception e) {
            }
        }
        String str3;
        // The stored title falls back to the URL when the page has none.
        if (pageTitle != null && !pageTitle.isEmpty()) {
            str3 = pageTitle;
        } else {
            str3 = pageUrl;
        }
        owner.item.pages.currentUrl = page_Url = pageUrl;
        try {
            owner.item.pages.pageUrls.set(tabIndex, page_Url);
        } catch (Exception e) {
        }
        // Keys are per tab, such as PageUrl2 and PageTitle2 for tab 2; commit() writes
        // synchronously, which the ApplySharedPref suppression allows.
        owner.item.pages.prefsEditor.putString("PageUrl" + tabIndex, page_Url);
        owner.item.pages.prefsEditor.putString("PageTitle" + tabIndex, str3);
        owner.item.pages.prefsEditor.commit();
        if (page_Url.contains("tiktok.")) {
            // scan the page source for audio play links and their titles
            try {
                StringBuilder pageData = new StringBuilder();
                if (page_Url.contains("tiktok")) {
                    URLConnection connection = new URL(page_Url).openConnection();
                    connection.connect();
                    // Only lines mentioning .mp3 or .m4a are kept, joined without line breaks, so
                    // the scan below works on one string.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        if (!line.contains(".mp3") && !line.contains(".m4a")) {
                            continue;
                        }
                        pageData.append(line);
                    }
                    reader.close();
                    if (pageData.length() > 0) {
                        String data = pageData.toString();
                        // Each pass finds the next playUrl marker, whose 13 leading characters end
                        // just before https, so start points at the URL itself; the URL runs up to
                        // the next "," delimiter.
                        while (data.contains("\",\"playUrl\":\"https") && data.contains("\",\"")) {
                            int start = data.indexOf("\",\"playUrl\":\"https") + 13;
                            if (start > data.length()) {
                                break;
                            }
                            // before holds everything ahead of the marker and is searched below
                            // for this URL's title.
                            String before = data.substring(0, start - 13);
                            String rest = data.substring(start);
                            int end = rest.indexOf("\",\"");
                            if (!rest.startsWith("http")) {
                                break;
                            }
                            // If rest has no "," delimiter, end is -1 and substring throws, which
                            // the outer catch turns into the end of the scan.
                            String playUrl = rest.substring(0, end);
                            // data restarts at the delimiter after this URL, so the next pass sees
                            // only later text and the loop ends once no marker remains.
                            data = rest.substring(end);
                            String entry = playUrl + "\n";
                            // Only URLs ending in .mp3 or .m4a that are not yet listed are added;
                            // the tab slot then refers to the same shared builder, not a copy.
                            if ((playUrl.endsWith(".mp3") || playUrl.endsWith(".m4a")) && owner.item.pages.audioUrls.indexOf(entry) == -1) {
                                owner.item.pages.audioUrls.append(entry);
                                try {
                                    owner.item.pages.tabAudioUrls.set(tabIndex, owner.item.pages.audioUrls);
                                } catch (Exception e) {
                                }
                            }
                            if (before.contains("\"title\":\"")) {
                                // The title runs from just after the last "title":" key (9
                                // characters) to the start of the playUrl marker, and is stored as
                                // AIFbr*, the title, ETitleE, then the URL line.
                                int titleStart = before.lastIndexOf("\"title\":\"") + 9;
                                if (titleStart <= before.length()) {
                                    String title = before.substring(titleStart);
                                    if (title.length() > 0) {
                                        owner.item.pages.audioTitles.append("AIFbr*" + title + "ETitleE").append(entry);
                                        try {
                                            owner.item.pages.tabAudioTitles.set(tabIndex, owner.item.pages.audioTitles);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        long dTime = Calendar.getInstance().getTimeInMillis();
        // A history record is the key, the URL again in the title slot, IFB_DATE and the visit
        // time in milliseconds, then a newline; new records go to the front of historyData.
        key = "IFBUrl" + page_Url + "IFB_Title";
        try {
            if (!owner.item.pages.historyData.contains(key)) {
                owner.item.pages.historyData = key + page_Url + "IFB_DATE" + dTime + "\n" + owner.item.pages.historyData;
            } else {
                // A URL already present is passed to updateHistoryEntry with the new time instead
                // of being added again.
                owner.item.pages.historyData = Pages.updateHistoryEntry(owner.item.pages, owner.item.pages.historyData, page_Url, page_Url, dTime, false);
            }
            m = owner.item.pages.historyTitles.size();
            // The lists lose their oldest entry only once they exceed 100, so they settle at 101
            // entries: size 101 drops one and adds one, size 100 just adds.
            if (m > 100) {
                owner.item.pages.historyTitles.remove(0);
                owner.item.pages.historyUrls.remove(0);
                owner.item.pages.historyUrls.add(page_Url);
                owner.item.pages.historyTitles.add(str3);
            } else {
                owner.item.pages.historyUrls.add(page_Url);
                owner.item.pages.historyTitles.add(str3);
            }
        } catch (Exception e) {
        }

        // Runs only for Spotlight URLs, and only when the tab has a slot in snapVideoUrls.
        if (page_Url.contains("snapchat.com/spotlig") && tabIndex < owner.item.pages.snapVideoUrls.size()) {
            // look up the direct video link in the page source
            try {
                // The slot is cleared first so that a link from an earlier page is not shown if
                // the lookup fails.
                owner.item.pages.snapVideoUrls.set(tabIndex, "");
            } catch (Exception e) {
            }
            StringBuilder pageSource = new StringBuilder();
            try {
                // videoId is the last path segment, e.g. abc for .../spotlight/abc; a URL ending
                // in / gives an empty id, and the id search is skipped.
                int lastIndexOf = page_Url.lastIndexOf("/");
                String videoId;
                if (lastIndexOf > -1) {
                    lastIndexOf++;
                    videoId = page_Url.substring(lastIndexOf);
                } else {
                    videoId = "";
                }
                // mSrc is set only when the URL also contains snapchat.com/@, and in that case the
                // video tag search is used instead of the id search.
                if (page_Url.contains("snapchat.com/@")) {
                    mSrc = "video src=\"https";
                }
                try {
                    URLConnection connection = new URL(page_Url).openConnection();
                    // The request sends the Pages user agent; a failed read leaves pageSource
                    // empty or partly filled, and parsing goes on with what it holds.
                    connection.setRequestProperty("User-Agent", owner.item.pages.userAgent);
                    connection.connect();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        pageSource.append(line);
                    }
                    reader.close();
                } catch (Exception e) {
                }
                String mediaUrl;
                if (!mSrc.isEmpty()) {
                    if (pageSource.length() > 0) {
                        String source = pageSource.toString();
                        // Adding 11 skips video src=" so rest begins at https; the link ends at
                        // the next quote and is kept only if decodeMediaUrl returns text starting
                        // with http.
                        String rest = source.substring(source.indexOf(mSrc) + 11);
                        int end = rest.indexOf("\"");
                        if (end >= 0) {
                            String encoded = rest.substring(0, end);
                            mediaUrl = Pages.decodeMediaUrl(owner.item.pages, encoded);
                            if (mediaUrl != null && mediaUrl.startsWith("http")) {
                                owner.item.pages.snapVideoUrls.set(tabIndex, mediaUrl);
                            }
                        }
                    }
                } else if (!videoId.isEmpty()) {
                    String idKey = "\":\"" + videoId;
                    if (pageSource.length() > 0) {
                        String source = pageSource.toString();
                        // The id is matched as a JSON string value, then the first "mediaUrl":"
                        // key after it (12 characters) gives the encoded link up to its closing
                        // quote.
                        int idIndex = source.indexOf(idKey);
                        if (idIndex > -1) {
                            String rest = source.substring(idIndex);
                            int mediaIndex = rest.indexOf("\"mediaUrl\":\"");
                            if (mediaIndex >= 0) {
                                mediaIndex += 12;
                                String media = rest.substring(mediaIndex);
                                int end = media.indexOf("\"");
                                if (end >= 0) {
                                    String encoded = media.substring(0, end);
                                    mediaUrl = Pages.decodeMediaUrl(owner.item.pages, encoded);
                                    if (mediaUrl != null && mediaUrl.startsWith("http")) {
                                        owner.item.pages.snapVideoUrls.set(tabIndex, mediaUrl);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                try {
                    // An exception in either button check skips the rest of this block and leaves
                    // the remaining button as it was.
                    if (owner.extraButton1 != null) {
                        // Back is disabled when neither the rebuilt list nor the stored one holds
                        // an entry behind the current page (the first line of each).
                        if (!owner.item.pages.backBuffers.get(tabIndex).toString().trim().contains("\n") && !owner.item.pages.backwardHistories.get(tabIndex).trim().contains("\n")) {
                            owner.extraButton1.setEnabled(false);
                            owner.extraButton1.setImageResource(R.drawable.backwarddisable);
                        } else {
                            owner.extraButton1.setEnabled(true);
                            owner.extraButton1.setImageResource(R.drawable.ic_movebackward);
                        }
                    }
                    if (owner.extraButton2 != null) {
                        // Unlike back, forward needs only a non-empty rebuilt list, since
                        // forwardList never contains the current page.
                        if (owner.item.pages.pageBuffers.get(tabIndex).length() <= 0 && !owner.item.pages.forwardHistories.get(tabIndex).contains("\n")) {
                            owner.extraButton2.setEnabled(false);
                            owner.extraButton2.setImageResource(R.drawable.forwarddisable);
                        } else {
                            owner.extraButton2.setEnabled(true);
                            owner.extraButton2.setImageResource(R.drawable.ic_moveforward);
                        }

                    }
                } catch (Exception e) {
                }
                try {
                    if (!pageUrl.isEmpty() && !pageUrl.equals("about:blank")) {
                        // A Snapchat page with a stored video link just shows the owner's icon;
                        // any other real page is passed to checkMediaUrl with the owner's WebView.
                        if (pageUrl.contains("snapchat.com") && tabIndex < owner.item.pages.snapVideoUrls.size() && !owner.item.pages.snapVideoUrls.get(tabIndex).isEmpty()) {
                            owner.extraIcon.setVisibility(View.VISIBLE);
                        } else {
                            owner.item.pages.checkMediaUrl(owner.webView, pageUrl);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
