/*
 * Handles the confirm button of a dialog that carries a URL. It hides the keyboard, dismisses the
 * dialog and opens the activity's save-as dialog for that URL with the activity's current file
 * name.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class UrlLoadListener implements View.OnClickListener{

    public final MainActivity activity;
    public final View anchorView;
    public final AlertDialog dialog;
    public final String url;

    public UrlLoadListener(final MainActivity activity, final View anchorView, final AlertDialog dialog,
                           final String url){
        this.activity = activity;
        this.anchorView = anchorView;
        this.dialog = dialog;
        this.url = url;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View clickedView) {
        try{
            // The keyboard is hidden using the anchor view's window token, not the clicked
            // button's. A failure here is ignored, so the dialog still closes.
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(anchorView.getWindowToken(),0);
        }catch (Exception ignore){}
        dialog.dismiss();
        activity.showSaveAsDialog(url, activity.fileName, false);
    }
}
