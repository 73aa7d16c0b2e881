/*
 * Click handler that closes the controls popup if it is showing. With storage permission, it then
 * opens the system document chooser for any file type, or shows the exit warning when file access
 * is not allowed.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class OpenDocumentListener implements View.OnClickListener{
    public final MainActivity activity;
    public OpenDocumentListener(MainActivity act){
        activity = act;
    }
    @Override
    public void onClick(View v) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss(); // Close the currently open dropdown
        }

        if(activity.hasStoragePermission()) {
            try {

                if(activity.allowFileAccess) {

                    // Both flags are set before the chooser starts, so they are in place when the
                    // result comes back.
                    activity.clearPending2 = true;
                    activity.startPending = true;
                    Intent fileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    fileIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    fileIntent.setType("*/*");
                    // 2020 is the request code that comes back with the chooser's result; a
                    // failure to launch is swallowed.
                    activity.startActivityForResult(Intent.createChooser(fileIntent, "Open Page"), 2020);

                }else MainActivity.showExitWarning(activity);

            } catch (Exception ignored) {
            }
        }
    }
}
