/*
 * Removes the owner's path from every place favorites are kept. These are the SharedPreferences
 * keys Path0 to Path(count-1) with their Size, the activity's allItems list, fileItems when
 * viewing emulatedRoot, and the newline-separated logBuffer. Each stage has its own try block, so
 * a failure in one does not skip the rest. Afterwards it posts RefreshFileCountRunnable to the
 * given handler.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class RemoveFavoriteRunnable implements Runnable {
    public final MenuItemClickListener owner;
    /**
     * The caller supplies count as the number of stored Path entries, and the search and shift
     * below never read past it.
     */
    public final int count;
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor editor;

    public RemoveFavoriteRunnable(MenuItemClickListener owner, int count, SharedPreferences prefs, SharedPreferences.Editor editor, Handler handler) {
        this.owner = owner;
        this.count = count;
        this.prefs = prefs;
        this.editor = editor;
        this.handler = handler;
    }

    public final Handler handler;

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        try {
            int idx = -1;
            // A linear search finds the first stored match; when none is found idx stays -1 and
            // the preferences are left untouched.
            for (int i = 0; i < count; i++) {
                String p = prefs.getString("Path" + i, "");
                if (p != null && p.equals(owner.path)) {
                    idx = i;
                    break;
                }
            }
            if (idx >= 0) {
                // Later entries move down one slot to keep the keys contiguous, e.g. count 4 and
                // idx 1 copy Path2 to Path1 and Path3 to Path2, then remove Path3 and store Size
                // 3.
                if (idx + 1 < count) {
                    // Shift the following entries down by one
                    for (int i = idx + 1; i < count; i++) {
                        String p = prefs.getString("Path" + i, "");
                        editor.putString("Path" + (i - 1), p);
                    }
                    int newCount = count - 1;
                    editor.remove("Path" + newCount);
                    editor.putInt("Size", newCount);
                } else {
                    int newCount = count - 1;
                    if (newCount <= 0) {
                        // Removing the only entry clears every value in this preferences file, not
                        // just the favorites keys.
                        editor.clear();
                    } else {
                        editor.remove("Path" + idx);
                        editor.putInt("Size", newCount);
                    }
                }
                // commit writes synchronously and applies every queued edit at once.
                editor.commit();
            }
        } catch (Exception ignored) {
        }

        try {
            int listSize = ((GallaryA) owner.owner.adapter.context).allItems.size();
            if (listSize > 0) {
                for (int i = 0; i < listSize; i++) {
                    String p = ((GallaryA) owner.owner.adapter.context).allItems.get(i).note;
                    if (p != null && p.equals(owner.path)) {
                        ((GallaryA) owner.owner.adapter.context).allItems.remove(i);
                        break;
                    }
                }
            }
            if (((GallaryA) owner.owner.adapter.context).currentPath.equals(((GallaryA) owner.owner.adapter.context).emulatedRoot)) {
                // The removal uses the position captured when the row was bound, so it relies on
                // the list not having changed since then.
                FileListAdapter.fileItems.remove(owner.owner.position);
            }
        } catch (Exception ignored) {
        }

        try {
            StringBuilder favoritePaths = ((GallaryA) owner.owner.adapter.context).logBuffer;
            String t = owner.path + "\n";
            if (t != null && !t.isEmpty() && favoritePaths != null) {
                // A path missing from logBuffer gives indexOf -1, and replace then throws, which
                // the catch absorbs.
                int pos = favoritePaths.indexOf(t);
                favoritePaths.replace(pos, pos + t.length(), "");
            }
        } catch (Exception ignored) {
        }

        handler.post(new RefreshFileCountRunnable(this));
    }
}
