/*
 * Dialog button handler that hides the soft keyboard for the window of the view it was built with.
 * Any failure, such as a missing input service or window token, is swallowed.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sites.google.com.hctandr.videodownloader.Pages;

public class HideKeyboardListener implements DialogInterface.OnClickListener{
    public final Pages pages;
    public final View view;
    public HideKeyboardListener(Pages pageIn, View viewIn){
        pages = pageIn;
        view = viewIn;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            InputMethodManager imm = (InputMethodManager) pages.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The token comes from the stored view, not from the dialog that was clicked.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        }catch (Exception e){

        }
    }
}
