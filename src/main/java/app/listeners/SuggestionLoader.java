/*
 * Builds the suggestion list for a typed query, then shows it, or a link from the clipboard, on
 * handler's thread. run fetches remote completions when the query has at least two characters,
 * fills results with matching labels from mediaItems, urlListItems, homeItems and recordItems in
 * that order until four are collected, and then appends remote suggestions up to twelve items. It
 * also loads the history and visited lists the first time it runs. The posted runnable puts
 * results into suggestionItems with a new adapter in searchMode; an empty query shows a network
 * URL from the clipboard instead.
 */
package app.listeners;

import android.view.View;
import android.content.ClipboardManager;
import android.os.Handler;
import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class SuggestionLoader implements Runnable {
    public final MainActivity activity;
    public final String query;
    /**
     * Caller-supplied list that run appends to; the posted runnable reads it after run has
     * finished.
     */
    public final ArrayList results;
    public final Handler handler;

    @Override
    public void run() {
        // Cleared first, so an empty query or a failure leaves no suggestions flagged.
        this.activity.hasSuggestions = false;
        if (this.query.length() > 0) {
            try {
                String response = "";
                // A one-character query uses only local matches, and no request is made.
                if (this.query.length() > 1) {
                    try {
                        String encodedQuery = URLEncoder.encode(this.query, "UTF-8");
                        // searchEngine 1 picks the first endpoint; any other value uses the
                        // opensearch endpoint limited to 8 results.
                        String url = this.activity.searchEngine == 1
                                ? "http://suggestqueries.google.com/complete/search?client=chrome&q=" + encodedQuery
                                : "https://en.wikipedia.org/w/api.php?action=opensearch&search=" + encodedQuery + "&limit=8&namespace=0&format=json";
                        URL obj = new URL(url);
                        URLConnection conn = obj.openConnection();
                        conn.setRequestProperty("User-Agent", this.activity.mobileUserAgent);
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        // Only the first line of the reply is kept; it is parsed as JSON further
                        // down.
                        String line = in.readLine();
                        if (line != null) {
                            response = line;
                        }
                        in.close();
                    } catch (Exception e) {
                    }
                }
                StringBuilder seen = new StringBuilder();
                for (LabelHolder item : this.activity.mediaItems) {
                    String text = item.text;
                    // seen holds each added text followed by a newline, so a text already added
                    // from any source is skipped.
                    if (text.toLowerCase().contains(this.query) && !seen.toString().contains(text + "\n")) {
                        this.results.add(item);
                        seen.append(text).append("\n");
                    }
                    // Checked after each add, so local matching stops once four results are
                    // collected in total.
                    if (this.results.size() > 3) {
                        break;
                    }
                }
                // localCount records the matches from mediaItems alone, before other sources add
                // theirs.
                this.activity.localCount = this.results.size();
                // Each later source is searched only while three or fewer results are collected
                // and only once its list is loaded.
                if (this.activity.hasUrlListItems && this.results.size() <= 3 && this.activity.urlListItems.size() > 0) {
                    for (LabelHolder item : this.activity.urlListItems) {
                        String text = item.text;
                        if (text.toLowerCase().contains(this.query) && !seen.toString().contains(text + "\n")) {
                            this.results.add(item);
                            seen.append(text).append("\n");
                        }
                        if (this.results.size() > 3) {
                            break;
                        }
                    }
                }
                if (this.activity.historyLoaded && this.results.size() <= 3 && this.activity.homeItems.size() > 0) {
                    for (LabelHolder item : this.activity.homeItems) {
                        String text = item.text;
                        if (text.toLowerCase().contains(this.query) && !seen.toString().contains(text + "\n")) {
                            this.results.add(item);
                            seen.append(text).append("\n");
                        }
                        if (this.results.size() > 3) {
                            break;
                        }
                    }
                }
                if (this.activity.visitedLoaded && this.results.size() <= 3 && this.activity.recordItems.size() > 0) {
                    for (LabelHolder item : this.activity.recordItems) {
                        String text = item.text;
                        if (text.toLowerCase().contains(this.query) && !seen.toString().contains(text + "\n")) {
                            this.results.add(item);
                            seen.append(text).append("\n");
                        }
                        if (this.results.size() > 3) {
                            break;
                        }
                    }
                }
                // totalCount counts local matches only; hasSuggestions is true when there is at
                // least one.
                this.activity.totalCount = this.results.size();
                this.activity.hasSuggestions = this.activity.totalCount > 0;
                if (this.query.length() > 1) {
                    // An empty or unparsable reply throws here and ends run's try, keeping the
                    // local matches already in results.
                    JSONArray array = new JSONArray(response).getJSONArray(1);
                    for (int i = 0; i < array.length(); i++) {
                        // Stops adding once twelve results are collected.
                        if (this.results.size() > 11) break;
                        try {
                            String suggestion = array.getString(i);
                            // A suggestion with both a dot and a space is cut at the first space,
                            // so "a.b c" becomes "a.b".
                            if (suggestion.contains(".") && suggestion.contains(" ")) {
                                suggestion = suggestion.substring(0, suggestion.indexOf(" "));
                            }
                            if (!seen.toString().contains(suggestion + "\n")) {
                                this.results.add(new LabelHolder(suggestion));
                                seen.append(suggestion).append("\n");
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
            } catch (Exception e3) {
            }
        }
        // History and visited lists load at most once; each flag is set before its load so later
        // calls do not repeat it.
        if (!this.activity.historyLoaded || !this.activity.visitedLoaded) {
            if (!this.activity.historyLoaded) {
                this.activity.historyLoaded = true;
                this.activity.loadHistory();
            }
            if (!this.activity.visitedLoaded) {
                this.activity.visitedLoaded = true;
                this.activity.loadVisited();
            }
        }
        // The UI work runs on handler's thread after a 100 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared first, so the next query can start a new load.
                    activity.suggestionPending = false;
                    String text = query;
                    if (text != null) {
                        if (text.isEmpty()) {
                            // For an empty query the clipboard is read; a failure leaves clip
                            // empty.
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService("clipboard");
                            String clip = "";
                            try {
                                clip = clipboard.getText().toString();
                            } catch (Exception e) {
                            }
                            // Offer a copied link when the query is empty
                            if (!clip.isEmpty() && URLUtil.isNetworkUrl(clip)) {
                                // The clipboard bar is made visible only the first time; later
                                // calls just update its text.
                                if (!activity.clipboardShown) {
                                    activity.clipboardBar.setVisibility(View.VISIBLE);
                                }
                                activity.clipboardShown = true;
                                activity.clipboardText.setText(clip);
                                // Returning skips the hide at the end, so the suggestion panel is
                                // left as it is.
                                return;
                            }
                        } else {
                            if (activity.suggestionList != null && results.size() >= 0) {
                                // Outside searchMode the panel is hidden instead.
                                if (activity.searchMode) {
                                    activity.suggestionItems.clear();
                                    activity.suggestionItems.addAll(results);
                                    activity.suggestionPanel.setVisibility(View.VISIBLE);
                                    // A new adapter is created for each query rather than
                                    // notifying the old one.
                                    activity.suggestionAdapter = new SuggestionAdapter(activity, activity.suggestionItems, activity.suggestionCallback);
                                    activity.suggestionList.setAdapter(activity.suggestionAdapter);
                                    return;
                                }
                            }
                        }
                        // Reached for an empty query without a network link in the clipboard, when
                        // suggestionList is null, or outside searchMode.
                        activity.suggestionPanel.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }, 100L);
    }

    public SuggestionLoader(MainActivity activity, String query, ArrayList results, Handler handler) {
        this.activity = activity;
        this.query = query;
        this.results = results;
        this.handler = handler;
    }
}
