/*
 * Hands a click to the static mynote.startSave for the note this listener was built with, ignoring
 * the clicked view.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.mynote;

public class NoteClickListener2 implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        mynote.startSave(note);
    }

    public final mynote note;
    public NoteClickListener2(mynote note){
        this.note=note;
    }
}
