/*
 * Used where a dialog button needs a listener but the click should not run any extra code.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.MainActivity;

/** Dialog listener that intentionally does nothing. */
public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
