/*
 * When a touch ends, moves focus to the note editor and hides the save warning if it exists.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import sites.google.com.hctandr.videodownloader.mynote;

/**
 * Touch listener for the note editor area.
 */
public class NoteTouchListener implements View.OnTouchListener {
    public final mynote note;

    public NoteTouchListener(mynote note) {
        this.note = note;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Action 1 is MotionEvent.ACTION_UP. Returning false below lets the touched view still
        // handle the event.
        if (event.getAction() == 1) {
            note.editor.requestFocus();
            LinearLayout saveWarnLayout = note.saveWarnLayout;
            if (saveWarnLayout != null) {
                saveWarnLayout.setVisibility(View.GONE);
            }
        }
        return false;
    }
}
