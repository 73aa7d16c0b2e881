/*
 * Treats a tap on the field's right-hand compound drawable as a clear action: on finger-up within
 * that drawable's width from the right edge, the text is emptied and a separate clear icon is
 * hidden.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import sites.google.com.hctandr.videodownloader.Pages;

public class ClearTextTouchListener4 implements View.OnTouchListener
{
    public final EditText input;
    public final TextView clearIcon;

    public ClearTextTouchListener4(Pages context, EditText input, TextView clearIcon)
    {
        this.input = input;
        this.clearIcon = clearIcon;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP; both give the field focus, but only the
        // up can clear it.
        if (action == 0 || action == 1)
        {
            if (event.getAction() == 1)
            {
                // Drawable index 2 is the right-hand one and must be set. For example, with right
                // edge 700 and drawable width 60, a rawX of 640 or more clears.
                if (event.getRawX() >= input.getRight() - (input.getCompoundDrawables()[2]).getBounds().width())
                {
                    input.setText("");
                    clearIcon.setVisibility(View.GONE);
                }
            }
            input.requestFocus();
        }

        // Returning false leaves the event to the EditText's own handling as well.
        return false;
    }
}
