/*
 * Colors the text of two checkboxes as a pair: black when the box that fired or the first box is
 * checked, and light red otherwise.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CheckBoxColorListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox firstBox;
    public final CheckBox secondBox;

    public CheckBoxColorListener(MainActivity activity, CheckBox firstBox, CheckBox secondBox) {
        super();
        this.firstBox = firstBox;
        this.secondBox = secondBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The second box's own state is never read. Example: if the second box is unchecked while
        // the first is checked, both boxes stay black.
        int color;
        // Both boxes turn red when neither is checked
        if (isChecked || firstBox.isChecked()) {
            color = Color.parseColor("#000000");
        } else {
            color = Color.parseColor("#E68080");
        }

        secondBox.setTextColor(color);
        firstBox.setTextColor(color);
    }
}
