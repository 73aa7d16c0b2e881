/*
 * Handles touches on the activity's URL field while clearPending is set, and does nothing
 * otherwise. It hides the status text and, when a lift lands on the right-hand drawable, clears
 * the field and the in-page search. It then focuses the field, opens the keyboard and sets the
 * close icon on the right.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class SearchClearTouchListener2 implements View.OnTouchListener {

    public final MainActivity activity;

    public SearchClearTouchListener2(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.clearPending) {
            if (activity.statusText.getVisibility() == View.VISIBLE) {
                activity.statusText.setVisibility(View.GONE);
            }
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The hit zone is the drawable's width measured back from the field's right
                    // edge. With getRight() at 1000 and a 60-pixel icon, a lift at raw X 940 or
                    // more clears the field. A missing right drawable throws and is caught.
                    if (event.getRawX() >= activity.urlInput.getRight() - activity.urlInput.getCompoundDrawables()[2].getBounds().width()) {
                        // Tap on the right drawable clears the text
                        activity.urlInput.setText("");
                        activity.findInPage("", false);
                    }
                }
            } catch (Exception ignored) {
                // Abaikan error jika drawable tidak ada
            }
            // Focus, keyboard and icon run on every touch event, not only on the lift.
            activity.urlInput.requestFocus();
            activity.showKeyboard(activity.urlInput);
            try {
                activity.urlInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
            } catch (Exception ignored) {
                // Abaikan error jika drawable tidak ada
            }
        }
        // Returning false leaves the event unconsumed, so the field still handles it normally.
        return false;
    }
}
