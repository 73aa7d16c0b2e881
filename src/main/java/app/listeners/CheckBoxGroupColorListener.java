/*
 * Keeps the text of five checkboxes in one shared color. A box turning checked paints all five
 * "#000000". A box turning unchecked paints all five "#E68080", but only when none of checkA,
 * checkB, checkC or checkE is still checked.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.Pages;

public class CheckBoxGroupColorListener implements CheckBox.OnCheckedChangeListener {
    public final CheckBox checkA;
    public final CheckBox checkB;
    public final CheckBox checkC;
    public final CheckBox checkD;
    public final CheckBox checkE;

    public CheckBoxGroupColorListener(Pages pages, CheckBox checkA, CheckBox checkB, CheckBox checkC, CheckBox checkD, CheckBox checkE) {
        this.checkA = checkA;
        this.checkB = checkB;
        this.checkC = checkC;
        this.checkD = checkD;
        this.checkE = checkE;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckBox targetCheckBox;
        String color;

        if (isChecked) {
            color = "#000000";
            targetCheckBox = checkA;
        } else {
            // checkD is not part of this test, so a still-checked checkD does not stop the
            // recolor. If any of the four tested boxes is checked, the colors are left as they
            // are.
            if (checkA.isChecked() || checkB.isChecked() || checkC.isChecked() || checkE.isChecked()) {
                return;
            }
            color = "#E68080";
            targetCheckBox = checkA;
        }

        int parsedColor = Color.parseColor(color);
        targetCheckBox.setTextColor(parsedColor);
        checkB.setTextColor(parsedColor);
        checkC.setTextColor(parsedColor);
        checkD.setTextColor(parsedColor);
        checkE.setTextColor(parsedColor);
    }
}
