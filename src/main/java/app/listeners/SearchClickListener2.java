/*
 * Click counterpart of BackKeyHandler's back-key logic. When the activity is not busy, search text
 * that differs from activity.pageKey after trimming shows the result layout and hides history.
 * Matching text reveals the link layout, the scroll view and the dialog's three buttons, and hides
 * the bottom layout. The soft keyboard is then hidden whether or not the layouts changed.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import android.support.v7.app.AlertDialog;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class SearchClickListener2 implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText searchInput;
    public final RelativeLayout resultLayout;
    public final RelativeLayout historyLayout;
    public final LinearLayout linkLayout;
    public final ScrollView scrollView;
    public final LinearLayout bottomLayout;
    public final AlertDialog alertDialog;

    public SearchClickListener2(MainActivity activity, EditText searchInput, RelativeLayout resultLayout, RelativeLayout historyLayout, LinearLayout linkLayout, ScrollView scrollView, LinearLayout bottomLayout, AlertDialog alertDialog) {
        this.activity = activity;
        this.searchInput = searchInput;
        this.resultLayout = resultLayout;
        this.historyLayout = historyLayout;
        this.linkLayout = linkLayout;
        this.scrollView = scrollView;
        this.bottomLayout = bottomLayout;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // Unlike BackKeyHandler, this part sits outside any try, so an exception here, such as a
        // null button from a dialog not yet created, propagates out of onClick.
        if (!activity.busy) {
            String text = searchInput.getText().toString();
            // Comparison is on trimmed text: "cats" and "cats " count as the same page key.
            if (!activity.pageKey.trim().equals(text.trim())) {
                resultLayout.setVisibility(View.VISIBLE);
                historyLayout.setVisibility(View.GONE);
            } else {
                linkLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // All three buttons are set visible together, and none is hidden again here.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
            }
        }
        try {
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The root view's token works whichever view in the window holds focus, and any
            // exception from the service is swallowed.
            imm.hideSoftInputFromWindow(searchInput.getRootView().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }
}
