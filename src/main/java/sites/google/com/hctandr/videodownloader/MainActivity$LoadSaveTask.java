/*
 * Loads saved shortcuts from SharedPreferences into the activity's pageItems, reading Name, URL,
 * Path, Host and Cap keys numbered 0 up to shortcutCount - 1. Empty or repeated URLs are skipped.
 * When some slots were skipped but at least one loaded, it rewrites the stored shortcuts from
 * pageItems. It then posts MainActivity$LoadSaveTask$LoadSaveCallback with the same flags.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import app.listeners.DownloadItem2;

public class MainActivity$LoadSaveTask implements Runnable {
    public final MainActivity activity;
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;
    public final Handler handler;
    public final boolean listChanged;
    public final boolean restore;

    public MainActivity$LoadSaveTask(MainActivity mainActivity, SharedPreferences sharedPreferences, SharedPreferences.Editor editor2, Handler handler2, boolean z, boolean z2) {
        activity = mainActivity;
        prefs = sharedPreferences;
        editor = editor2;
        handler = handler2;
        listChanged = z;
        restore = z2;
    }

    @Override
    @SuppressLint({"ApplySharedPref"})
    public void run() {
        String name;
        String url;
        String path;
        String host;
        int loadedCount = 0;
        int index = 0;
        while (index < activity.shortcutCount) {
            try {
                name = prefs.getString("Name" + index, "");
                url = prefs.getString("URL" + index, "");
                path = prefs.getString("Path" + index, "");
                host = prefs.getString("Host" + index, "");
                String source = prefs.getString("Cap" + index, "");
                // homeUrlBuffer holds each accepted URL followed by a newline. Searching for url +
                // "\n" rejects a URL that is already loaded, so duplicate slots are dropped.
                if (url != null && name != null && !url.isEmpty() && activity.homeUrlBuffer.indexOf(url + "\n") == -1) {
                    // When no host was stored, the host is taken from the URL and stripped. In
                    // that case the site name is recomputed from it, replacing any stored Cap
                    // value.
                    if (host == null || host.isEmpty()) {
                        host = Uri.parse(url).getHost();
                        if (host != null && !host.isEmpty()) {
                            try {
                                host = MainActivity.stripHostPrefix(host);
                                source = MainActivity.getSiteNameFromUrl(host);
                            } catch (Exception ignored) {
                            }
                        } else if (source == null || source.isEmpty()) {
                            source = MainActivity.getSiteNameFromUrl(host);
                        }
                    }
                    activity.pageItems.add(new DownloadItem2(name, url, path, host, source, false));
                    activity.homeUrlBuffer.append(url).append("\n");
                    loadedCount++;
                }
            } catch (Exception ignored2) {
            }
            index++;
        }
        // A blank item is always appended after the loaded shortcuts.
        activity.pageItems.add(new DownloadItem2("", "", "", "", "", false));
        // blockedUrls is replaced only when at least one URL has been buffered; otherwise it keeps
        // its previous value.
        if (activity.homeUrlBuffer.length() > 0) {
            activity.blockedUrls = activity.homeUrlBuffer.toString();
        }
        // A pageItems size of exactly 5 clears all stored preferences.
        if (activity.pageItems.size() == 5) {
            editor.clear();
            editor.commit();
        }
        if (activity.pageItems.size() == 5) {
            editor.clear();
            editor.commit();
        } else if (loadedCount != activity.shortcutCount && loadedCount > 0) {
            try {
                // Items are read back from pageItems index 6 onward. title, fileName, filePath,
                // folder and source go to the Name, URL, Path, Host and Cap keys, numbered from 0.
                int itemIndex = 6;
                int savedCount = 0;
                while (itemIndex < activity.pageItems.size()) {
                    DownloadItem2 downloadItem2 = activity.pageItems.get(itemIndex);
                    String itemUrl = downloadItem2.fileName;
                    String itemTitle = downloadItem2.title;
                    String itemPath = downloadItem2.filePath;
                    String itemHost = downloadItem2.folder;
                    String itemSource = downloadItem2.source;
                    editor.putString("Name" + savedCount, itemTitle);
                    editor.putString("URL" + savedCount, itemUrl);
                    editor.putString("Path" + savedCount, itemPath);
                    editor.putString("Host" + savedCount, itemHost);
                    editor.putString("Cap" + savedCount, itemSource);
                    itemIndex++;
                    savedCount++;
                }
                // SIZE records how many shortcuts were written in this pass.
                editor.putInt("SIZE", savedCount);
                // commit() writes synchronously: off the UI thread at start, on it after LinkList
                // (applyShortcut), where the grid shows the list being rebuilt.
                editor.commit();
            } catch (Exception ignored3) {
            }
        }
        // The callback is posted whether or not a rewrite happened or failed.
        handler.post(new MainActivity$LoadSaveTask$LoadSaveCallback(this));
    }
}
