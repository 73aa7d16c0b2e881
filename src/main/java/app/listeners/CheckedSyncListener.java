/*
 * Keeps an activity flag and a second checkbox opposite to the box this listener watches, so the
 * two boxes act as an either/or pair.
 */
package app.listeners;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class CheckedSyncListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final CheckBox checkBox;

    public CheckedSyncListener(MainActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    /**
     * Sets `bingEngine` to the inverse of the new state and pushes the same inverse onto the other
     * box. If that box carries a listener of this type pointing back, the echo sets this box to
     * `b`, which it already holds, so no further callback fires.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        this.activity.bingEngine = !b;
        this.checkBox.setChecked(!b);
    }
}
