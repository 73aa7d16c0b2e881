/*
 * Handles the back button for the main activity by picking one navigation step from its current
 * state. With no home layout, it stops any web page load and then either rebuilds the home layout,
 * if page items exist, or loads a page on a background thread. With a home layout present, it
 * closes a visible search, shows the recent panel or restores the home view, checked in that
 * order.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class BackButtonListener implements View.OnClickListener {
    public final MainActivity activity;
    public BackButtonListener(MainActivity activity){
        this.activity=activity;

    }
    @Override
    public void onClick(View v) {
        // A null homeLayout selects the web-page branch; the else branch covers every state where
        // the home layout is present.
        if (activity.homeLayout==null) {
            if (activity.webView!= null) {
                activity.webView.stopLoading();
                // The flag is raised only when a web view exists to be stopped.
                activity.backPending=true;
            }
            if (activity.pageItems.size() > 0) {
                activity.setupHomeLayout();
            } else {
                activity.homeButton.setImageResource(R.drawable.ic_homemenu);
                try {
                    Handler handler = new Handler(activity.getMainLooper());
                    // The handler is bound to the main looper, which is how the background task
                    // can post work back to the UI thread; any failure creating or starting the
                    // thread is swallowed.
                    Runnable runnable = new PageLoadRunnable2(activity, handler, true);
                    Thread thread = new Thread(runnable);
                    thread.start();
                } catch (Exception ignored) {}
            }
        } else {
            // A visible page label takes priority, so the search is closed before clearPending is
            // even checked.
            if (activity.pageLabel != null && activity.pageLabel.getVisibility() == View.VISIBLE) {
                activity.closeSearch(true);
            } else if (activity.clearPending) {
                activity.showRecentPanel();
            } else {
                activity.restoreHomeView();
            }
        }

    }
}
