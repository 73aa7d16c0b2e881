/*
 * Deletes one URL from a bookmark list stored under indexed preference keys, then updates a
 * bookmark icon on the handler's thread. Entries live under Name i, URL i and addedDate i, with
 * the count under SIZE. The first entry whose URL matches is removed by shifting every later entry
 * down one slot. The URL followed by a newline is also cut from the in-memory bookmarkUrls string,
 * and pending on the parent listener is set so the posted step can swap the icon.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.BookmarkClickListener;
import sites.google.com.hctandr.videodownloader.R;

public class BookmarkRemoveTask2 implements Runnable {
    public final BookmarkClickListener parentTask;
    public final int count;
    public final SharedPreferences prefs;
    public final String url;
    public final SharedPreferences.Editor editor;
    public final Handler handler;

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // Only the first match is removed, because the loop breaks after it; with no match nothing
        // is written.
        for (int i = 0; i < count; i++) {
            try {
                String savedUrl = prefs.getString("URL" + i, "");
                if (savedUrl != null && !savedUrl.isEmpty() && url.equals(savedUrl)) {
                    int next = i + 1;
                    if (next < count) {
                        // Each later entry moves to the slot before it. For count 3 and a match at
                        // 0, entries 1 and 2 become 0 and 1, then Name2 and URL2 are removed and
                        // SIZE is set to 2.
                        for (int j = next; j < count; j++) {
                            try {
                                String nextUrl = prefs.getString("URL" + j, "");
                                String nextName = prefs.getString("Name" + j, "");
                                long nextDate = prefs.getLong("addedDate" + j, -1L);
                                editor.putString("Name" + (j - 1), nextName);
                                editor.putString("URL" + (j - 1), nextUrl);
                                editor.putLong("addedDate" + (j - 1), nextDate);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    editor.remove("Name" + (count - 1));
                    editor.remove("URL" + (count - 1));
                    editor.putInt("SIZE", count - 1);
                    // commit writes synchronously, so the preferences are updated before the
                    // in-memory string and the flag change.
                    editor.commit();
                    String bookmarkEntry = url + "\n";
                    // replace removes every occurrence of the URL followed by a newline, not just
                    // the first.
                    parentTask.listeners.pages.bookmarkUrls = parentTask.listeners.pages.bookmarkUrls.replace(bookmarkEntry, "");
                    parentTask.pending = true;
                    break;
                }
            } catch (Exception ignored) {
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // pending is set only after a match, so the icon changes only when
                    // something was removed.
                    if (parentTask.pending) {
                        parentTask.iconView.setImageResource(R.drawable.ic_bookmark);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public BookmarkRemoveTask2(BookmarkClickListener parentTask, int count,
                               SharedPreferences prefs, String url, SharedPreferences.Editor editor,
                               Handler handler) {
        this.parentTask = parentTask;
        this.count = count;
        this.prefs = prefs;
        this.url = url;
        this.editor = editor;
        this.handler = handler;
    }
}
