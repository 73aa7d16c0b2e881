package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.Pages;

/**
 * Touch handler for a text field with a clear icon at its end.
 */
public class ClearTextTouchListener6 implements View.OnTouchListener{
    public final EditText input;
    public ClearTextTouchListener6(Pages pages, EditText inputIn){
        input = inputIn;
    }
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // Check if the touch event is on the clear (X) button
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // It assumes a right-hand compound drawable; if there is none, the exception is
                // swallowed. Raw screen X is compared with the field's right edge, which is
                // relative to its parent.
                if (event.getRawX() >= (input.getRight() - input.getCompoundDrawables()[2].getBounds().width())) {
                    // Clear the text and request focus
                    input.setText("");
                }
            }

            // Focus is requested on every touch, not only when the field is cleared.
            input.requestFocus();
        }catch (Exception ignored){}
        return false; // Return false to allow other events (like typing) to still be handled
    }
}
