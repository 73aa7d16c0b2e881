/*
 * Saves the current page of holder.pages as a bookmark and adds or removes it as a home shortcut,
 * driven by three checkboxes on holder, then posts the finishing UI work to handler. Bookmarks go
 * to the "URLLIST" preferences and shortcuts to "URLHOMESHORTCUT", both as index-suffixed keys
 * counted by SIZE. The in-memory strings bookmarkUrls and shortcutUrls hold one URL per line and
 * act as membership sets, and the shortcuts list mirrors the shortcut store from position 6 on.
 * listChanged, shared with pages, carries to the posted step whether anything changed, and a toast
 * is shown if so.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.Calendar;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class BookmarkSaver implements Runnable {
    /**
     * Supplies pages (the screen whose state is changed), query, the three option checkboxes and
     * iconView.
     */
    public final SearchClickListener3 holder;
    /**
     * Name written for the bookmark and for any new shortcut.
     */
    public final String title;
    /**
     * Handler that the final UI step is posted to.
     */
    public final Handler handler;

    public BookmarkSaver(SearchClickListener3 holder, String title, Handler handler) {
        this.holder = holder;
        this.title = title;
        this.handler = handler;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        // Cleared first so the toast at the end reflects only what this run changed.
        holder.pages.listChanged = false;
        String url = holder.pages.getPageUrl(holder.query);
        // Every URL is kept in the in-memory strings with a trailing newline, so lookups and
        // removals use this same form.
        final String line = url + "\n";

        if (holder.optionBox1.isChecked() && !holder.pages.bookmarkUrls.contains(line)) {
            long timestamp = Calendar.getInstance().getTimeInMillis();
            SharedPreferences prefs = holder.pages.getSharedPreferences("URLLIST", 0);
            // SIZE counts stored bookmarks, so the next one goes at that index: with SIZE 3,
            // Name3, URL3 and addedDate3 are written and SIZE becomes 4.
            int count = prefs.getInt("SIZE", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Name" + count, title);
            editor.putString("URL" + count, url);
            editor.putLong("addedDate" + count, timestamp);
            editor.putInt("SIZE", count + 1);
            // commit writes synchronously, so the entry is stored before the in-memory string
            // below claims it.
            editor.commit();

            // Keeping the string in step with the store makes a second save of the same URL skip
            // the block above.
            holder.pages.bookmarkUrls += line;
            holder.pages.listChanged = true;
        }

        holder.pages.bookmarkSaving = false;

        boolean shouldReload = false;
        // Taken before any tile is removed or added, so both branches test the original list
        // length.
        int itemCount = holder.pages.shortcuts.size();

        // Removal needs the URL to be a known shortcut and at least one stored tile beyond the
        // first six entries.
        if (holder.optionBox2.isChecked() && holder.pages.shortcutUrls.contains(line) && itemCount > 6) {
            // Stored shortcuts start at index 6; the last entry is the blank placeholder
            for (int i = holder.pages.shortcuts.size() - 2; i >= 6; i--) {
                try {
                    DownloadItem2 item = holder.pages.shortcuts.get(i);
                    String fileUrl = item.fileName;
                    // Tiles are matched by exact URL, which is held in the fileName field.
                    if (fileUrl != null && !fileUrl.isEmpty() && url.equals(fileUrl)) {
                        holder.pages.shortcuts.remove(i);
                        // String.replace drops every line equal to this URL at once.
                        holder.pages.shortcutUrls = holder.pages.shortcutUrls.replace(line, "");
                        String domain = item.folder;
                        // A tile without a stored domain gets one from the URL host,
                        // prefix-stripped the same way as when tiles are added.
                        if (domain == null || domain.isEmpty()) {
                            try {
                                domain = Uri.parse(url).getHost();
                                if (domain != null && !domain.isEmpty()) {
                                    domain = MainActivity.stripHostPrefix(domain);
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        try {
                            // The icon file is deleted only when no remaining shortcut URL
                            // contains the domain; that deletion ends the scan, while a domain
                            // still named by another shortcut keeps the file and lets the scan go
                            // on to lower positions.
                            if (domain != null && !domain.isEmpty() && !holder.pages.shortcutUrls.contains(domain)) {
                                String filePath = item.filePath;
                                File file = new File(filePath);
                                if (file.exists() && !file.isDirectory()) {
                                    file.delete();
                                }
                                shouldReload = true;
                                break;
                            }
                        } catch (Exception ignored) {
                        }
                        shouldReload = true;
                    }
                } catch (Exception ignored) {
                }
            }

            // The whole store is rebuilt from the list rather than patched, since a removal shifts
            // every later index.
            if (shouldReload) {
                holder.pages.listChanged = true;
                try {
                    int size = holder.pages.shortcuts.size();
                    SharedPreferences prefs = holder.pages.getSharedPreferences("URLHOMESHORTCUT", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.clear();
                    // The clear is committed on its own before the editor is reused for the
                    // rewrite.
                    editor.commit();

                    int newCount = 0;
                    // List positions 6 onward, placeholder included, become store indices from 0:
                    // a list of 9 after removal (two tiles plus the placeholder past the first
                    // six) writes entries 0 to 2 and SIZE 3.
                    for (int i = 6; i < size; i++) {
                        DownloadItem2 item = holder.pages.shortcuts.get(i);
                        String name = item.title;
                        String link = item.fileName;
                        String path = item.filePath;
                        String source = item.source;
                        String domain = item.folder;
                        editor.putString("Name" + newCount, name);
                        editor.putString("URL" + newCount, link);
                        editor.putString("Path" + newCount, path);
                        editor.putString("Host" + newCount, domain);
                        editor.putString("Cap" + newCount, source);
                        newCount++;
                    }
                    editor.putInt("SIZE", newCount);
                    // Marks the store as changed for whatever reloads shortcuts from it.
                    editor.putBoolean("requiredreload", true);
                    editor.commit();
                } catch (Exception ignored) {
                }
            }
        } else if (holder.optionBox3.isChecked()) {
            // With a loaded list (more than three entries, or known shortcut URLs) both the list
            // and the store are updated; otherwise only the store is written.
            if (itemCount > 3 || !holder.pages.shortcutUrls.isEmpty()) {
                if (!holder.pages.shortcutUrls.contains(line)) {
                    String domain = Uri.parse(url).getHost();
                    final int size = holder.pages.shortcuts.size();
                    // Both the raw host and the prefix-stripped domain must be non-empty, and the
                    // list must hold at least one entry beyond the first six.
                    if (domain != null && !domain.isEmpty() && (domain = MainActivity.stripHostPrefix(domain)) != null && !domain.isEmpty() && size > 6) {
                        final String finalDomain = domain;
                        String iconPath = "";
                        // Looks for an existing tile whose stripped host contains or is contained
                        // in the new domain, to share its icon; the first such tile ends the
                        // search, and its path is kept only if that file exists.
                        for (int i = 6; i < size; i++) {
                            try {
                                String hostname = Uri.parse(holder.pages.shortcuts.get(i).fileName).getHost();
                                if (hostname != null) {
                                    String candidate = MainActivity.stripHostPrefix(hostname);
                                    if (candidate.contains(finalDomain) || finalDomain.contains(candidate)) {
                                        iconPath = holder.pages.shortcuts.get(i).filePath;
                                        File file = new File(iconPath);
                                        if (file.exists() && !file.isDirectory()) {
                                            break;
                                        }
                                        iconPath = "";
                                        break;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        // Without a reusable icon, iconUrl and iconMissing mark that an icon must
                        // be fetched for this URL, and its path is named after the domain under
                        // the app files directory.
                        if (iconPath.isEmpty()) {
                            holder.pages.iconUrl = url;
                            holder.pages.iconMissing = true;
                            iconPath = holder.pages.getFilesDir() + "/" + finalDomain + ".jpg";
                        } else {
                            holder.pages.iconUrl = "";
                            holder.pages.iconMissing = false;
                        }
                        // The new tile fills the placeholder slot at size - 1 and a fresh
                        // placeholder is appended, so the list still ends with a blank entry.
                        holder.pages.shortcuts.set(size - 1, new DownloadItem2(title, url, iconPath, finalDomain, "", false));
                        holder.pages.shortcuts.add(new DownloadItem2("", "", "", "", "", false));
                        holder.pages.shortcutUrls = holder.pages.shortcutUrls + line;
                        SharedPreferences prefs = holder.pages.getSharedPreferences("URLHOMESHORTCUT", 0);
                        // The trailing empty slot (SIZE-1; a store never written holds just it).
                        int count = prefs.getInt("SIZE", 1) - 1;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("Name" + count, title);
                        editor.putString("URL" + count, url);
                        editor.putString("Path" + count, iconPath);
                        editor.putString("Host" + count, domain);
                        editor.putString("Cap" + count, "");
                        // The new tile takes the trailing slot and a blank entry at count+1
                        // mirrors the placeholder, so SIZE rises by one.
                        editor.putString("Name" + (count + 1), "");
                        editor.putString("URL" + (count + 1), "");
                        editor.putString("Path" + (count + 1), "");
                        editor.putString("Host" + (count + 1), "");
                        editor.putString("Cap" + (count + 1), "");
                        editor.putInt("SIZE", count + 2);
                        editor.putBoolean("requiredreload", true);
                        editor.commit();
                    }
                }
            } else {
                // Here the in-memory list is left alone; the caption comes from the host, and the
                // icon path uses the host as it is, not prefix-stripped. Without a host, caption
                // and icon path are empty strings.
                String domain = Uri.parse(url).getHost();
                String caption;
                String iconPath;
                if (domain != null && !domain.isEmpty()) {
                    caption = MainActivity.getSiteNameFromUrl(domain);
                    iconPath = holder.pages.getFilesDir() + "/" + domain + ".jpg";
                } else {
                    caption = "";
                    iconPath = "";
                }
                SharedPreferences prefs = holder.pages.getSharedPreferences("URLHOMESHORTCUT", 0);
                // With an empty store SIZE reads 1, so count is 0: entry 0 takes the page, entry 1
                // is the blank placeholder, and SIZE becomes 2.
                int count = prefs.getInt("SIZE", 1) - 1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("Name" + count, title);
                editor.putString("URL" + count, url);
                editor.putString("Host" + count, domain);
                editor.putString("Cap" + count, caption);
                editor.putString("Path" + count, iconPath);
                editor.putString("Name" + (count + 1), "");
                editor.putString("URL" + (count + 1), "");
                editor.putString("Path" + (count + 1), "");
                editor.putString("Host" + (count + 1), "");
                editor.putString("Cap" + (count + 1), "");
                editor.putInt("SIZE", count + 2);
                editor.putBoolean("requiredreload", true);
                editor.commit();
            }
            // Set whenever this branch runs, even when the URL was already a shortcut and nothing
            // was written.
            holder.pages.listChanged = true;
        }

        // The remaining work touches views, so it runs on the handler's thread; line is final so
        // the posted code can read it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                holder.pages.bookmarkPending = false;
                try {
                    if (holder.pages.dialog != null && holder.pages.dialog.isShowing()) {
                        holder.pages.dialog.dismiss();
                    }
                    // The solid icon shows whenever the URL is bookmarked, whether by this run or
                    // earlier.
                    if (holder.pages.bookmarkUrls.contains(line)) {
                        holder.iconView.setImageResource(R.drawable.ic_bookmarksolid);
                    }
                    // Reset before the toast so the same change is reported only once.
                    if (holder.pages.listChanged) {
                        holder.pages.listChanged = false;
                        MainActivity.showToast(holder.pages, "");
                    }
                    holder.pages.bookmarkSaving = false;
                } catch (Exception ignored) {
                }
            }
        });
    }
}
