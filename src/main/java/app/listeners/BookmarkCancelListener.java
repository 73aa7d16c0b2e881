package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Cancel of the bookmark dialog: the keyboard of the title field goes away and the dialog closes
 * without saving (its dismiss listener frees the star).
 */
public class BookmarkCancelListener implements View.OnClickListener {
    /**
     * The activity is kept to reach the input method service and the dialog field addHomeDialog,
     * which is built elsewhere and may be null here.
     */
    public final MainActivity activity;
    public final EditText titleField;

    public BookmarkCancelListener(MainActivity activity, EditText titleField) {
        this.activity = activity;
        this.titleField = titleField;
    }

    @Override
    public void onClick(View view) {
        // The keyboard goes first, while the title field is still attached and has a window token.
        // A failure here is ignored so the dialog still closes.
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(titleField.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        // The dialog may never have been built, or may already be closed. dismiss() runs the
        // dialog's dismiss listener, which clears the open-dialog flag.
        if (activity.addHomeDialog != null && activity.addHomeDialog.isShowing()) {
            activity.addHomeDialog.dismiss();
        }
    }
}
