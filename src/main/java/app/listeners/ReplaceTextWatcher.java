package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import sites.google.com.hctandr.videodownloader.mynote;

/**
 * Watches the "replace with" box of the note's replace panel: its text is the note's
 * placeholderText, which FindReplaceTask puts in place of a match. Unlike the find text it is kept
 * as typed (not lowercased).
 */
public class ReplaceTextWatcher implements TextWatcher
{
    public final mynote note;

    public ReplaceTextWatcher(mynote note)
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
        // A null Editable leaves the text set before in place.
        if (s != null)
        {
            // An emptied box stores "", so a replace then puts nothing in place of a match.
            note.placeholderText = s.toString();
        }
    }
}
