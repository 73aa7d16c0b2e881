/*
 * Clears the bound text field on click and resets the activity's pageKey to an empty string, so
 * both are empty together.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ClearTextClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final EditText input;

    @Override
    @SuppressLint("SetTextI18n")
    public void onClick(View view) {
        this.input.setText("");
        this.activity.pageKey = "";
    }

    public ClearTextClickListener(MainActivity activity, EditText editText) {
        this.activity = activity;
        this.input = editText;
    }
}
