/*
 * Click handler that calls mynote.startFind on the note instance it was built with.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.mynote;

public class NoteClickListener implements  View.OnClickListener {
    public final mynote note;
    public NoteClickListener(mynote noteIn){
        note = noteIn;
    }
    @Override
    public void onClick(View view) {
        mynote.startFind(note);
    }
}
