/*
 * Moves the editor's cursor to the previous search match and shows the match position in the
 * status view. The match index is worked out on a new thread, then the cursor and status update
 * are posted to the main looper.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

public class SearchClickListener implements View.OnClickListener {
    public final mynote activity;

    public SearchClickListener(mynote activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Does nothing unless search is open and at least one match position exists.
        if (!activity.searchOpen || activity.matchPositions.size() < 1)
            return;
        try {
            final Handler handler = new Handler(activity.getMainLooper());
            Runnable r = new Runnable() {
                @Override
                @SuppressLint({"ApplySharedPref"})
                public void run() {
                    // If this step throws, `tempIndex` and `tempCount` keep their earlier values,
                    // and the posted step below uses those.
                    try {
                        activity.pendingText = activity.editor.getText().toString();
                        activity.tempIndex = findPreviousMatch(SearchClickListener.this);
                        activity.tempCount = activity.matchPositions.get(activity.tempIndex);
                    } catch (Exception ignored) {
                    }
                    handler.post(new Runnable() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void run() {
                            try {
                                // `tempCount` is checked against the text snapshot so
                                // `setSelection` gets an in-range offset. The status shows the
                                // 1-based index followed by `matchIndex`.
                                if (activity.tempCount >= 0 && activity.tempCount <= activity.pendingText.length()) {
                                    activity.editor.requestFocus();
                                    activity.editor.setSelection(activity.tempCount);
                                    activity.statusView.setText((activity.tempIndex + 1) + "/" + activity.matchIndex + " " + activity.getString(R.string.found));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            };
            new Thread(r).start();
        }catch (Exception ignored){

        }
    }
    // Index of the last match before the cursor; falls back to the last match.
    public static int findPreviousMatch(SearchClickListener listener) {
        // Scans from the end for the first match strictly left of the selection end. For example,
        // matches [4, 20, 35] with the cursor at 20 give index 0. With the cursor at 3 none is
        // earlier, so the result stays 2, wrapping to the last match.
        int idx = listener.activity.matchPositions.size() - 1;
        try {
            listener.activity.cursorPosition = listener.activity.editor.getSelectionEnd();
            int i = listener.activity.matchPositions.size();
            while (--i >= 0) {
                if (listener.activity.matchPositions.get(i) < listener.activity.cursorPosition) {
                    idx = i;
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return idx;
    }
}
