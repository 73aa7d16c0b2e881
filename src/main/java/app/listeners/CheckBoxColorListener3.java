/*
 * Recolors the text of two checkboxes when a box changes: if it becomes unchecked while checkA is
 * also unchecked, both checkA and checkB get "#E68080". Any other change sets both to "#000000".
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CheckBoxColorListener3 implements CheckBox.OnCheckedChangeListener {
    public final CheckBox checkA;
    public final CheckBox checkB;

    public CheckBoxColorListener3(MainActivity activity, CheckBox checkA, CheckBox checkB) {
        this.checkA = checkA;
        this.checkB = checkB;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckBox targetCheckBox;
        String color;
        // Both branches target checkA, so checkA and checkB always end up sharing one color.
        if (!isChecked && !checkA.isChecked()) {
            color = "#E68080";
            targetCheckBox = checkA;
        } else {
            color = "#000000";
            targetCheckBox = checkA;
        }
        targetCheckBox.setTextColor(Color.parseColor(color));
        checkB.setTextColor(Color.parseColor(color));
    }
}
