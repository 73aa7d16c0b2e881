/*
 * Keeps a button enabled only while at least one of three check boxes is checked. Its text colour
 * follows: white when enabled, light grey when disabled.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class SpeedDialCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final CheckBox thirdCheckBox;
    public final Button toggledButton;

    /**
     * The activity argument is not kept.
     */
    public SpeedDialCheckListener(MainActivity activity, CheckBox firstCheckBox2, CheckBox secondCheckBox2, CheckBox thirdCheckBox2, Button toggledButton) {
        this.firstCheckBox = firstCheckBox2;
        this.secondCheckBox = secondCheckBox2;
        this.thirdCheckBox = thirdCheckBox2;
        this.toggledButton = toggledButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String color;
        // All three boxes are read afresh, so the result does not depend on which box fired or on
        // isChecked.
        if (firstCheckBox.isChecked() || secondCheckBox.isChecked() || thirdCheckBox.isChecked()) {
            toggledButton.setEnabled(true);
            color = "#FFFFFF";
        } else {
            toggledButton.setEnabled(false);
            color = "#E4E4E4";
        }
        this.toggledButton.setTextColor(Color.parseColor(color));
    }
}
