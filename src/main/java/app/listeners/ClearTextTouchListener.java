/*
 * Clears an EditText when a finger is lifted over its right-hand compound drawable, such as a
 * clear icon.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.Pages;

public class ClearTextTouchListener implements View.OnTouchListener {
    public final EditText field;

    public ClearTextTouchListener(Pages pages, EditText field) {
        this.field = field;
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable. With a right edge of 1000
                // and an icon 64 wide, a lift at raw x 936 or more counts as a tap on it; a
                // missing drawable throws here and is swallowed.
                if (event.getRawX() >= (field.getRight() - field.getCompoundDrawables()[2].getBounds().width())) {
                    field.setText("");
                    field.requestFocus();
                    return false;
                }
            }
        } catch (Exception ignored) {
        }
        // Always false, so the EditText still handles the touch as usual.
        return false;
    }
}
