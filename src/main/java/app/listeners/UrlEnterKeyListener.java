package app.listeners;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;


import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Listener for the ENTER key on the URL input field.
 * After a 200ms delay it resets the search state and, if the entered
 * text is non-empty, puts it in the URL field and opens it.
 */
public class UrlEnterKeyListener implements View.OnKeyListener {

    private final MainActivity activity;

    public UrlEnterKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The clearing flag blocks repeated Enter events until the delayed task has run or
        // scheduling has failed.
        if (keyCode == KeyEvent.KEYCODE_ENTER && !activity.clearing) {
            try {
                activity.clearing = true;
                activity.showRecentPanel();
                // Short delay, then reset and navigate
                Handler handler = new Handler(activity.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.resetSearchState();
                        activity.clearing = false;
                        // The URL is read only after resetSearchState has run.
                        String url = StringHelper.textOf(activity.urlInput);
                        if (!url.isEmpty()) {
                            activity.urlField.setText(url);
                            activity.openLoadedUrl(url);
                        }
                    }
                }, 200L);
            } catch (Exception e) {
                activity.clearing = false;
            }
        }
        return false;
    }
}
