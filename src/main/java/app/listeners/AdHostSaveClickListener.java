/*
 * Saves the ad-host list typed into a dialog. The exact-match checkbox state goes to "Settings",
 * and every entry in "AD_HOST1" is replaced by the lines of the input. The accepted entries are
 * mirrored in activity.pageKey, a page load is started, and the dialog's panels and buttons are
 * shown again. Multi-line input is trimmed and deduplicated before saving, while single-line input
 * is stored exactly as typed.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class AdHostSaveClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final CheckBox exactMatch;
    public final EditText input;
    public final LinearLayout adsLayout;
    public final ScrollView scrollView;
    public final LinearLayout hiddenPanel;
    public final RelativeLayout gonePanel;
    public final RelativeLayout visiblePanel;
    public final android.support.v7.app.AlertDialog dialog;

    @Override
    @SuppressLint({"ApplySharedPref", "SetTextI18n"})
    public void onClick(View view) {
        // The exact-match flag is set on the activity and committed synchronously before the host
        // list is touched.
        SharedPreferences.Editor settings = this.activity.getSharedPreferences("Settings", 0).edit();
        this.activity.exactMatch = this.exactMatch.isChecked();
        settings.putBoolean("Exactmatch", this.activity.exactMatch);
        settings.commit();
        SharedPreferences.Editor editor = this.activity.getSharedPreferences("AD_HOST1", 0).edit();
        // Clearing first means entries left from an earlier, longer save with higher indices do
        // not linger.
        editor.clear();
        editor.commit();
        // busy stays raised for the whole save and is lowered again only after pageKey is written
        // back to the field.
        this.activity.busy = true;
        int i = 0;
        String s = this.input.getText().toString();
        // Example: lines "a", " b ", "", "a" give Ads0 "a" and Ads1 "b", count 2, and pageKey
        // "a\n\nb\n\n". The blank line and the repeated "a" are skipped.
        if (s.contains("\n")) {
            this.activity.pageKey = "";
            for (String p : s.split("\n")) {
                String p2 = p.trim();
                // The duplicate check compares whole entries of the accumulated text.
                if (!p2.isEmpty() && !("\n\n" + this.activity.pageKey).contains("\n\n" + p2 + "\n\n")) {
                    editor.putString("Ads"+i, p2);
                    // Every entry ends with a blank line, so prefixing "\n\n" wraps each stored
                    // entry in "\n\n" on both sides for the duplicate check.
                    this.activity.pageKey += p2 + "\n\n";
                    i++;
                }
            }
        } else {
            // Input with no newline, even an empty one, is stored unchanged as the only entry with
            // count 1.
            editor.putString("Ads0", s);
            this.activity.pageKey = StringHelper.concat(s, "\n");
            i = 1;
        }
        // i stays zero only when every line of multi-line input was blank; then no count is
        // written, no load starts and the store stays cleared.
        if (i > 0) {
            editor.putInt("Adhost1", i);
            editor.commit();
            this.activity.startPageLoad(1, false);
        }
        // The field is rewritten with the normalized list, so it shows what was actually stored.
        this.input.setText(this.activity.pageKey);
        this.activity.busy = false;
        // Panels and the three dialog buttons (positive, negative, neutral) are restored on every
        // save, whether or not anything was stored.
        this.adsLayout.setVisibility(View.VISIBLE);
        this.scrollView.setVisibility(View.VISIBLE);
        this.hiddenPanel.setVisibility(View.INVISIBLE);
        this.gonePanel.setVisibility(View.GONE);
        this.visiblePanel.setVisibility(View.VISIBLE);
        this.dialog.getButton(-1).setVisibility(View.VISIBLE);
        this.dialog.getButton(-2).setVisibility(View.VISIBLE);
        this.dialog.getButton(-3).setVisibility(View.VISIBLE);
    }

    public AdHostSaveClickListener(MainActivity mainActivity, CheckBox checkBox, EditText editText, LinearLayout linearLayout, ScrollView scrollView, LinearLayout linearLayout2, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, android.support.v7.app.AlertDialog alertDialog) {
        this.activity = mainActivity;
        this.exactMatch = checkBox;
        this.input = editText;
        this.adsLayout = linearLayout;
        this.scrollView = scrollView;
        this.hiddenPanel = linearLayout2;
        this.gonePanel = relativeLayout;
        this.visiblePanel = relativeLayout2;
        this.dialog = alertDialog;
    }
}
