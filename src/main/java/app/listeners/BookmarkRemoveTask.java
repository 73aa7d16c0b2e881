/*
 * Deletes the first bookmark whose stored URL equals url, working through preferences where
 * bookmarks live in indexed Name, URL and addedDate keys alongside a SIZE count. When a match is
 * found, each later entry is copied one slot down, the old last slot is trimmed, SIZE drops by one
 * and the editor is committed synchronously. The URL line is also removed from the activity's
 * bookmark text and the pending flag is set. A Runnable posted to the handler then clears the
 * add-dialog flag and swaps the bookmark icon when the pending flag is set.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class BookmarkRemoveTask implements Runnable {
    public final MainActivity activity;

    public final int count;
    public final String url;
    public final SharedPreferences.Editor editor;
    public final SharedPreferences preferences;
    public final Handler handler;


    public BookmarkRemoveTask(MainActivity activity, int count, SharedPreferences preferences, String url, SharedPreferences.Editor editor, Handler handler) {
        super();
        this.activity = activity;
        this.count = count;
        this.preferences = preferences;
        this.url = url;
        this.editor = editor;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // count comes from the caller rather than being re-read from SIZE, so it has to match the
        // number of stored slots. The break below means only the first matching slot is removed.
        for (int i = 0; i < count; i++) {
            try {
                String elementUrl = preferences.getString("URL" + i, "");
                // Missing keys default to an empty string, so empty slots are skipped and never
                // matched.
                boolean shouldRemove = elementUrl != null && !elementUrl.isEmpty();
                if (shouldRemove) {
                    shouldRemove = url.equals(elementUrl);
                    if (shouldRemove) {
                        // Shift every later bookmark down by one slot
                        if ((i + 1) < count) {
                            for (int j = i + 1; j < count; j++) {
                                try {
                                    final String urlValue = preferences.getString("URL" + j, "");
                                    final String titleValue = preferences.getString("Name" + j, "");
                                    final long dateMillis = preferences.getLong("addedDate" + j, -1L);

                                    editor.putString("Name" + (j - 1), titleValue);
                                    editor.putString("URL" + (j - 1), urlValue);
                                    editor.putLong("addedDate" + (j - 1), dateMillis);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // Only the Name and URL keys of the old last slot are removed. Example:
                        // with count 3 and a match at slot 0, slots 1 and 2 move to 0 and 1, slot
                        // 2's name and URL are deleted, and SIZE becomes 2.
                        editor.remove("Name" + (count - 1));
                        editor.remove("URL" + (count - 1));
                        editor.putInt("SIZE", (count - 1));
                        editor.commit();
                        // Removes every occurrence of the URL followed by a newline from the
                        // one-URL-per-line bookmark text.
                        String entry = url + "\n";
                        activity.bookmarkText = activity.bookmarkText.replace(entry, "");
                        activity.pendingFlag = true;
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Posted so the view changes run on the handler's thread rather than on this worker.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.isAddDialogOpen = false;
                try {
                    if (activity.pendingFlag) {
                        activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
