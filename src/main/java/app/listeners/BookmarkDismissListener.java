package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Dismiss listener of the bookmark dialog: however the dialog goes (OK, cancel, back), the star
 * may open it again, and the keyboard opened for its title goes away.
 */
public class BookmarkDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public BookmarkDismissListener(MainActivity activity) {
        // Kept to reach the open-dialog flag and the window of the screen.
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The open-dialog guard of BookmarkSaveListener is cleared only here.
        activity.isAddDialogOpen = false;
        // The decor view's token is used, not a field's, because the dialog's own views may
        // already be detached when this runs. A failure is ignored; the flag above is already
        // cleared.
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }
}
