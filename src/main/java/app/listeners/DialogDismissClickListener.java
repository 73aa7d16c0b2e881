/*
 * Closes a dialog owned by `Pages`, returning focus to an optional text input.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.Pages;

public class DialogDismissClickListener implements View.OnClickListener {
    public final Pages pages;
    public final EditText textInput;

    public DialogDismissClickListener(Pages pages, EditText textInput) {
        this.pages = pages;
        this.textInput = textInput;
    }

    /**
     * Clears `dialogShown` before `updateState()`, so the state refresh already treats the dialog
     * as closed. The input is refocused only when one was supplied. Dismissal happens only if the
     * dialog exists and is showing.
     */
    @Override
    public void onClick(View view) {
        pages.dialogShown = false;
        if (textInput != null)
            textInput.requestFocus();
        pages.updateState();
        Dialog dialog = pages.dialog;
        if (dialog != null && dialog.isShowing())
            pages.dialog.dismiss();
    }
}
