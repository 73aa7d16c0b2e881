/*
 * Cancels a LinkList input dialog: it hides the soft keyboard tied to the text field, dismisses
 * the dialog and clears the list's loadingInProgress flag.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.LinkList;

public class DialogCancelListener implements View.OnClickListener {
    public final LinkList list;
    public final EditText text;
    public final AlertDialog dialog;

    public DialogCancelListener(LinkList list, EditText text, AlertDialog dialog) {
        this.list = list;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A failure while hiding the keyboard is swallowed, so the dialog is still dismissed and
        // the flag is still reset on every cancel.
        try {
            ((InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(text.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        dialog.dismiss();
        list.loadingInProgress = false;
    }
}
