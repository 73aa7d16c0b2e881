/*
 * One listener shared by five check boxes that keeps their text color in sync. Checking any box
 * turns all five labels black. Unchecking reverts them to "#E68080" only when the first, second,
 * fourth and fifth boxes are all unchecked; the third box's state is not read.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CheckBoxColorListener5 implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox firstCheckBox;
    public final CheckBox secondCheckBox;
    public final CheckBox thirdCheckBox;
    public final CheckBox fourthCheckBox;
    public final CheckBox fifthCheckBox;

    public CheckBoxColorListener5(MainActivity activity, CheckBox firstCheckBox, CheckBox secondCheckBox, CheckBox thirdCheckBox, CheckBox fourthCheckBox, CheckBox fifthCheckBox) {
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
        this.fourthCheckBox = fourthCheckBox;
        this.fifthCheckBox = fifthCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // pivot is always the first box, in both branches.
        CheckBox pivot = this.firstCheckBox;
        String color;
        if (isChecked) {
            color = "#000000";
        } else {
            // If one of these four boxes is still checked, the black color stays and nothing
            // changes.
            if (pivot.isChecked() || secondCheckBox.isChecked() || fourthCheckBox.isChecked() || fifthCheckBox.isChecked()) {
                return;
            }
            pivot = this.firstCheckBox;
            color = "#E68080";
        }
        // The same parsed color is applied to all five boxes so they always share one color.
        pivot.setTextColor(Color.parseColor(color));
        secondCheckBox.setTextColor(Color.parseColor(color));
        thirdCheckBox.setTextColor(Color.parseColor(color));
        fourthCheckBox.setTextColor(Color.parseColor(color));
        fifthCheckBox.setTextColor(Color.parseColor(color));
    }
}
