/*
 * Keeps the label colour of five check boxes in step as a group. A box becoming checked turns all
 * five labels black. When a box is unchecked, the labels turn a reddish colour, but only if none
 * of the other watched boxes is still checked.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CheckBoxColorListener6 implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;
    public final CheckBox fifthBox;

    public CheckBoxColorListener6(MainActivity mainActivity, CheckBox firstBox, CheckBox secondBox, CheckBox thirdBox, CheckBox fourthBox, CheckBox fifthBox) {
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
        this.fifthBox = fifthBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String color;
        if (isChecked) {
            color = "#000000";
            firstBox.setTextColor(Color.parseColor(color));
        } else {
            // Returns early while the first, second, third or fifth box is still checked, so the
            // labels stay black; the fourth box is not part of this test.
            if (firstBox.isChecked() || secondBox.isChecked() || thirdBox.isChecked() || fifthBox.isChecked()) {
                return;
            }
            color = "#E68080";
            firstBox.setTextColor(Color.parseColor(color));
        }
        secondBox.setTextColor(Color.parseColor(color));
        thirdBox.setTextColor(Color.parseColor(color));
        fourthBox.setTextColor(Color.parseColor(color));
        fifthBox.setTextColor(Color.parseColor(color));
    }
}
