/*
 * Clears an EditText when a touch is released over its right-hand compound drawable, then gives it
 * focus. It is the same test as the mynote find-field listener, but works on any field that is
 * passed in.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class EditTextClearTouchListener implements View.OnTouchListener {

    public final EditText text;

    /**
     * The MainActivity argument is not kept; only the field is used.
     */
    public EditTextClearTouchListener(MainActivity mainActivity, EditText text) {
        this.text = text;
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // If the field has no end drawable, the index yields null and the lookup throws.
                // The catch then skips both the clear and the focus request.
                if (event.getRawX() >= (text.getRight() - text.getCompoundDrawables()[2].getBounds().width())) {

                    text.setText("");
                }
            }
            // Always request focus
            text.requestFocus();
        } catch (Exception ignored) {
        }
        // Return false to allow the default touch handling to proceed
        return false;
    }
}
