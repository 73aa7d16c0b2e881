/*
 * Handles Enter in the URL field. On key-down with non-empty text it resets the session state,
 * adjusts the URL for desktop or mobile mode and writes any change back to the field. The URL is
 * then opened 100 ms later on the main looper. The method always returns false, so the key event
 * is never consumed and other handlers still receive it.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;


import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class UrlEnterKeyListener2 implements View.OnKeyListener {
    public final MainActivity activity;

    @Override
    @SuppressLint("SetTextI18n")
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN acts, so one Enter press opens the URL once and not again on key-up.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            String enteredUrl = StringHelper.textOf(this.activity.urlField);
            if (!enteredUrl.isEmpty()) {
                try {
                    this.activity.resetSessionState();
                    if (this.activity.desktopMode) {
                        // When desktopMode is set, a mobile host is rewritten to the "www"
                        // host. Otherwise the desktop query flag is stripped.
                        if (enteredUrl.startsWith("https://m.")) {
                            enteredUrl = enteredUrl.replace("https://m.", "https://www.");
                            this.activity.urlField.setText(enteredUrl);
                        }
                    } else if (enteredUrl.contains("?app=desktop")) {
                        enteredUrl = enteredUrl.replace("?app=desktop", "");
                        this.activity.urlField.setText(enteredUrl);
                    }
                    // The delayed runnable needs an effectively final copy, because enteredUrl may
                    // have been reassigned above.
                    final String finalUrl = enteredUrl;
                    new Handler(this.activity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Errors from opening the URL are swallowed inside the delayed
                                // task.
                                activity.openLoadedUrl(finalUrl);
                            } catch (Exception unused) {
                            }
                        }
                    }, 100);
                } catch (Exception unused2) {
                }
            }
        }
        return false;
    }

    public UrlEnterKeyListener2(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
