/*
 * Dialog button listener whose click does nothing and which keeps no reference to the activity it
 * is given.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    public NoOpDialogClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
