/*
 * A tap on the select-all check box starts a SelectAllItemsTask on a worker thread, passing the
 * box's new checked state and a Handler bound to the UI thread's looper.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import app.listeners.SelectAllItemsTask;

public class CheckBoxClickListener implements android.view.View.OnClickListener {
    public final Pages.PageItem item;
    public final CheckBox checkBox;

    public CheckBoxClickListener(Pages.PageItem pageItem, CheckBox checkBox) {
        this.item = pageItem;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = this.checkBox.isChecked();
        // selectionRunning stops runs from overlapping. Taps made while a task is marked running
        // are ignored, and nothing in this class clears the flag.
        if (!this.item.pages.selectionRunning) {
            this.item.pages.selectionRunning = true;
            new Thread(new SelectAllItemsTask(this, isChecked, new Handler())).start();
        }
    }
}
