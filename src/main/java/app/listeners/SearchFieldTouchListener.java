package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Handles touch events on the URL field.
 * ACTION_UP: switches the UI to search mode, clears the field when the
 * clear icon is tapped, and starts a link scan if the field is empty.
 */
public class SearchFieldTouchListener implements View.OnTouchListener {

    private final MainActivity activity;

    public SearchFieldTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint({"SetTextI18n"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.urlField.requestFocus();
            activity.urlField.setCursorVisible(true);
            activity.homeMode = true;

            if (activity.bottomBar != null) {
                // Switch to search-mode UI
                try {
                    activity.pageLabel.setVisibility(View.VISIBLE);
                    activity.bookmarkIcon.setVisibility(View.GONE);
                    activity.urlField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close, 0);
                } catch (Exception e) {
                }

                // Handle clear (X) button tap: clear text when user taps the right drawable
                try {
                    // getRawX is in screen coordinates while getRight is relative to the parent,
                    // so this hit test on the clear icon holds only when the field's parent begins
                    // at the screen's left edge.
                    float touchX = event.getRawX();
                    Rect clearBounds = activity.urlField.getCompoundDrawables()[2].getBounds();
                    int rightEdge = activity.urlField.getRight();
                    if (touchX >= rightEdge - clearBounds.width()) {
                        activity.urlField.setText("");
                    }
                    // adsEnabled is set even when the tap misses the clear icon.
                    activity.adsEnabled = true;
                } catch (Exception e) {
                }

                // If field is empty, start scanning the page for media links
                if (!activity.isPaused && activity.homeMode && !activity.isLoadingList) {
                    try {
                        int length = activity.urlField.getText().toString().length();
                        if (length == 0) {
                            MainActivity.startLinkScan(activity);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // Bottom bar not set up yet: run the init task on a background thread
                try {
                    Handler handler = new Handler(activity.getMainLooper());
                    InitAsyncTask task = new InitAsyncTask(activity, handler);
                    new Thread(task).start();
                } catch (Exception e) {
                }
            }
        }
        // Returning false lets the field go on handling the touch normally, such as cursor
        // placement.
        return false;
    }
}
