/*
 * Finds the next occurrence of the note's search query after the cursor and highlights it. The
 * first half of run() works on the calling thread: it reads the editor text and lower-cases the
 * part from the selection end onward. It then either records the match bounds in retryA and retryB
 * with a yellow background span, or records in founded whether the query appears anywhere in the
 * text. The posted block applies the span, moves the cursor past the match and scrolls to its
 * line; when the only matches lie before the cursor, it resets the selection to 0 and calls
 * startFind.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sites.google.com.hctandr.videodownloader.R;
import sites.google.com.hctandr.videodownloader.mynote;

public class NoteSearchTask implements Runnable {

    public final mynote note;
    public final Handler handler;

    public NoteSearchTask(mynote note, Handler main) {
        this.note=note;
        handler=main;
    }

    @Override
    public void run() {
        try {
            note.founded=false;
            note.backHightMovedFlag=false;
            note.retryA=0;
            note.retryB=0;
            note.tempText=note.editor.getText().toString();
            note.floatEnd=note.editor.getSelectionEnd();
            note.tempLowClean="";
            try {
                // substring throws when floatEnd is negative or past the end, leaving tempLowClean
                // empty.
                note.tempLowClean=note.tempText.substring(note.floatEnd).toLowerCase();
            } catch (Exception ignored) {}

            if (note.tempLowClean!=null&&note.tempLowClean.contains(note.searchQuery)) {
                // indexOf is relative to the tail, so floatEnd shifts it back into full-text
                // terms: with floatEnd 10 and a match at 4 in the tail, retryA is 14, and for a
                // 3-character query retryB is 17.
                note.retryA=note.tempLowClean.indexOf(note.searchQuery);
                note.retryA=note.retryA+note.floatEnd;
                note.retryB=note.retryA+note.searchQuery.length();
                note.backHightMovedFlag=true;
                note.spannable=new SpannableString(note.tempText);
                note.spannable.setSpan(new BackgroundColorSpan(Color.rgb(246,238,164)), note.retryA, note.retryB, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                note.retryA=0;
                note.retryB=0;
                String lowText=note.tempText.toLowerCase();
                // founded is set here only when nothing matches after the cursor, and it is true
                // only if a match exists elsewhere in the text, which is what lets the posted
                // block wrap around.
                note.founded=lowText.contains(note.searchQuery);
            }
            if (note.replaceEdit!=null) {
                InputMethodManager imm1 = (InputMethodManager) note.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(note.replaceEdit.getWindowToken(), 0);
            }
        } catch (Exception ignored) {}
        // busy is cleared before posting, so a new search can start before the UI update below has
        // run.
        note.busy=false;

        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                try {
                    // The same test is repeated on the handler's thread using the fields stored
                    // above, not a fresh read of the editor.
                    if (note.tempLowClean!=null&&note.tempLowClean.contains(note.searchQuery)) {
                        note.findNextButton.setText(note.getString(R.string.findnext));
                        note.editor.setText(note.spannable);
                        // Putting the cursor at retryB makes the next search start after this
                        // match instead of finding it again.
                        note.editor.setSelection(note.retryB);
                        try {
                            int cursor=note.editor.getSelectionStart();
                            int line = note.textLayout.getLineForOffset(cursor);
                            // The scroll target is the top of the cursor's line: the baseline plus
                            // the line ascent, which Layout reports as a negative value.
                            float yOffset = note.textLayout.getLineBaseline(line) + note.textLayout.getLineAscent(line);
                            note.scrollView.scrollTo(0, (int) yOffset);
                        } catch (Exception ignored) {}
                        note.statusView.setTextColor(Color.rgb(65,105,225));
                        note.statusView.setText(note.replaceIndex+" "+note.getString(R.string.respl));
                    } else {
                        if (note.founded) {
                            note.editor.setSelection(0);
                            // With the selection at 0, a search that starts from the selection
                            // end, as this task does, covers the whole text.
                            mynote.startFind(note);
                        }
                    }
                    if (note.replaceEdit!=null) {
                        InputMethodManager imm1 = (InputMethodManager)note.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm1.hideSoftInputFromWindow(note.replaceEdit.getWindowToken(), 0);
                    }
                    if (note.progressBar!=null) {
                        note.progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception ignored) {}
                note.busy=false;
            }

        });


    }
}
