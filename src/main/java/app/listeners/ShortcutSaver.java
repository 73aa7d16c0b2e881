/*
 * Adds a page as a home shortcut and posts a UI refresh back through the handler. It fills the
 * empty placeholder at the end of the shortcuts list with the page's title, URL, thumbnail path,
 * host and caption, then appends a new placeholder. It writes the same slot layout to the shortcut
 * preferences. A thumbnail already saved for a matching host is reused; otherwise the URL is
 * recorded as pending so a thumbnail can be made later.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.ArrayAdapter;

import java.io.File;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class ShortcutSaver implements Runnable {

    public final Pages pages;
    public final String urlName;
    public final String urlAddress;
    public final Handler handler;

    public ShortcutSaver(Pages pages, String urlName, String urlAddress, Handler handler) {
        this.pages = pages;
        this.urlName = urlName;
        this.urlAddress = urlAddress;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            final Boolean trueBool = true;
            final Boolean falseBool = false;
            SharedPreferences pref = pages.getSharedPreferences("URLHOMESHORTCUT", 0);
            // SIZE counts stored slots including the trailing empty placeholder, so the new entry
            // goes into slot SIZE-1; a store never written holds just that slot.
            int len = pref.getInt("SIZE", 1);
            SharedPreferences.Editor edi = pref.edit();
            // Spaces are removed, e.g. " My Site " becomes "MySite".
            String title = urlName.trim();
            title = title.replace(" ", "");
            int size = pages.shortcuts.size();
            String fileName = "";
            String domainName = Uri.parse(urlAddress).getHost();
            if (domainName != null) {
                domainName = MainActivity.stripHostPrefix(domainName);
            }
            String folder = domainName;
            // Searches entries from index 6 on for a stored URL whose host overlaps the new host
            // in either direction. The first overlap ends the search, keeping its filePath only if
            // it is an existing regular file.
            if (folder != null && !folder.isEmpty() && size > 0) {
                // Look for an existing thumbnail of the same host
                for (int jp = 6; jp < size; jp++) {
                    String fileName2 = pages.shortcuts.get(jp).fileName;
                    Uri uri = Uri.parse(fileName2);
                    String host = uri.getHost();
                    // folder is reused for each entry's host, while domainName keeps the new
                    // page's host.
                    folder = MainActivity.stripHostPrefix(host);
                    if (folder != null && !folder.isEmpty() &&
                            (folder.contains(domainName) || domainName.contains(folder))) {
                        fileName = pages.shortcuts.get(jp).filePath;
                        File file = new File(fileName);
                        if (file.exists() && !file.isDirectory()) {
                            break;
                        }
                        fileName = "";
                        break;
                    }
                }
            } else {
                // With no host or no entries, the host is stored as empty and the path below
                // becomes ".jpg" in the files directory.
                domainName = "";
            }
            // The thumbnail path is named after the host, e.g. "example.com" gives "<files
            // dir>/example.com.jpg".
            String filePath = pages.getFilesDir() + "/" + domainName + ".jpg";
            if (fileName.isEmpty()) {
                // No existing thumbnail found; use a new file path
                if (!pages.thumbnailPending) {
                    pages.thumbnailUrl = urlAddress;
                    pages.thumbnailPending = trueBool;
                }
                fileName = filePath;
            } else {
                pages.thumbnailUrl = "";
                pages.thumbnailPending = falseBool;
            }
            String caption = MainActivity.getSiteNameFromUrl(domainName);
            // Relies on the list ending with the placeholder; an empty list makes get(-1) throw,
            // and the outer catch skips the rest of the save.
            int currentPosition = size - 1;
            // Fill the last (placeholder) entry
            pages.shortcuts.get(currentPosition).title = title;
            pages.shortcuts.get(currentPosition).fileName = urlAddress;
            pages.shortcuts.get(currentPosition).filePath = fileName;
            pages.shortcuts.get(currentPosition).folder = domainName;
            pages.shortcuts.get(currentPosition).source = caption;
            // Append a new empty placeholder entry
            pages.shortcuts.add(new DownloadItem2("", "", "",
                    "", "", falseBool));
            // len becomes the placeholder slot index. Example: SIZE 8 writes the entry to slot 7,
            // blanks slot 8 and stores SIZE 9.
            len = len - 1;
            String editTitle = "Name" + len;
            String temp = "URL" + len;
            String temp2 = "Path" + len;
            String temp3 = "Cap" + len;
            String temp4 = "Host" + len;
            edi.putString(editTitle, title);
            edi.putString(temp, urlAddress);
            edi.putString(temp2, fileName);
            edi.putString(temp3, caption);
            edi.putString(temp4, domainName);
            edi.putString("Name" + (len + 1), "");
            edi.putString("URL" + (len + 1), "");
            edi.putString("Path" + (len + 1), "");
            edi.putString("Cap" + (len + 1), "");
            edi.putString("Host" + (len + 1), "");
            edi.putInt("SIZE", len + 2);
            edi.putBoolean("requiredreload", true);
            // commit writes synchronously, so the preferences are saved before the refresh is
            // posted.
            edi.commit();
            // Rebuilds one flag per page: false for the current page, whose number is 1-based, and
            // true for every other page.
            pages.pageFlags.clear();
            for (int jp = 0; jp < pages.pageCount; jp++) {
                try {
                    if (jp == (pages.currentPage - 1)) {
                        pages.pageFlags.add(falseBool);
                    } else {
                        pages.pageFlags.add(trueBool);
                    }
                } catch (Exception ignored) {
                }
            }
            // Appends the URL, newline-terminated, to the running text of shortcut URLs.
            pages.shortcutUrls = pages.shortcutUrls + urlAddress + "\n";
        } catch (Exception ignored) {
        }
        // Posted even when the save threw, so the toast and grid refresh always run on the
        // handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.showToast(pages, "");
                try {
                    ArrayAdapter<?> arrayAdapter = pages.gridAdapter;
                    if (arrayAdapter != null) {
                        arrayAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
