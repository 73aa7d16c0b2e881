/*
 * Keeps a submit button enabled only while at least one of three check boxes is ticked, and greys
 * its text when none is. One instance can serve all three boxes, because each change rereads every
 * box's state.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.Pages;

public class CheckBoxEnabler implements CompoundButton.OnCheckedChangeListener
{
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final Button submitButton;

    public CheckBoxEnabler(Pages pages, CheckBox box1, CheckBox box2, CheckBox box3, Button submitBtn)
    {
        this.firstBox = box1;
        this.secondBox = box2;
        this.thirdBox = box3;
        this.submitButton = submitBtn;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // Ignores the isChecked argument and tests all three boxes, so the result is the same
        // whichever box changed; for example, unticking one box while another stays ticked keeps
        // the button enabled.
        if (firstBox.isChecked() || secondBox.isChecked() || thirdBox.isChecked())
        {
            submitButton.setEnabled(true);
            submitButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else
        {
            submitButton.setEnabled(false);
            submitButton.setTextColor(Color.parseColor("#E4E4E4"));
        }
    }
}
