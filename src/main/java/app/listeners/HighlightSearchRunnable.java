/*
 * Finds every case-insensitive occurrence of query in text for a mynote screen. It builds a
 * SpannableString with a background highlight on each match and records the match count and end
 * positions on the note. The search runs on whichever thread calls run(), and the view update is
 * then posted to handler. The posted part shows the highlighted text, puts the cursor at the end
 * of the first match, shows or hides the search buttons, hides the progress bar, clears
 * searchInProgress and displays the count.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;

import java.util.Locale;

import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

public class HighlightSearchRunnable implements Runnable {
    public final mynote note;
    public final String text;
    public final String query;
    public final Handler handler;

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        try {
            // highlightedText is replaced rather than reused, so highlights from an earlier search
            // never carry over.
            this.note.highlightedText = new SpannableString(this.text);
            // Both strings are lower-cased with the default locale so that matching ignores case.
            String lText = this.text.toLowerCase(Locale.getDefault());
            String lQuery = this.query.toLowerCase(Locale.getDefault());
            for (BackgroundColorSpan s : (BackgroundColorSpan[]) this.note.highlightedText.getSpans(0, this.note.highlightedText.length(), BackgroundColorSpan.class)) {
                this.note.highlightedText.removeSpan(s);
            }
            int pos = lText.indexOf(lQuery);
            int len = lQuery.length();
            this.note.matchIndex = 0;
            this.note.matchPositions.clear();
            // Example: text "Abab" with query "ab" matches at 0 and 2, giving matchIndex 2 and
            // matchPositions [2, 4]. Each search resumes after the previous match, so matches
            // never overlap: "aaa" with "aa" yields one match.
            while (pos >= 0) {
                this.note.matchIndex++;
                // The stored position is the match end, which is where the cursor is later placed.
                this.note.matchPositions.add(Integer.valueOf(pos + len));
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the highlight does not grow when text is
                // typed at either edge.
                this.note.highlightedText.setSpan(new BackgroundColorSpan(Color.rgb(246, 238, 164)), pos, pos + lQuery.length(), 33);
                pos = lText.indexOf(lQuery, pos + lQuery.length());
            }
        } catch (Exception unused) {
        }
        // Views are touched only inside this posted block, so handler has to run on the UI thread.
        this.handler.post(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                try {
                    note.editor.setEnabled(true);
                    note.editor.requestFocus();
                    if (note.matchIndex > 0) {
                        note.editor.setText(note.highlightedText);
                        int firstPos = ((Integer) note.matchPositions.get(0)).intValue();
                        // The cursor moves only when the first match ends strictly inside the
                        // text; e.g. text "ab" with query "ab" ends at 2, which equals the length,
                        // so the cursor is not moved.
                        if (firstPos >= 0 && firstPos < note.highlightedText.toString().length()) {
                            try {
                                note.editor.setSelection(firstPos);
                            } catch (Exception unused) {
                            }
                        }
                        try {
                            note.searchButtonsLayout.setVisibility(View.VISIBLE);
                        } catch (Exception unused2) {
                        }
                    } else {
                        try {
                            note.searchButtonsLayout.setVisibility(View.GONE);
                        } catch (Exception unused3) {
                        }
                    }
                    try {
                        note.progressBar.setVisibility(View.GONE);
                    } catch (Exception unused4) {
                    }
                    note.searchInProgress = false;
                } catch (Exception unused5) {
                }
                // These lines sit after the try block, so they still run when the block above
                // threw.
                note.editor.setEnabled(true);
                note.statusView.setVisibility(View.VISIBLE);
                note.statusView.setText(note.matchIndex + " " + note.getString(R.string.found));
            }
        });
    }

    public HighlightSearchRunnable(mynote mynote, String str, String str2, Handler handler) {
        this.note = mynote;
        this.text = str;
        this.query = str2;
        this.handler = handler;
    }
}
