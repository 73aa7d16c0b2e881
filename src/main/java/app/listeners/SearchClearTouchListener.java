/*
 * Clears the replaceEdit text when a touch is released over its right compound drawable, and
 * requests focus for the field on each touch.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.mynote;

public class SearchClearTouchListener implements View.OnTouchListener {
    public final mynote searchBox;

    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            // Clear the text when the touch ends on the right-hand drawable
            if (motionEvent.getAction() == 1
                    && motionEvent.getRawX() >= this.searchBox.replaceEdit.getRight() - this.searchBox.replaceEdit.getCompoundDrawables()[2].getBounds().width()) {
                this.searchBox.replaceEdit.setText("");
            }
            this.searchBox.replaceEdit.requestFocus();
        } catch (Exception e) {
        }
        // Returning false lets the field handle the touch as well.
        return false;
    }

    public SearchClearTouchListener(mynote enote) {
        this.searchBox = enote;
    }
}
