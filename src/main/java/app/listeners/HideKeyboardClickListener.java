/*
 * Dialog button listener that hides the soft keyboard for the given view by asking the input
 * method service to close it for that view's window token; any failure is swallowed.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class HideKeyboardClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final View view;

    public HideKeyboardClickListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }
}
