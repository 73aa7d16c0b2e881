package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * The title field of the bookmark dialog: a touch on the clear icon at its end empties it, any
 * touch gives it the focus. The touch goes on to the field, so typing and the cursor still work.
 */
public class BookmarkTouchListener implements View.OnTouchListener {
    public final MainActivity activity;
    public final EditText titleField;

    public BookmarkTouchListener(MainActivity activity, EditText titleField) {
        this.activity = activity;
        this.titleField = titleField;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the point where the finger lifts counts, so one tap clears the text once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Index 2 of the compound drawables is the right (end) one. It is null when the field
            // shows no clear icon, and then nothing is cleared.
            Drawable clearIcon = titleField.getCompoundDrawables()[2];
            // The icon sits inside the right padding; the touch is in the field's own coordinates.
            if (clearIcon != null && event.getX() >= titleField.getWidth() - titleField.getPaddingRight()
                    - clearIcon.getBounds().width()) {
                titleField.setText("");
            }
        }
        // Focus is asked on every event, the down included, so the keyboard can open on the first
        // touch.
        titleField.requestFocus();
        return false;
    }
}
