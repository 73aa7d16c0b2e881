/*
 * Opens a file chosen by the user: the click first closes the controls popup, then, only when
 * hasStoragePermission is true, either starts the system document picker for any file type or,
 * when allowFileAccess is off, calls showExitWarning. clearPending2 and startPending are set just
 * before the picker starts, and any exception is ignored.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class OpenDocumentClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public OpenDocumentClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
            activity.controlsPopup.dismiss();
        }
        if (activity.hasStoragePermission()) {
            try {
                if (activity.allowFileAccess) {
                    activity.clearPending2 = true;
                    activity.startPending = true;
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setType("*/*");
                    // The chosen document comes back to the activity's onActivityResult under
                    // request code 2020.
                    activity.startActivityForResult(Intent.createChooser(intent, "Open Page"), 2020);
                } else {
                    MainActivity.showExitWarning(activity);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
