/*
 * Click handler that focuses the given text field, hides the soft keyboard for the clicked view's
 * window, closes the activity's add-home dialog if it is showing and clears isAddDialogOpen.
 */
package app.listeners;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class KeyboardDismissClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText text;

    @Override
    public void onClick(View v) {
        // Failures while focusing or hiding the keyboard are swallowed, so the dialog is still
        // closed.
        try {
            this.text.requestFocus();
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception unused) {
        }
        if (this.activity.addHomeDialog != null && this.activity.addHomeDialog.isShowing()) {
            this.activity.addHomeDialog.dismiss();
        }
        // The flag is cleared even when the dialog was null or already hidden.
        this.activity.isAddDialogOpen = false;
    }

    public KeyboardDismissClickListener(MainActivity mainActivity, EditText editText) {
        this.activity = mainActivity;
        this.text = editText;
    }
}
