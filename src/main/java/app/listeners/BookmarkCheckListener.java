package app.listeners;

import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * The bookmark box of the bookmark dialog: OK is enabled only while one of the three boxes
 * (speed dial, bookmark, remove from speed dial) is checked, its text dimmed when it is not.
 */
public class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox speedDialBox;
    public final CheckBox bookmarkBox;
    public final CheckBox removeBox;
    public final Button okButton;

    /**
     * The activity argument is not kept; only the boxes and the OK button are needed to work out
     * the state.
     */
    public BookmarkCheckListener(MainActivity activity, CheckBox speedDialBox, CheckBox bookmarkBox, CheckBox removeBox, Button okButton) {
        this.speedDialBox = speedDialBox;
        this.bookmarkBox = bookmarkBox;
        this.removeBox = removeBox;
        this.okButton = okButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All three boxes are read, as the speed-dial box's listener does, so the two agree.
        boolean any = speedDialBox.isChecked() || bookmarkBox.isChecked() || removeBox.isChecked();
        // With no box checked, OK stays off, so the dialog can never save an empty choice.
        okButton.setEnabled(any);
        // The colour is set by hand and changes only here, so it follows the enabled state only
        // while every box carries a listener like this one.
        okButton.setTextColor(Color.parseColor(any ? "#FFFFFF" : "#E4E4E4"));
    }
}
