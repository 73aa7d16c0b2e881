/*
 * Switches a dialog from its button view to a text view that lists the saved ad hosts. The click
 * hides the buttons layout, the scroll view and all three dialog buttons, and shows the content
 * layout. It then rebuilds activity.pageKey from the "AD_HOST1" preferences and puts it in the
 * EditText, with the cursor at the end.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ShowAdHostsListener implements View.OnClickListener {
    public final MainActivity activity;
    public final LinearLayout buttonsLayout;
    public final ScrollView scrollView;
    public final LinearLayout contentLayout;
    public final android.support.v7.app.AlertDialog dialog;
    public final EditText editText;

    public ShowAdHostsListener(MainActivity activity, LinearLayout buttonsLayout, ScrollView scrollView, LinearLayout contentLayout, android.support.v7.app.AlertDialog dialog, EditText editText) {
        this.activity = activity;
        this.buttonsLayout = buttonsLayout;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.dialog = dialog;
        this.editText = editText;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        try {
            buttonsLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            // -1, -2 and -3 are the positive, negative and neutral button ids.
            dialog.getButton(-1).setVisibility(View.GONE);
            dialog.getButton(-2).setVisibility(View.GONE);
            dialog.getButton(-3).setVisibility(View.GONE);
            SharedPreferences prefs = activity.getSharedPreferences("AD_HOST1", 0);
            // The stored count sets how many slots are read, so only indexes 0 to count - 1 are
            // read.
            int adCount = prefs.getInt("Adhost1", 0);
            if (adCount > 0) {
                // pageKey is reset before the loop so the list is rebuilt from storage and not
                // appended to an earlier one.
                activity.pageKey = "";
                for (int index = 0; index < adCount; index++) {
                    String host = prefs.getString("Ads" + index, "");
                    // Empty slots are skipped, and a host already in the text, followed by a
                    // newline, is not added again.
                    if (host != null && !host.isEmpty() && !activity.pageKey.contains(host + "\n")) {
                        // Each host is followed by a blank line: the saved hosts "a.com", "b.com"
                        // and "a.com" give "a.com\n\nb.com\n\n".
                        activity.pageKey = activity.pageKey + host + "\n\n";
                    }
                }
                editText.setText(activity.pageKey);
                editText.setSelection(activity.pageKey.length());
            } else {
                // With no saved hosts the field is emptied and pageKey is left unchanged.
                editText.setText("");
            }
            editText.requestFocus();
        } catch (Exception ignored) {
        }
    }
}
