package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class SaveLoadTask implements Runnable {

    public final mynote note;
    public final int mode;                   // 0 = save, 1 = save then startSave, 2 = save then load the note from prefs
    public final Handler handler;
    /** The note's file could not be written: the note stays as it is (PostSaveUpdate). */
    public boolean writeFailed;

    public SaveLoadTask(mynote activity, int saveMode, Handler handler) {
        this.note = activity;
        this.mode = saveMode;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // If another task holds busy, nothing is saved, but PostSaveUpdate is still posted.
        if (!note.busy) {
            try {
                note.busy = true;
                if (note.usingPrefs) {
                    SharedPreferences prefs =
                            note.getSharedPreferences("ifbroswerpad", 0);
                    // The text is written to the same "content"+Size key it was read from, and the
                    // cursor is stored with it.
                    int id = prefs.getInt("Size", 1);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("content" + id, note.currentText);
                    editor.putInt("CurrentPosition", note.cursorPosition);
                    editor.commit();
                    note.savedText = note.currentText;
                } else if (!note.filePath.isEmpty()) {
                    try {
                        // An empty text is never written to the file, and savedText is then left
                        // unchanged; so it is when the write fails, and the change stays unsaved.
                        if (!note.currentText.isEmpty()) {
                            try {
                                File file = new File(note.filePath);
                                FileOutputStream stream = new FileOutputStream(file);
                                OutputStreamWriter writer = new OutputStreamWriter(stream);
                                writer.append(note.currentText);
                                writer.close();
                                stream.flush();
                                stream.close();
                                note.savedText = note.currentText;
                            } catch (Exception e) {
                                writeFailed = true;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // The prefs note is loaded only when the current note is a file that was
                    // written. When it is already in prefs, mode 2 just saves it.
                    if (mode == 2 && !writeFailed) {
                        SharedPreferences prefs =
                                note.getSharedPreferences("ifbroswerpad", 0);
                        note.cursorPosition = prefs.getInt("CurrentPosition", 0);
                        note.fontPosition = prefs.getInt("ifposition", 4);
                        int id = prefs.getInt("Size", 1);
                        note.savedText = prefs.getString("content" + id, "");
                        note.usingPrefs = true;
                        note.filePath = "";
                    }
                }
            } catch (Exception ignored) {
            }
        }
        // Always posted, so the main thread always clears busy and finishes the mode's action.
        handler.post(new PostSaveUpdate(this));
    }

}
