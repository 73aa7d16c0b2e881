/*
 * Click handler that triggers the note's save task; it holds no state beyond the note reference.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.mynote;

public class NoteClickListener3 implements View.OnClickListener {

    public final mynote note;

    public NoteClickListener3(mynote note) {
        this.note = note;
    }

    @Override
    public void onClick(View v) {
        // Menjalankan penyimpanan dengan mode simpan milik catatan
        note.runSaveTask(note.saveMode);
    }
}
