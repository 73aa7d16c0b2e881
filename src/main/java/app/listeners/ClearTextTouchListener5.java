/*
 * Touch listener for an EditText with a clear icon. Lifting a finger over the field's right-hand
 * compound drawable empties the text. Every touch event, of any kind, then requests focus for the
 * field. The activity passed in is not kept.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ClearTextTouchListener5 implements View.OnTouchListener {
    public final EditText input;

    public ClearTextTouchListener5(MainActivity activity, EditText input) {
        this.input = input;
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // A tap on the right-hand drawable clears the field
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the right drawable. Example: a right edge of
                // 500 and a drawable 48 wide make any raw X of 452 or more clear the field. If
                // there is no right drawable, the null access throws, and the catch skips both the
                // clearing and the focus request.
                if (event.getRawX() >= input.getRight() - input.getCompoundDrawables()[2].getBounds().width()) {
                    input.setText("");
                }
            }
            input.requestFocus();
        } catch (Exception ignored) {
        }
        // Returning false leaves the event unconsumed, so the EditText still handles the touch
        // itself.
        return false;
    }
}
