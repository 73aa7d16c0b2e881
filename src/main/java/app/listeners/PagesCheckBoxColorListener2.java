/*
 * Recolors the text of five check boxes from one change event. Ticking the watched box turns all
 * five black. Unticking it turns all five #E68080, but only when boxes one, three, four and five
 * are unticked as well. The Pages argument is not kept.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesCheckBoxColorListener2 implements CompoundButton.OnCheckedChangeListener {

    public final CheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox, fifthCheckBox;

    public PagesCheckBoxColorListener2(Pages pages, CheckBox firstCheckBox, CheckBox secondCheckBox, CheckBox thirdCheckBox, CheckBox fourthCheckBox, CheckBox fifthCheckBox) {
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
        this.fourthCheckBox = fourthCheckBox;
        this.fifthCheckBox = fifthCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is the new state of the box this listener is attached to; the others are
        // queried directly.
        if (isChecked) {
            firstCheckBox.setTextColor(Color.parseColor("#000000"));
            secondCheckBox.setTextColor(Color.parseColor("#000000"));
            thirdCheckBox.setTextColor(Color.parseColor("#000000"));
            fourthCheckBox.setTextColor(Color.parseColor("#000000"));
            fifthCheckBox.setTextColor(Color.parseColor("#000000"));
        } else {
            // The first, third, fourth and fifth boxes are the ones read here, and if any is still
            // ticked the colors stay. Example: unticking with the fifth box ticked leaves every
            // color unchanged.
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
