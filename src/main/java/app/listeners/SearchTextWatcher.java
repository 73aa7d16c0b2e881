package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Watches for text changes in the in-page search input field and runs a
 * search for the new text while searching is enabled.
 */
public class SearchTextWatcher implements TextWatcher {

    private final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only search while the flag is set
        if (activity.clearPending) {
            try {
                String query = String.valueOf(s);
                activity.findInPage(query, false);
            } catch (Exception e) {}
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No-op
    }
}
