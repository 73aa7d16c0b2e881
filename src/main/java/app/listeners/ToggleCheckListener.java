/*
 * Copies the changed box's checked state into activity.bingEngine and sets box to the opposite
 * state. After any change, box therefore shows the inverse of the value just stored.
 */
package app.listeners;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ToggleCheckListener implements CheckBox.OnCheckedChangeListener {
    public final MainActivity activity;
    public final CheckBox box;

    public ToggleCheckListener(MainActivity activity, CheckBox box) {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.bingEngine = isChecked;
        box.setChecked(!isChecked);
    }
}
