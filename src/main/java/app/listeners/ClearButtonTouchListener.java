/*
 * Touch handler for a text field whose right-hand compound drawable acts as a clear icon. Lifting
 * a finger over that icon empties the field and hides a separate clear view; every touch also asks
 * focus for the field.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ClearButtonTouchListener implements View.OnTouchListener {
    public final EditText editText;
    public final TextView clearButton;

    public ClearButtonTouchListener(MainActivity activity, EditText dataLink, TextView clearText) {
        this.editText = dataLink;
        this.clearButton = clearText;
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Only ACTION_UP counts, and the hit area is a strip as wide as the right drawable,
            // ending at the field's right edge; any exception while testing this is swallowed.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && event.getRawX() >= (editText.getRight() - editText.getCompoundDrawables()[2].getBounds().width())) {
                editText.setText("");
                clearButton.setVisibility(View.GONE);
            }
            editText.requestFocus();
        } catch (Exception ignored) {
        }
        // Returning false leaves the touch unconsumed, so the field still handles it normally.
        return false;
    }
}
