/*
 * Enables the OK button only while at least one of the three check boxes is ticked, and shows its
 * text white when enabled or light grey when disabled. One instance can serve all three boxes,
 * because it rereads every box on each change instead of using the changed box's flag.
 */
package app.listeners;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CheckBoxButtonToggle implements CheckBox.OnCheckedChangeListener {
    private final CheckBox firstBox;
    private final CheckBox secondBox;
    private final CheckBox thirdBox;
    private final Button button;

    /**
     * The activity argument is not stored; only the three boxes and the button are kept.
     */
    public CheckBoxButtonToggle(MainActivity activity, CheckBox imagesCheckBox, CheckBox videosCheckBox,
                                 CheckBox audiosCheckBox, Button okButton) {
        firstBox = imagesCheckBox;
        secondBox = videosCheckBox;
        this.thirdBox = audiosCheckBox;
        this.button = okButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The result depends only on the current state of all three boxes, not on which one
        // changed. For example, unticking the second box while the first is still ticked leaves
        // the button enabled.
        if (firstBox.isChecked() || secondBox.isChecked() || thirdBox.isChecked()) {
            button.setEnabled(true);
            button.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            button.setEnabled(false);
            button.setTextColor(Color.parseColor("#E4E4E4"));
        }
    }
}
