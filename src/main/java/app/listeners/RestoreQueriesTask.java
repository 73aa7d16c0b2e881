/*
 * Rebuilds the main activity's saved query lists from preferences keyed "QueryUrl"+i and
 * "QueryName"+i for i from 1 to historyIndex, then posts follow-up work through the given handler.
 * The activity's chromeVersion string serves as a newline-separated record of listed URLs, and any
 * URL already in it is skipped. When the activity is not running, entry historyIndex becomes the
 * current item instead of a list row, and the posted task may start its download. The posted task
 * then clears preferences through editor, restores focus and answers any pending file chooser
 * callback.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.ValueCallback;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class RestoreQueriesTask implements Runnable {
    @Override
    public void run() {
        // Every restored entry gets this folder under external storage as its directory.
        String defaultBaseDir = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
        int startIndex;
        // isNetworkAvailable is used as a marker that the running branch was taken; the posted
        // task reads it to decide whether to download.
        activity.isNetworkAvailable = false;
        if (activity.isRunning) {
            activity.isNetworkAvailable = true;
            startIndex = 1;
            int endIndex = activity.historyIndex;
            // Each entry is inserted at index 0, so the newest ends up first. With historyIndex 3
            // and entries A, B, C, the lists begin C, B, A, followed by any rows already there.
            for (int i = startIndex; i <= endIndex; i++) {
                try {
                    String keyUrl = "QueryUrl" + i;
                    String urlString = preferences.getString(keyUrl, "");
                    if (urlString != null && !urlString.isEmpty()) {
                        urlString = activity.replaceEfgParam(urlString);
                        String marker = urlString + "\n";
                        // The URL plus newline is matched against chromeVersion so a URL already
                        // listed is not added twice.
                        if (!activity.chromeVersion.contains(marker)) {
                            activity.urlList.add(0, urlString);
                            String keyName = "QueryName" + i;
                            String displayName = preferences.getString(keyName, "");
                            activity.nameList.add(0, displayName);
                            activity.dirList.add(0, defaultBaseDir);
                            // The URL is recorded as listed so later passes skip it.
                            activity.chromeVersion = activity.chromeVersion + urlString + "\n";
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // The lists are rebuilt from scratch, but chromeVersion is kept, so URLs already
            // recorded in it are still skipped below.
            activity.urlList.clear();
            activity.nameList.clear();
            activity.dirList.clear();
            activity.currentVideoUrl = null;
            try {
                // Entry historyIndex becomes the current item. A name ending in "m3u8" sets
                // downloadStarted, and any other name clears it.
                String keyUrl = "QueryUrl" + activity.historyIndex;
                String activeUrl = preferences.getString(keyUrl, "");
                if (activeUrl != null && !activeUrl.isEmpty()) {
                    activeUrl = activity.replaceEfgParam(activeUrl);
                    activity.currentVideoUrl = activeUrl;
                    String keyName = "QueryName" + activity.historyIndex;
                    activity.baseUrl = preferences.getString(keyName, "");
                    if (activity.baseUrl != null) {
                        activity.downloadDir2 = defaultBaseDir;
                        if (activity.baseUrl.endsWith("m3u8")) {
                            activity.downloadStarted = true;
                        } else {
                            activity.downloadStarted = false;
                        }
                        activity.parseState = 0;
                        // The current URL is removed from the listed record because it is held as
                        // the current item, not as a list row.
                        String marker = activity.currentVideoUrl + "\n";
                        if (activity.chromeVersion.contains(marker)) {
                            activity.chromeVersion = activity.chromeVersion.replace(activity.currentVideoUrl + "\n", "");
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // Older entries are appended newest first. With historyIndex 3 and entries A, B, C,
            // the current item is C and the list is B, A. A historyIndex of 1 or less adds none.
            startIndex = activity.historyIndex - 1;
            if (startIndex >= 1) {
                for (int i = startIndex; i >= 1; i--) {
                    try {
                        String keyUrl = "QueryUrl" + i;
                        String urlString = preferences.getString(keyUrl, "");
                        if (urlString != null && !urlString.isEmpty()) {
                            urlString = activity.replaceEfgParam(urlString);
                            String marker = urlString + "\n";
                            if (!activity.chromeVersion.contains(marker)) {
                                activity.urlList.add(urlString);
                                String keyName = "QueryName" + i;
                                String displayName = preferences.getString(keyName, "");
                                activity.nameList.add(displayName);
                                activity.dirList.add(defaultBaseDir);
                                activity.chromeVersion = activity.chromeVersion + urlString + "\n";
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        Runnable uiTask = new Runnable() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void run() {
                // The download starts only when the non-running branch ran, isRunning is still
                // false on this thread, and a current URL and base name were both found.
                if (!activity.isNetworkAvailable && !activity.isRunning && activity.historyIndex >= 1) {
                    String url = activity.currentVideoUrl;
                    if (url != null) {
                        String base = activity.baseUrl;
                        if (base != null) {
                            try {
                                activity.startDownload(url, base, activity.downloadDir2);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // Clears whatever preferences file the supplied editor belongs to, synchronously.
                editor.clear();
                editor.commit();
                // Focus goes to the WebView once the grid has loaded, otherwise to the grid if it
                // exists.
                if (activity.gridLoaded) {
                    activity.webView.requestFocus();
                } else if (activity.gridView != null) {
                    activity.gridView.requestFocus();
                }
                activity.refreshUi();
                try {
                    // A pending file chooser receives an empty Uri array, and the field is then
                    // nulled so the callback is not invoked again.
                    ValueCallback<Uri[]> callback = activity.fileChooserCallback;
                    if (callback == null) return;
                    callback.onReceiveValue(new Uri[0]);
                    activity.fileChooserCallback = null;
                } catch (Exception ignored) {
                }
            }
        };
        handler.post(uiTask);
    }

    public final MainActivity activity;
    /**
     * Source of the QueryUrl and QueryName entries read above.
     */
    public final SharedPreferences preferences;
    public final Handler handler;
    public final SharedPreferences.Editor editor;
    public RestoreQueriesTask(MainActivity activity, SharedPreferences preferences, Handler handler, SharedPreferences.Editor editor) {
        this.activity=activity;
        this.preferences=preferences;
        this.handler=handler;
        this.editor=editor;
    }
}
