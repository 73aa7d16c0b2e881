/*
 * Recolours the text of five check boxes together as their checked state changes. All five turn
 * black once any box becomes checked. They turn a pink-red warning colour only when a box is
 * unchecked and none of the first four remain checked.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CheckBoxColorListener7 implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox checkBox1;
    public final CheckBox checkBox2;
    public final CheckBox checkBox3;
    public final CheckBox checkBox4;
    public final CheckBox checkBox5;

    /**
     * The activity argument is not stored; it is only part of the signature.
     */
    public CheckBoxColorListener7(MainActivity activity, CheckBox checkBox12, CheckBox checkBox22, CheckBox checkBox32, CheckBox checkBox42, CheckBox checkBox5) {
        this.checkBox1 = checkBox12;
        this.checkBox2 = checkBox22;
        this.checkBox3 = checkBox32;
        this.checkBox4 = checkBox42;
        this.checkBox5 = checkBox5;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String color;
        // Any box turning on sets all five black at once, whatever the state of the others.
        if (isChecked) {
            color = "#000000";
        } else if (checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked() || checkBox4.isChecked()) {
            return;
        } else {
            color = "#E68080";
        }
        checkBox1.setTextColor(Color.parseColor(color));
        checkBox2.setTextColor(Color.parseColor(color));
        checkBox3.setTextColor(Color.parseColor(color));
        checkBox4.setTextColor(Color.parseColor(color));
        checkBox5.setTextColor(Color.parseColor(color));
    }
}
