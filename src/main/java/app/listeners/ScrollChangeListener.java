/*
 * Scroll handler that acts only while a drag is flagged and no clear is pending. A scroll step of
 * more than 45 pixels down collapses the animated view over 250 ms, one of more than 45 up flashes
 * the bar, and the drag flag is then cleared.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ScrollChangeListener implements View.OnScrollChangeListener{
    public final MainActivity activity;
    public ScrollChangeListener(MainActivity act){
        activity = act;
    }
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if( activity.animating && !activity.clearPending) {
            int deltaY = scrollY - oldScrollY;
            try {
                if (deltaY > 45) { // Detect significant movement (downward scroll)
                    // animating2 is set so later scroll events skip the collapse;
                    // FlagResetRunnable is posted 255 ms later, just after the 250 ms collapse.
                    if (!activity.fadeDone && !activity.animating2) {
                        activity.animating2 = true;
                        MainActivity.collapseView(activity.animView, 250); // Collapse on scroll
                        new Handler(activity.getMainLooper()).postDelayed(new FlagResetRunnable(activity), 255L);
                    }
                } else if (deltaY < -45) {
                    activity.flashBar();
                    //Scrolled up
                }
                // Clearing animating here, and on failure, means only one scroll event is handled
                // per flagged drag.
                activity.animating = false;
            }catch (Exception e){
                activity.animating = false;
            }

        }
    }
}
