/*
 * Colours the labels of two check boxes black when the changed box or the first box is checked,
 * and a reddish tone when neither is.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.Pages;

public class CheckBoxColorToggle implements CheckBox.OnCheckedChangeListener {
    private final CheckBox secondBox;
    private final CheckBox firstBox;

    /**
     * The holder argument is ignored.
     */
    public CheckBoxColorToggle(Pages.HomeMenuHolder itemHolder, CheckBox gifsCheckBox, CheckBox apksCheckBox) {
        firstBox = gifsCheckBox;
        secondBox = apksCheckBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        String col;
        // b is the changed box's new state, so if this listener is on the second box, unticking it
        // while the first box stays ticked still gives black.
        if (b || firstBox.isChecked())
            col = "#000000";
        else
            col = "#E68080";
        firstBox.setTextColor(Color.parseColor(col));
        secondBox.setTextColor(Color.parseColor(col));
    }
}
