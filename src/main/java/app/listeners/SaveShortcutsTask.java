/*
 * Saves the activity's page shortcuts, from index 6 up to count (exclusive), into the
 * "URLHOMESHORTCUT" preferences under keys Name, URL, Path, Host and Cap, numbered from 0, with
 * the total written as SIZE. Along the way, each entry's host is filled in from its URL when
 * missing. Entries whose host matches host get defaultPath as their file path, and that path is
 * also written back into the item. When done, it posts adapter.notifyDataSetChanged to the
 * handler.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;


import sites.google.com.hctandr.videodownloader.MainActivity;

public class SaveShortcutsTask implements Runnable {

    public final MainActivity activity;
    public final int count;
    public final String host;
    public final String defaultPath;
    public final Handler handler;

    public SaveShortcutsTask(MainActivity activity, int count, String host, String defaultPath, Handler handler) {
        this.activity = activity;
        this.count = count;
        this.host = host;
        this.defaultPath = defaultPath;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            SharedPreferences.Editor editor = activity.getSharedPreferences("URLHOMESHORTCUT", Context.MODE_PRIVATE).edit();
            int savedCount = 0;
            // The first six entries are skipped, so pageItems index 6 is stored as key 0. Example:
            // count 9 saves indexes 6, 7 and 8 as keys 0, 1 and 2, with SIZE 3. An item that
            // throws is skipped without using up a number.
            for (int i = 6; i < count; i++) {
                try {
                    DownloadItem2 item = activity.pageItems.get(i);
                    String fileName = item.fileName;
                    String title = item.title;
                    String filePath = item.filePath;
                    String folder = item.folder;
                    String source = item.source;

                    // Entries with no URL store an empty host.
                    if (fileName == null || fileName.isEmpty()) {
                        folder = "";
                    } else {
                        if (folder == null) {
                            folder = Uri.parse(fileName).getHost();
                        }
                        if (folder != null && !folder.isEmpty()) {
                            folder = MainActivity.stripHostPrefix(folder);
                            // The match works by substring in both directions. Example: folder
                            // "youtube.com" and host "m.youtube.com" match because host contains
                            // folder.
                            if (folder.contains(host) || host.contains(folder)) {
                                if (i >= 6) {
                                    activity.pageItems.get(i).filePath = filePath = defaultPath;
                                }
                            }
                        }
                    }

                    // A caption is derived from the host only when source is an empty string; a
                    // null source is saved as null.
                    if (source != null && source.isEmpty()) {
                        if (folder != null && !folder.isEmpty()) {
                            source = MainActivity.getSiteNameFromUrl(folder);
                        }
                    }

                    editor.putString("Name" + savedCount, title);
                    editor.putString("URL" + savedCount, fileName);
                    editor.putString("Path" + savedCount, filePath);
                    editor.putString("Host" + savedCount, folder);
                    editor.putString("Cap" + savedCount, source);
                    savedCount++;
                } catch (Exception ignored) {
                }
            }

            // SIZE is written after the loop, so it counts only the entries actually saved.
            editor.putInt("SIZE", savedCount);
            editor.commit();

        } catch (Exception ignored) {
        }

        // This is posted even when saving threw, so the adapter refresh happens every time; it is
        // guarded against a null adapter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity.adapter != null) {
                        activity.adapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
