/*
 * On click either rebuilds the playing list or opens the last file, depending on the activity's
 * historyIndex.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class MultiTapClickListener implements View.OnClickListener {

    private final MainActivity activity;

    public MultiTapClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            // Above 1, the list is rebuilt only when storage permission is held; at 1 or less,
            // lastFilePath is opened. After either path historyIndex returns to 0, unless a call
            // threw first.
            if (activity.historyIndex > 1) {
                if (activity.hasStoragePermission()) {
                    MainActivity.initPlayingList(activity);
                }
            } else {
                activity.openFile(activity.lastFilePath);
            }
            activity.historyIndex = 0;
        } catch (Exception e) {}
    }
}
