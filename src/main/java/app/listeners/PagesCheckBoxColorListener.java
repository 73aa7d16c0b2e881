/*
 * Recolors a group of five check boxes on the Pages screen together. When the box this listener is
 * attached to becomes checked, all five turn black. When it becomes unchecked while boxes two to
 * five are all unchecked, all five turn light red. Using one instance on every box keeps the
 * group's text color showing whether any selection remains.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesCheckBoxColorListener implements CheckBox.OnCheckedChangeListener{
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            firstBox.setTextColor(Color.parseColor("#000000"));
            secondBox.setTextColor(Color.parseColor("#000000"));
            thirdBox.setTextColor(Color.parseColor("#000000"));
            fourthBox.setTextColor(Color.parseColor("#000000"));
            fifthBox.setTextColor(Color.parseColor("#000000"));
        } else if(!secondBox.isChecked() && !thirdBox.isChecked() && !fourthBox.isChecked() && !fifthBox.isChecked()) {
            firstBox.setTextColor(Color.parseColor("#E68080"));
            secondBox.setTextColor(Color.parseColor("#E68080"));
            thirdBox.setTextColor(Color.parseColor("#E68080"));
            fourthBox.setTextColor(Color.parseColor("#E68080"));
            fifthBox.setTextColor(Color.parseColor("#E68080"));
        }
    }


    /**
     * These are the five boxes recolored together; only the first is excluded from the unchecked
     * test.
     */
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;
    public final CheckBox fifthBox;
    public PagesCheckBoxColorListener(Pages pages,CheckBox firstBox,CheckBox secondBox,CheckBox thirdBox,CheckBox fourthBox,CheckBox fifthBox){
        this.firstBox=firstBox;
        this.secondBox=secondBox;
        this.thirdBox=thirdBox;
        this.fourthBox=fourthBox;
        this.fifthBox=fifthBox;
    }
}
