/*
 * Clears an EditText when the user lifts a finger over its right-hand compound drawable. The text
 * then gets focus back. Returning false in every case leaves normal touch handling, such as cursor
 * placement, to the view.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.Pages;

public class ClearTextTouchListener2 implements View.OnTouchListener {
    public final EditText editText;

    public ClearTextTouchListener2(Pages pages, EditText editText) { this.editText = editText; }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        // Index 2 of getCompoundDrawables() is the right drawable; a touch whose raw x lies within
        // that drawable's width from the view's right edge counts as a tap on it.
        if (event.getRawX() >= editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width()) {
            editText.setText("");
            editText.requestFocus();
        }
        return false;
    }
}
