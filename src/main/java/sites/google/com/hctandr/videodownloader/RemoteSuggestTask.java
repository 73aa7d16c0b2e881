/*
 * Builds the suggestion list for typed text on a worker thread started by UrlSuggestWatcher. Text
 * longer than one character first fetches one line of JSON from Google's suggest endpoint or the
 * Wikipedia opensearch API, chosen by suggestSource. Local entries are then matched from all
 * entries, history, bookmarks and pinned lists, in that order. Remote suggestions fill the rest of
 * the list. A SuggestUiUpdater posted to the main-looper handler moves the items into the view,
 * and pages.suggesting stays true until it runs.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

import app.listeners.LabelHolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class RemoteSuggestTask implements Runnable {
    public final Handler handler;
    public final ArrayList items;
    public final UrlSuggestWatcher owner;
    public final String text;

    public RemoteSuggestTask(UrlSuggestWatcher urlSuggestWatcher, String str, ArrayList arrayList, Handler handler) {
        this.owner = urlSuggestWatcher;
        this.text = str;
        this.items = arrayList;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public void run() {
        String str = this.text;
        // For empty text every lookup is skipped, so hasSuggestions stays false and
        // suggestionCount keeps its old value.
        this.owner.listeners.pages.hasSuggestions = false;
        // Holds the response line. It stays empty when the fetch fails, so the JSON parse later
        // throws and the outer catch drops the remote part while keeping the local matches.
        String string = "";
        if (str.length() > 0) {
            try {
                // A one-character text skips both the network call and the JSON step, so only
                // local matches are returned.
                if (str.length() > 1) {
                    try {
                        // suggestSource 1 selects Google's endpoint; any other value selects
                        // Wikipedia opensearch limited to 8 results. The text is URL-encoded as
                        // UTF-8, and the request carries pages.userAgent.
                        URLConnection uRLConnectionOpenConnection = new URL(this.owner.listeners.pages.suggestSource == 1 ? "https://suggestqueries.google.com/complete/search?client=chrome&q=" + URLEncoder.encode(str, "UTF-8") : "https://en.wikipedia.org/w/api.php?action=opensearch&search=" + URLEncoder.encode(str, "UTF-8") + "&limit=8&namespace=0&format=json").openConnection();
                        uRLConnectionOpenConnection.setRequestProperty("User-Agent", this.owner.listeners.pages.userAgent);
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(uRLConnectionOpenConnection.getInputStream()));
                        // Only the first line is kept; a null first line leaves string empty.
                        String line = bufferedReader.readLine();
                        if (line != null) {
                            string = line;
                        }
                        bufferedReader.close();
                    } catch (Exception unused) {
                    }
                }
                // sb collects each accepted text followed by a newline and is checked before every
                // add, so a text taken from an earlier list is skipped later. Matching lowercases
                // the entry text but not the typed text.
                StringBuilder sb = new StringBuilder();
                Iterator<LabelHolder> it = this.owner.listeners.pages.allEntries.iterator();
                while (true) {
                    if (it.hasNext()) {
                        LabelHolder next = it.next();
                        String str2 = next.text;
                        if (str2.toLowerCase().contains(str) && !sb.toString().contains(str2 + "\n")) {
                            this.items.add(next);
                            sb.append(str2);
                            sb.append("\n");
                        }
                        // The size check runs for every entry visited, so local matching stops
                        // once 4 items are held. Each later list is tried only while 3 or fewer
                        // are held, its gate flag is set and it is non-empty.
                        if (this.items.size() > 3) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (this.owner.listeners.pages.historyEnabled && this.items.size() <= 3 && this.owner.listeners.pages.historyEntries.size() > 0) {
                    Iterator<LabelHolder> it2 = this.owner.listeners.pages.historyEntries.iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        LabelHolder next2 = it2.next();
                        String str3 = next2.text;
                        if (str3.toLowerCase().contains(str) && !sb.toString().contains(str3 + "\n")) {
                            this.items.add(next2);
                            sb.append(str3);
                            sb.append("\n");
                        }
                        if (this.items.size() > 3) {
                            break;
                        }
                    }
                }
                if (this.owner.listeners.pages.bookmarksReady && this.items.size() <= 3 && this.owner.listeners.pages.bookmarkEntries.size() > 0) {
                    Iterator<LabelHolder> it3 = this.owner.listeners.pages.bookmarkEntries.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            break;
                        }
                        LabelHolder next3 = it3.next();
                        String str4 = next3.text;
                        if (str4.toLowerCase().contains(str) && !sb.toString().contains(str4 + "\n")) {
                            this.items.add(next3);
                            sb.append(str4);
                            sb.append("\n");
                        }
                        if (this.items.size() > 3) {
                            break;
                        }
                    }
                }
                if (this.owner.listeners.pages.pinnedReady && this.items.size() <= 3 && this.owner.listeners.pages.pinnedEntries.size() > 0) {
                    Iterator<LabelHolder> it4 = this.owner.listeners.pages.pinnedEntries.iterator();
                    while (true) {
                        if (!it4.hasNext()) {
                            break;
                        }
                        LabelHolder next4 = it4.next();
                        String str5 = next4.text;
                        if (str5.toLowerCase().contains(str) && !sb.toString().contains(str5 + "\n")) {
                            this.items.add(next4);
                            sb.append(str5);
                            sb.append("\n");
                        }
                        if (this.items.size() > 3) {
                            break;
                        }
                    }
                }
                // The count covers local matches only, because it is taken before remote
                // suggestions are appended.
                this.owner.listeners.pages.suggestionCount = this.items.size();
                this.owner.listeners.pages.hasSuggestions = this.owner.listeners.pages.suggestionCount > 0;
                if (str.length() > 1) {
                    // The second element of the response holds the suggestion strings
                    JSONArray jSONArray = new JSONArray(string).getJSONArray(1);
                    int length = jSONArray.length();
                    for (int i = 0; i < length; i++) {
                        // Remote suggestions fill the list up to 12 items; for example, with 4
                        // local matches at most 8 remote ones are added.
                        if (this.items.size() > 11) {
                            break;
                        }
                        // A failure on one element skips only that element.
                        try {
                            string = jSONArray.getString(i);
                            // A suggestion containing both a dot and a space is cut at the first
                            // space, so "example.com news" becomes "example.com".
                            if (string.contains(".") && string.contains(" ")) {
                                string = string.substring(0, string.indexOf(" "));
                            }
                            if (!sb.toString().contains(string + "\n")) {
                                this.items.add(new LabelHolder(string));
                                sb.append(string);
                                sb.append("\n");
                            }
                        } catch (Exception unused2) {
                        }
                    }
                }
            } catch (Exception unused3) {
            }
        }
        // This runs even for empty text or a failed lookup: a flag found false is set before
        // refreshList or notifyDataChanged is called.
        if (!this.owner.listeners.pages.bookmarksReady || !this.owner.listeners.pages.pinnedReady) {
            if (!this.owner.listeners.pages.bookmarksReady) {
                this.owner.listeners.pages.bookmarksReady = true;
                this.owner.listeners.pages.refreshList();
            }
            if (!this.owner.listeners.pages.pinnedReady) {
                this.owner.listeners.pages.pinnedReady = true;
                this.owner.listeners.pages.notifyDataChanged();
            }
        }
        // Posted with a 100 ms delay; the updater reads this task's text, items and owner.
        this.handler.postDelayed(new SuggestUiUpdater(this), 100L);
    }
}
