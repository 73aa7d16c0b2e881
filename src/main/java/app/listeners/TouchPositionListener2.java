/*
 * Stores the touch point of each down and up event in the activity's popup offsets, then returns
 * false so the view still handles the touch.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * OnTouchListener that records the last down/up position as popupXOffset and popupYOffset.
 */
public class TouchPositionListener2 implements View.OnTouchListener {

    public final MainActivity activity;

    public TouchPositionListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return false;
        }
        try {
            // Coordinates are relative to the touched view and are truncated to int: 12.7 becomes
            // 12.
            activity.popupXOffset = (int) event.getX();
            activity.popupYOffset = (int) event.getY();
        } catch (Exception ignored) {
        }
        return false;
    }
}
