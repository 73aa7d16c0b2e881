/*
 * Clears the text field when a touch is released over its right-hand compound drawable, and
 * requests focus for the field on every touch.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.LinkList;

public class EditTextClearListener implements View.OnTouchListener {
    private final EditText editText;

    public EditTextClearListener(LinkList linkListActivity, EditText editText) {
        this.editText = editText;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 is the right-hand drawable, and the hit zone is a strip of its width ending
            // at the field's right edge. For example, with right 400 and width 48, a release at X
            // 352 or more clears the text.
            if (event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width())) {
                editText.setText("");
            }
        }
        editText.requestFocus();
        // Returning false leaves the event unconsumed, so the EditText's normal touch handling
        // still runs.
        return false;
    }
}
