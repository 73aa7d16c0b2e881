/*
 * Starts URL fetches or link scans as the user types in the activity's input, but only on the home
 * screen.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class UrlTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public UrlTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only `onTextChanged` does work; the before and after hooks are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Ignored while the activity is paused, outside home mode, or loading a list.
        if (!activity.isPaused && activity.homeMode && !activity.isLoadingList) {
            try {
                String text = String.valueOf(charSequence);
                // Clearing the field starts a link scan instead of a fetch.
                if (text.length() == 0) {
                    MainActivity.startLinkScan(activity);
                } else {
                    // Partially typed scheme or "www" prefixes are ignored
                    boolean isHttp = !text.isEmpty() && (text.equals("h") || text.equals("ht") || text.equals("htt") || text.equals("http") ||
                            text.equals("http:") || text.equals("http:/") || text.equals("https") || text.equals("https:") ||
                            text.equals("https:/") || text.equals("w") || text.equals("ww") || text.equals("www"));
                    if (!isHttp) {
                        String strippedText = MainActivity.stripHostPrefix(text);
                        if (activity.isLoadingList)
                            return;
                        // If stripping leaves nothing, a link scan runs, as for an empty field.
                        if (strippedText.length() > 0) {
                            MainActivity.startUrlFetch(activity, strippedText);
                        } else {
                            MainActivity.startLinkScan(activity);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
