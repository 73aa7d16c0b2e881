/*
 * Colors the text of two checkboxes together: both get the first color when the box that fired or
 * firstBox is checked, otherwise the second, so secondBox's own state counts only when it is the
 * box that fired.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.Pages;

public class CheckedColorListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox secondBox;
    public final CheckBox firstBox;

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
        String color;
        if (checked || firstBox.isChecked()) {
            color = "#000000";
        } else {
            color = "#E68080";
        }
        secondBox.setTextColor(Color.parseColor(color));
        firstBox.setTextColor(Color.parseColor(color));
    }

    public CheckedColorListener(final Pages.HomeMenuHolder holder, final CheckBox ignoreCases, final CheckBox ignoreAccents) {
        firstBox = ignoreCases;
        secondBox = ignoreAccents;
    }
}
