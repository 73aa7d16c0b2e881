/*
 * Touch listener for an EditText in Pages that reacts only to down and up events. Both request
 * focus for the field. An up event over the right-hand compound drawable first empties the text.
 * The Pages argument is not stored.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesTouchListener implements View.OnTouchListener {
    public final EditText input;

    public PagesTouchListener(Pages pages, EditText input) {
        this.input = input;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Move and cancel events fall outside this check, so they neither clear nor focus the
        // field.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            // A tap on the right-hand drawable clears the field
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Example: a right edge of 600 and a drawable 60 wide mean a release at raw X 540
                // or more clears the text. Without a right drawable, getBounds is called on null
                // and throws.
                if (event.getRawX() >= input.getRight() - input.getCompoundDrawables()[2].getBounds().width()) {
                    input.setText("");
                }
            }
            input.requestFocus();
        }
        // Returning false lets the EditText handle the event as well.
        return false;
    }
}
