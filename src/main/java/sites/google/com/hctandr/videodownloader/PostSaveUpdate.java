package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.view.View;

// Runs on the main thread after SaveLoadTask has finished
public class PostSaveUpdate implements Runnable {

    public final SaveLoadTask task;

    public PostSaveUpdate(SaveLoadTask saveLoadTask) {
        this.task = saveLoadTask;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // Mode 1 leaves the screen through startSave. The progress bar is not hidden in that case.
        // A file that could not be written keeps the screen and the note as they are.
        if (task.mode == 1 && !task.writeFailed) {
            mynote.startSave(task.note);
        } else {
            try {
                if (task.mode == 2 && !task.writeFailed) {
                    task.note.editor.requestFocus();
                    task.note.hideKeyboard();
                    task.note.suppressChange = true;
                    if (task.note.saveWarnLayout != null) {
                        task.note.saveWarnLayout.setVisibility(View.GONE);
                    }
                    // The prefs note was already read into savedText by SaveLoadTask. This
                    // triggers NoteRefreshTask to show it.
                    task.note.editor.setText("");  // with suppressChange set, afterTextChanged posts NoteRefreshTask
                } else {
                    task.note.progressBar.setVisibility(View.GONE);
                    task.note.hideKeyboard();
                }
            } catch (Exception ignored) {
            }
        }
        // busy is always cleared, even if SaveLoadTask skipped its work because busy was already
        // set.
        task.note.busy = false;
    }
}
