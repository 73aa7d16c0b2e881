/*
 * Dialog button handler that ignores the click; the activity passed to the constructor is not
 * kept.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class EmptyMainDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    public EmptyMainDialogListener(MainActivity mainActivity) {
    }
}
