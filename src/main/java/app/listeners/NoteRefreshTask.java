/*
 * Restores the note screen after loading: it puts savedText in the editor with the saved cursor
 * position and font size, and hides the open item for browserStatus 1. It then re-enables menu
 * group 0 after half a second, shows the text's byte size (with the file path when a file is
 * used), and hides the progress bar. Each step has its own try block, so a failure in one does not
 * skip the rest.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.mynote;

public class NoteRefreshTask implements Runnable {
    private final mynote note;

    public NoteRefreshTask(mynote note) {
        this.note = note;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void run() {
        if (note.savedText != null && !note.savedText.isEmpty()) {
            try {
                note.editor.setText(note.savedText);
                // The cursor is restored only when it lies within the text, since setSelection
                // beyond the length throws.
                if (note.cursorPosition <= note.savedText.length()) {
                    note.editor.setSelection(note.cursorPosition);
                    note.editor.requestFocus();
                }
                // The font index maps to 8 + 2 × index sp; for example, index 4 gives 16. Results
                // outside 8–32 leave the size unchanged.
                int tSize = note.fontPosition * 2 + 8;
                if (tSize >= 8 && tSize <= 32)
                    note.editor.setTextSize(tSize);
            } catch (Exception ignored) {
            }
            try {
                if (note.browserStatus == 1 && note.openItem != null)
                    note.openItem.setVisible(false);
            } catch (Exception ignored) {
            }
        }
        try {
            // re-enable items
            new Handler(note.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (note.optionsMenu != null)
                        note.optionsMenu.setGroupEnabled(0, true);
                }
            }, 500);
        } catch (Exception ignored) {
        }
        try {
            // The byte length uses the default charset, which is UTF-8 on Android, so "é" counts
            // as 2 bytes.
            if (note.usingPrefs || note.filePath.isEmpty())
                note.statusView.setText(MainActivity.formatFileSize((note.savedText.getBytes().length)));
            else
                note.statusView.setText(note.filePath + " [" + MainActivity.formatFileSize((note.savedText.getBytes().length)) + "]");
        } catch (Exception ignored) {
        }
        try {
            note.progressBar.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }
}
