/*
 * Runnable that deletes the first history entry whose URL equals the given one, then rewrites the
 * "Histories" preferences from what remains. dialogShown2 is reused as the "an entry was removed"
 * flag and is shared with the follow-up posted to the handler. That follow-up clears the
 * activity's clearing flag. If something was removed and autoCompleteList exists, it also calls
 * startUrlFetch with the current URL field text.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class HistoryRemover implements Runnable {
    public final MainActivity activity;
    /**
     * Number of entries to scan. mediaItems is indexed from 0 to count - 1, so a count larger than
     * the list throws; the catch then leaves the preferences untouched.
     */
    public final int count;
    public final String url;
    public final Handler handler;

    public HistoryRemover(MainActivity activity, int count, String url, Handler handler) {
        this.activity = activity;
        this.count = count;
        this.url = url;
        this.handler = handler;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        activity.dialogShown2 = false;
        try {

            // break stops after the first match, so only one entry is removed and the loop never
            // continues over indexes that shifted after remove.
            for (int i = 0; i < count; i++) {
                if (activity.mediaItems.get(i).url != null) {
                    if (activity.mediaItems.get(i).url.equals(url)) {
                        activity.mediaItems.remove(i);
                        activity.dialogShown2 = true;
                        break;
                    }
                }
            }
            if (activity.dialogShown2) {
                activity.historySize = activity.mediaItems.size();
                // The file is cleared and rewritten as HSize plus HURL0 to HURLn-1. Example: three
                // remaining items give HSize=3 and keys HURL0, HURL1, HURL2. An empty list commits
                // only the clear, so no HSize key remains.
                final SharedPreferences.Editor localEditor = activity.getSharedPreferences("Histories", 0).edit();
                localEditor.clear();
                if (activity.historySize > 0) {
                    localEditor.putInt("HSize", activity.historySize);
                    for (int i = 0; i < activity.historySize; i++) {
                        final String url = activity.mediaItems.get(i).url;
                        localEditor.putString("HURL" + i, url);
                    }
                }
                // commit writes synchronously and returns only after the preferences are stored,
                // which is what the ApplySharedPref suppression refers to.
                localEditor.commit();
            }
        } catch (Exception ignored) {
        }
        // The follow-up is posted even when an exception occurred above, so clearing is reset in
        // every case.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.clearing = false;
                try {
                    if (activity.dialogShown2) {
                        if (activity.autoCompleteList != null) {
                            MainActivity.startUrlFetch(activity, activity.urlField.getText().toString());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
