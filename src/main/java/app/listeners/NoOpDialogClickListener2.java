/*
 * Dialog button listener that does nothing when clicked; the Pages argument given to its
 * constructor is not stored.
 */
package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.Pages;

public class NoOpDialogClickListener2 implements DialogInterface.OnClickListener {
    public NoOpDialogClickListener2(Pages pages) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentional no-op
    }
}
