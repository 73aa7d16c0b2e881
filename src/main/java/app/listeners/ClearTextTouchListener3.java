/*
 * Clears the find field of a mynote screen when a touch is released over the field's right-hand
 * compound drawable, and then gives that field focus.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.mynote;

public class ClearTextTouchListener3 implements View.OnTouchListener {

            public final mynote note;

    public ClearTextTouchListener3(mynote mynote) {
        this.note = mynote;
    }

            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The hit test compares the raw screen X with the field's right edge minus
                        // the end drawable's width; e.g. with a right edge of 1000 and a 64-pixel
                        // icon, it clears for X of 936 or more. With no end drawable the lookup
                        // throws, and the catch skips both the clear and the focus request.
                        if(event.getRawX() >= (note.findEdit.getRight() - note.findEdit.getCompoundDrawables()[2].getBounds().width())) {
                            note.findEdit.setText("");
                        }
                    }
                    // Always request focus
                    note.findEdit.requestFocus();
                } catch (Exception ignored){}
                // Return false to allow the default touch handling to proceed
                return false;
            }        }
