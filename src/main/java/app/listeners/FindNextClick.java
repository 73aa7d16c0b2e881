/*
 * Moves the note editor's cursor to the next search match. On click, when search is open and at
 * least one match exists, a background thread picks the first stored match position after the
 * selection end, wrapping to the first match when none is later. It then posts to the main looper,
 * which selects that position and shows "n/total found" in the status view, with matchIndex as the
 * total. The noteView fields pendingText, tempIndex and tempCount carry the result from the worker
 * thread to the posted runnable.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

public class FindNextClick implements View.OnClickListener {

    public final mynote noteView;

    public FindNextClick(mynote noteView) {
        this.noteView = noteView;
    }

    // Index of the first match after the cursor, or 0 to wrap around.
    public static int findNextIndex(FindNextClick outer) {
        int x = 0;
        try {
            // As a side effect, the selection end is stored in noteView.cursorPosition. Example:
            // with matchPositions [5, 20, 40] and selection end 20, the result is 2, because 40 is
            // the first strictly greater position. With selection end 45 the result is 0. An
            // exception also yields 0.
            outer.noteView.cursorPosition = outer.noteView.editor.getSelectionEnd();
            int sizin = outer.noteView.matchPositions.size();
            for (int nz = 0; nz < sizin; nz++) {
                if (outer.noteView.matchPositions.get(nz) > outer.noteView.cursorPosition) {
                    x = nz;
                    break;
                } else {
                    x = 0;
                }
            }
        } catch (Exception e) {
        }
        return x;
    }

    @Override
    public void onClick(View view) {
        if (noteView.searchOpen) {
            if (noteView.matchPositions.size() >= 1) {
                try {
                    final Handler handler = new Handler(noteView.getMainLooper());
                    // tempCount is reset before the worker runs, so if the lookup throws, the
                    // posted step selects 0 rather than a stale position.
                    noteView.tempCount = 0;
                    Runnable runnable = new Runnable() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void run() {
                            try {
                                noteView.pendingText = noteView.editor.getText().toString();
                                noteView.tempIndex = findNextIndex(FindNextClick.this);
                                noteView.tempCount = noteView.matchPositions.get(noteView.tempIndex);
                            } catch (Exception ignored) {
                            }
                            handler.post(new Runnable() {
                                @SuppressLint("SetTextI18n")
                                @Override
                                public void run() {
                                    try {
                                        // The range check against the text snapshot keeps
                                        // setSelection from getting an offset past the end of the
                                        // text. The status shows tempIndex + 1, so the first match
                                        // reads as 1.
                                        if (noteView.tempCount >= 0 && noteView.tempCount <= noteView.pendingText.length()) {
                                            noteView.editor.requestFocus();
                                            noteView.editor.setSelection(noteView.tempCount);
                                            noteView.statusView.setText((noteView.tempIndex + 1) + "/" + noteView.matchIndex + " " + noteView.getString(R.string.found));
                                        }
                                    } catch (Exception ignored) {

                                    }
                                }
                            });
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
