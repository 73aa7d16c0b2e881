/*
 * After each edit of a mynote search field, stores the lowercased query and resets the match range
 * and replace position to zero. The replace buttons are enabled only while the query is non-empty.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import sites.google.com.hctandr.videodownloader.mynote;

public class NoteSearchWatcher implements TextWatcher
{
    public final mynote note;

    public NoteSearchWatcher(mynote note)
    {
        this.note = note;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s)
    {
        if (s != null)
        {
            note.searchQuery = s.toString().toLowerCase();
            // Zeroing the range and the replace index makes the next match start again from the
            // beginning.
            note.matchStart = 0;
            note.matchEnd = 0;
            note.setReplaceButtonsEnabled(note.searchQuery.length() > 0);
            note.replaceIndex = 0;
        }
    }
}
