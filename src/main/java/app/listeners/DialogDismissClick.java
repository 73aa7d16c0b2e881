/*
 * Cancel handler for a Pages dialog. It clears the dialogOpen flag, hides the soft keyboard using
 * the clicked view's window token and dismisses the dialog if one is showing. Any failure is
 * swallowed.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.Pages;

public class DialogDismissClick implements View.OnClickListener {
    public final Pages pages;
    public final EditText input;

    public DialogDismissClick(Pages pages, EditText input) {
        this.pages = pages;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        try {
            pages.dialogOpen = false;
            // Hiding the keyboard has its own catch, so a failure there still lets the dialog be
            // dismissed below.
            try {
                input.requestFocus();
                InputMethodManager imm = (InputMethodManager) pages.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
            // The null and isShowing checks skip a dialog that was never built or is already
            // closed.
            if(pages.dialog != null) {
                if(pages.dialog.isShowing()) {
                    pages.dialog.dismiss();
                }
            }
        } catch (Exception ignored) {
        }
    }
}
