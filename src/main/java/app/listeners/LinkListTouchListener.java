/*
 * Touch listener bound to a LinkList's titleEdit. Lifting a finger over the field's right-hand
 * compound drawable empties it. Every touch event requests focus for the field.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.LinkList;

public class LinkListTouchListener implements View.OnTouchListener {
    public final LinkList list;

    public LinkListTouchListener(LinkList list) {
        this.list = list;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on the right-hand drawable clears the field
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right drawable. The tap counts when the
            // screen X reaches the field's right edge minus that drawable's width. This listener
            // has no try around the drawable access.
            if (event.getRawX() >= list.titleEdit.getRight() - list.titleEdit.getCompoundDrawables()[2].getBounds().width()) {
                list.titleEdit.setText("");
            }
        }
        list.titleEdit.requestFocus();
        // false leaves the touch unconsumed, so titleEdit still processes it normally.
        return false;
    }
}
