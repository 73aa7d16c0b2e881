/*
 * Removes the selected shortcut entries from the shortcut list and from its newline-joined URL
 * string, and deletes an entry's file when no remaining URL text mentions its host. It then
 * rewrites the URLHOMESHORTCUT preferences from the entries left past index 6 and rebuilds the
 * per-page reload flags. It ends by posting a ResetSelectionTask to the given handler, which reads
 * this task's checkBox and button fields to reset the selection UI.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.ImageButton;

import app.listeners.DownloadItem2;

import java.io.File;

public class ClearHistoryTask implements Runnable {
    public final Pages pages;
    /**
     * The scan begins at index startPos - 2, so startPos is two more than the highest index
     * examined.
     */
    public final int startPos;
    public final Handler handler;
    public final CheckBox checkBox;
    public final ImageButton button;

    public ClearHistoryTask(Pages pages, int startPos, Handler handler, CheckBox checkBox, ImageButton button) {
        this.pages = pages;
        this.startPos = startPos;
        this.handler = handler;
        this.checkBox = checkBox;
        this.button = button;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // Entries before index 6 are never removed
        for (int i = startPos - 2; i >= 6; i--) {
            // Walking downward means remove(i) only shifts entries already visited; any exception,
            // such as an index past the list end, skips just that entry.
            try {
                DownloadItem2 item = pages.shortcuts.get(i);
                if (item.selected) {
                    String line = item.fileName + "\n";
                    // The entry's fileName plus a newline must appear in shortcutUrls; replace
                    // then drops every occurrence, e.g. "a\n" removed from "a\nb\na\n" leaves
                    // "b\n".
                    if (!line.trim().isEmpty() && pages.shortcutUrls.contains(line)) {
                        pages.shortcutUrls = pages.shortcutUrls.replace(line, "");
                        pages.shortcuts.remove(i);
                        // The host comes from folder, or else is parsed from the line and passed
                        // through MainActivity.stripHostPrefix.
                        String hostName = item.folder;
                        if (hostName == null) {
                            hostName = Uri.parse(line).getHost();
                            if (hostName != null && !hostName.isEmpty()) {
                                hostName = MainActivity.stripHostPrefix(hostName);
                            }
                        }
                        // The file is deleted only when no remaining text in shortcutUrls contains
                        // the host name, and only if it exists and is not a directory.
                        if (hostName != null && !hostName.isEmpty() && !pages.shortcutUrls.contains(hostName)) {
                            String path = item.filePath;
                            File file = new File(path);
                            if (file.exists() && !file.isDirectory()) {
                                file.delete();
                            }
                        }
                    }
                }
            } catch (Exception ignore) {}
        }
        // The size is read after removals, so only the pruned list is saved.
        final int size = pages.shortcuts.size();
        SharedPreferences urls = pages.getSharedPreferences("URLHOMESHORTCUT", 0);
        SharedPreferences.Editor editor = urls.edit();
        // Clearing and committing first wipes every old key, so indexed entries beyond the new
        // count do not linger; commit writes synchronously before the next step.
        editor.clear();
        editor.commit();
        editor.putBoolean("requiredreload", true);
        editor.commit();
        // Only entries from index 6 up are saved, renumbered from 0: with size 9, entries 6, 7 and
        // 8 get key suffixes 0, 1 and 2 and SIZE is 3; with size 6 or less no SIZE key is written.
        if (size > 6) {
            int jj = 0;
            for (int j = 6; j < size; j++) {
                DownloadItem2 item = pages.shortcuts.get(j);
                String cap = item.title;
                String name = item.fileName;
                String pathName = item.filePath;
                String url = item.source;
                String hostName = item.folder;
                editor.putString("Host" + jj, hostName);
                editor.putString("Cap" + jj, url);
                editor.putString("Name" + jj, cap);
                editor.putString("URL" + jj, name);
                editor.putString("Path" + jj, pathName);
                jj++;
            }
            editor.putInt("SIZE", jj);
            editor.commit();
        }
        // One flag per page is rebuilt, pageCount in all.
        pages.pageFlags.clear();
        for (int i = 0; i < pages.pageCount; i++) {
            try {
                // Every page but the one shown (currentPage - 1) is marked for a reload.
                pages.pageFlags.add(i != pages.currentPage - 1);
            } catch (Exception ignore) {}
        }
        // The UI reset is posted to the handler instead of running here, so it runs on the
        // handler's thread after all the writes above.
        final Runnable task = new ResetSelectionTask(this);
        handler.post(task);
    }
}
