/*
 * Reacts to the hardware back key on the search input by restoring one of two screen states and
 * then hiding the soft keyboard. When the activity is not busy, it compares the trimmed search
 * text with activity.pageKey. A mismatch shows the result layout and hides history. A match
 * reveals the link layout, the scroll view and all three dialog buttons, and hides the bottom
 * layout. The handler never consumes the event.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import android.support.v7.app.AlertDialog;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class BackKeyHandler implements View.OnKeyListener {
    public final MainActivity activity;
    public final EditText searchInput;
    public final RelativeLayout resultLayout;
    public final RelativeLayout historyLayout;
    public final LinearLayout linkLayout;
    public final ScrollView scrollView;
    public final LinearLayout bottomLayout;
    public final AlertDialog alertDialog;

    public BackKeyHandler(MainActivity activity, EditText searchInput, RelativeLayout resultLayout, RelativeLayout historyLayout, LinearLayout linkLayout, ScrollView scrollView, LinearLayout bottomLayout, AlertDialog alertDialog) {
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
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the down half of the back press is handled, so one press acts once and not again on
        // ACTION_UP.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // While activity.busy is set, the layouts are left as they are, but the keyboard
                // is still hidden below.
                if (!activity.busy) {
                    String text = searchInput.getText().toString();
                    // Both sides are trimmed, so "abc " and " abc" count as the same key.
                    if (!activity.pageKey.trim().equals(text.trim())) {
                        resultLayout.setVisibility(View.VISIBLE);
                        historyLayout.setVisibility(View.GONE);
                    } else {
                        linkLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);

                        // AlertDialog.getButton returns null until the dialog has been created;
                        // the resulting exception lands in the catch and skips hiding the
                        // keyboard.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
                    }
                }
                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The root view's window token is used, so the keyboard closes whichever view in
                // the window holds focus.
                imm.hideSoftInputFromWindow(searchInput.getRootView().getWindowToken(), 0);
            } catch (Exception ignored) {
            }
        }
        // Returning false leaves the event unconsumed, so normal back handling still runs after
        // this.
        return false;
    }
}
