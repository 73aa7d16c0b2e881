/*
 * Recolors the text of five check boxes from one change event. Ticking the watched box turns all
 * five black. Unticking it turns all five #E68080, but only once boxes one, three, four and five
 * are all unticked too. The five boxes are fixed at construction.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CheckBoxColorListener8 implements CompoundButton.OnCheckedChangeListener {

    public final CheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox, fifthCheckBox;

    public CheckBoxColorListener8(MainActivity activity, CheckBox firstCheckBox, CheckBox secondCheckBox, CheckBox thirdCheckBox, CheckBox fourthCheckBox, CheckBox fifthCheckBox) {
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
        this.fourthCheckBox = fourthCheckBox;
        this.fifthCheckBox = fifthCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is the new state of whichever box this listener is attached to; the other
        // boxes are read directly.
        if (isChecked) {
            firstCheckBox.setTextColor(Color.parseColor("#000000"));
            secondCheckBox.setTextColor(Color.parseColor("#000000"));
            thirdCheckBox.setTextColor(Color.parseColor("#000000"));
            fourthCheckBox.setTextColor(Color.parseColor("#000000"));
            fifthCheckBox.setTextColor(Color.parseColor("#000000"));
        } else {
            // Only the first, third, fourth and fifth boxes are read here, and if any of them is
            // still ticked nothing changes. Example: unticking while the third box is ticked
            // leaves all five colors as they were.
            if (!firstCheckBox.isChecked() && !thirdCheckBox.isChecked() && !fourthCheckBox.isChecked() && !fifthCheckBox.isChecked()) {
                firstCheckBox.setTextColor(Color.parseColor("#E68080"));
                secondCheckBox.setTextColor(Color.parseColor("#E68080"));
                thirdCheckBox.setTextColor(Color.parseColor("#E68080"));
                fourthCheckBox.setTextColor(Color.parseColor("#E68080"));
                fifthCheckBox.setTextColor(Color.parseColor("#E68080"));
            }
        }
    }

}
