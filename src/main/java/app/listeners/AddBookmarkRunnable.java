/*
 * Applies the choices from a bookmark confirmation in up to three steps, then posts UI updates to
 * handler. If bookmarkBox is checked and the URL is new, it appends a bookmark to the URLLIST
 * preferences. If speedDialBox is checked, it may add a host entry through
 * MainActivity.addBookmark. If removeBox is checked, it removes the matching page item, may delete
 * its cached file and rebuilds the URLHOMESHORTCUT preferences. Flags on the activity (isLoading,
 * fullscreen2, bookmarkSaved) carry what changed into the posted runnable, which updates the icon,
 * home view and adapter.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.Calendar;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class AddBookmarkRunnable implements Runnable {
    /**
     * Confirmation listener whose activity, url and check boxes drive every step of run.
     */
    public final BookmarkConfirmListener owner;
    public final String title;
    /**
     * Receives the UI work queued at the end of run.
     */
    public final Handler handler;

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        MainActivity activity = owner.activity;
        // isLoading starts false and is set true by any step that changes stored data; the posted
        // runnable reads it to decide whether to call refreshHome.
        activity.isLoading = false;
        // currentUrl4, built from url and a newline, is the token searched for in bookmarkText and
        // blockedUrls and appended to bookmarkText below.
        activity.currentUrl4 = StringHelper.appendAndBuild(new StringBuilder(), owner.url, "\n");
        if (owner.bookmarkBox.isChecked()) {
            MainActivity current = owner.activity;
            // A URL already in bookmarkText is not stored a second time.
            if (!current.bookmarkText.contains(current.currentUrl4)) {
                long timestamp = Calendar.getInstance().getTimeInMillis();
                SharedPreferences prefs = owner.activity.getSharedPreferences("URLLIST", 0);
                // SIZE is the count of saved bookmarks and also the next free index; with SIZE 3
                // the entry goes to URL3 and addedDate3, and SIZE becomes 4.
                int size = prefs.getInt("SIZE", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(StringHelper.indexedKey("Name", size), this.title);
                editor.putString("URL" + size, owner.url);
                editor.putLong("addedDate" + size, timestamp);
                editor.putInt("SIZE", size + 1);
                // commit writes synchronously, so the entry is stored before bookmarkText is
                // updated in memory.
                editor.commit();
                owner.activity.bookmarkText = owner.activity.bookmarkText + owner.activity.currentUrl4;
                owner.activity.isLoading = true;
            }
        }
        BookmarkConfirmListener confirm = owner;
        // Reset before the speed dial step, so it stays true only when an entry is added there.
        confirm.activity.fullscreen2 = false;
        // Runs only when speedDialBox is checked and MainActivity.isCurrentUrlBlocked returns
        // true; any exception while parsing or adding is swallowed.
        if (confirm.speedDialBox.isChecked() && MainActivity.isCurrentUrlBlocked(owner.activity)) {
            try {
                String hostname = Uri.parse(owner.url).getHost();
                // A URL without a host clears hostNote instead of adding an entry.
                if (hostname != null && !hostname.isEmpty()) {
                    try {
                        String strippedHostname = MainActivity.stripHostPrefix(hostname);
                        MainActivity altActivity = owner.activity;
                        // hostNote and the local url receive the same value in one assignment.
                        String url = altActivity.hostNote = owner.url;
                        altActivity.fullscreen2 = true;
                        MainActivity.addBookmark(altActivity, strippedHostname, this.title, url);
                    } catch (Exception e) {
                    }
                } else {
                    owner.activity.hostNote = "";
                }
                // Set whether or not the host was empty, so the home view is refreshed in both
                // cases.
                owner.activity.isLoading = true;
            } catch (Exception e) {
            }
        }
        BookmarkConfirmListener shortcutConfirm = owner;
        // Becomes true only if the removal loop below actually removes an item.
        shortcutConfirm.activity.bookmarkSaved = false;
        if (shortcutConfirm.removeBox.isChecked()) {
            MainActivity current = owner.activity;
            // Removal only runs when the URL token is present in blockedUrls.
            if (current.blockedUrls.contains(current.currentUrl4)) {
                int pageCount = owner.activity.pageItems.size();
                // The first six page items are never touched; only indices 6 and up are
                // candidates.
                if (pageCount > 6) {
                    // Walks from the second-to-last item down to index 6, so removing at i does
                    // not shift items still to be visited; with 9 items it checks indices 7 and 6.
                    for (int i = owner.activity.pageItems.size() - 2; i >= 6; i--) {
                        try {
                            DownloadItem2 item = owner.activity.pageItems.get(i);
                            String itemUrl = item.fileName;
                            if (itemUrl != null && !itemUrl.isEmpty() && owner.url.equals(itemUrl)) {
                                MainActivity main = owner.activity;
                                // The token is dropped from blockedUrls before the host check
                                // below, so that check sees the list without this URL.
                                main.blockedUrls = main.blockedUrls.replace(main.currentUrl4, "");
                                owner.activity.pageItems.remove(i);
                                owner.activity.bookmarkSaved = true;
                                String host = item.folder;
                                // Falls back to the host parsed from the item URL when the stored
                                // folder is empty.
                                if (host == null || host.isEmpty()) {
                                    try {
                                        host = Uri.parse(itemUrl).getHost();
                                        if (host != null && !host.isEmpty()) {
                                            host = MainActivity.stripHostPrefix(host);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Delete the cached file once no other entry uses this host
                                if (host != null && !host.isEmpty() && !owner.activity.blockedUrls.contains(host)) {
                                    File file = new File(item.filePath);
                                    if (file.exists() && !file.isDirectory()) {
                                        file.delete();
                                    }
                                    // The loop stops only after a match whose host passes the
                                    // check; a match whose host is still listed lets it continue.
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    MainActivity main = owner.activity;
                    if (main.bookmarkSaved) {
                        main.isLoading = true;
                        int saved = 0;
                        try {
                            int total = main.pageItems.size();
                            // The whole URLHOMESHORTCUT store is cleared and rebuilt from
                            // pageItems, so keys left from removed items do not remain.
                            SharedPreferences.Editor editor = owner.activity.getSharedPreferences("URLHOMESHORTCUT", 0).edit();
                            editor.clear();
                            editor.commit();
                            // Items from index 6 are renumbered from 0; with 9 items, indices 6, 7
                            // and 8 are written as Name0 to Name2 and SIZE becomes 3.
                            for (int i = 6; i < total; i++) {
                                try {
                                    DownloadItem2 item = owner.activity.pageItems.get(i);
                                    String name = item.title;
                                    String url = item.fileName;
                                    String path = item.filePath;
                                    String caption = item.source;
                                    String host = item.folder;
                                    editor.putString("Name" + saved, name);
                                    editor.putString("URL" + saved, url);
                                    editor.putString("Path" + saved, path);
                                    editor.putString("Host" + saved, host);
                                    editor.putString("Cap" + saved, caption);
                                    // saved advances only after all five keys of an item are
                                    // written, so an item whose lookup throws is skipped without
                                    // leaving a gap.
                                    saved++;
                                } catch (Exception e) {
                                }
                            }
                            // SIZE counts the items actually written, not the total minus six.
                            editor.putInt("SIZE", saved);
                            editor.commit();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        // UI changes run on handler's thread after all stored data has been updated.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Dialog dialog = owner.activity.addHomeDialog;
                    if (dialog != null && dialog.isShowing()) {
                        owner.activity.addHomeDialog.dismiss();
                    }
                    MainActivity main = owner.activity;
                    // Shows the solid bookmark icon once the URL token is in bookmarkText.
                    if (main.bookmarkText.contains(main.currentUrl4)) {
                        main.bookmarkIcon.setImageResource(R.drawable.ic_bookmarksolid);
                    }
                    // isLoading is cleared before refreshHome so the refresh runs once per
                    // confirmation.
                    if (main.isLoading) {
                        main.isLoading = false;
                        MainActivity.refreshHome(main, "");
                    }
                    // The adapter is notified when an item was removed or when search mode is off.
                    if (main.bookmarkSaved || !main.searchMode) {
                        try {
                            main.adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                    // Resetting these flags ends the add-bookmark operation before the next
                    // confirmation.
                    main.bookmarkSaved = false;
                    main.addingBookmark = false;
                } catch (Exception e) {
                }
            }
        });
    }

    public AddBookmarkRunnable(BookmarkConfirmListener bookmarkConfirmListener, String str, Handler handler) {
        this.owner = bookmarkConfirmListener;
        this.title = str;
        this.handler = handler;
    }
}
