/*
 * When clicked while activity.busy is false, shows the top layout, the scroll view and the second
 * relative layout, removes the bottom layout and the first relative layout, and makes the dialog's
 * positive, negative and neutral buttons visible. While busy is true, clicks change nothing.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ViewVisibilityClick implements View.OnClickListener {
    private final MainActivity activity;
    private final LinearLayout topLayout;
    private final ScrollView scrollView;
    private final LinearLayout bottomLayout;
    /**
     * The dialog must already be shown, since AlertDialog.getButton returns null before the dialog
     * has been created.
     */
    private final android.support.v7.app.AlertDialog dialog;
    private final RelativeLayout firstRelativeLayout;
    private final RelativeLayout secondRelativeLayout;

    public ViewVisibilityClick(MainActivity activity, LinearLayout topLayout,
                               ScrollView scrollView, LinearLayout bottomLayout,
                               RelativeLayout firstRelativeLayout, RelativeLayout secondRelativeLayout, android.support.v7.app.AlertDialog dialog) {
        this.activity = activity;
        this.topLayout = topLayout;
        this.scrollView = scrollView;
        this.bottomLayout = bottomLayout;
        this.firstRelativeLayout = firstRelativeLayout;
        this.secondRelativeLayout = secondRelativeLayout;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (!activity.busy) {
            topLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            // GONE rather than INVISIBLE frees the space those views occupied, so the revealed
            // views can fill the dialog.
            bottomLayout.setVisibility(View.GONE);
            firstRelativeLayout.setVisibility(View.GONE);
            secondRelativeLayout.setVisibility(View.VISIBLE);
            // All three buttons are made visible together, whatever their earlier state.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
        }
    }
}
