/*
 * Dialog click listener whose onClick does nothing; the activity passed to the constructor is
 * ignored.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class NoOpDialogClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    public NoOpDialogClick(MainActivity activity) {
    }
}
