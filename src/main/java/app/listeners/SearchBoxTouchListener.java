/*
 * When a finger lifts over the gallery filter box, it focuses the box, shows the cursor and places
 * a close icon at the trailing end, and clears the text when the lift lands on that icon.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class SearchBoxTouchListener implements View.OnTouchListener {

    public final GallaryA activity;

    public SearchBoxTouchListener(GallaryA activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.filterInput.requestFocus();
            activity.filterInput.setCursorVisible(true);
            try {
                activity.filterInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
            } catch (Exception e) { }
            try {
                // A touch on the trailing close icon clears the filter text
                if (event.getRawX() >= activity.filterInput.getRight() - activity.filterInput.getCompoundDrawables()[2].getBounds().width()) {
                    activity.filterInput.setText("");
                }
            } catch (Exception e) { }
        }
        // Returning false lets the EditText handle the touch as well, so its normal focus and
        // cursor placement still happen.
        return false;
    }
}
