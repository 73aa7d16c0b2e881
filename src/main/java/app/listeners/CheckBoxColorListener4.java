/*
 * Keeps the text color of five mode checkboxes in step as a warning cue. Any box becoming checked
 * turns all five black. A box becoming unchecked turns all five to the warning color, but only
 * when none of the first four is still checked.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.Pages;

public class CheckBoxColorListener4 implements CompoundButton.OnCheckedChangeListener {
    /**
     * Only the first four boxes are consulted when deciding on the warning; the fifth only
     * receives color changes.
     */
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;
    public final CheckBox fifthBox;

    public CheckBoxColorListener4(Pages pages, CheckBox modeBox, CheckBox modeBox2, CheckBox modeBox3, CheckBox modeBox4, CheckBox modeBox5) {
        this.firstBox = modeBox;
        this.secondBox = modeBox2;
        this.thirdBox = modeBox3;
        this.fourthBox = modeBox4;
        this.fifthBox = modeBox5;
    }

    /**
     * Runs after the box's state has changed, so `checked` is the new state of whichever box
     * carries this listener. When an uncheck leaves any of the first four checked, no color
     * changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int color;
        // A single checked box is enough to clear the warning from all five, whether or not the
        // others are checked.
        if (checked) {
            color = Color.parseColor("#000000");
            this.firstBox.setTextColor(color);
            this.secondBox.setTextColor(color);
            this.thirdBox.setTextColor(color);
            this.fourthBox.setTextColor(color);
            this.fifthBox.setTextColor(color);
        } else if (!this.firstBox.isChecked() && !this.secondBox.isChecked() && !this.thirdBox.isChecked() && !this.fourthBox.isChecked()) {
            // Nothing selected: highlight all boxes as a warning
            color = Color.parseColor("#E68080");
            this.firstBox.setTextColor(color);
            this.secondBox.setTextColor(color);
            this.thirdBox.setTextColor(color);
            this.fourthBox.setTextColor(color);
            this.fifthBox.setTextColor(color);
        }
    }
}
