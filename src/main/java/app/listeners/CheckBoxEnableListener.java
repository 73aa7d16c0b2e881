/*
 * Keeps a done button enabled only while at least one of three check boxes is ticked, and shows
 * its text in a dimmer color when none is.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.Pages;

public class CheckBoxEnableListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox cb1;
    public final CheckBox cb2;
    public final CheckBox cb3;
    public final Button doneButton;

    /**
     * The Pages argument is not stored; only the three boxes and the button are kept.
     */
    public CheckBoxEnableListener(Pages pages, CheckBox cb1, CheckBox cb2, CheckBox cb3, Button doneButton) {
        this.cb1 = cb1;
        this.cb2 = cb2;
        this.cb3 = cb3;
        this.doneButton = doneButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads all three boxes instead of the isChecked argument, so the result is the same
        // whichever box fired; e.g. unticking the last ticked box disables the button.
        if (!cb1.isChecked() && !cb2.isChecked() && !cb3.isChecked()) {
            doneButton.setEnabled(false);
            doneButton.setTextColor(Color.parseColor("#E4E4E4"));
        } else {
            doneButton.setEnabled(true);
            doneButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }
}
