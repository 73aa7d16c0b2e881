package app.listeners;

import android.content.DialogInterface;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Dialog listener that does nothing.
 */
public class NoOpDialogClick2 implements DialogInterface.OnClickListener {

    /**
     * The activity argument is accepted only to match the other listeners' constructors and is not
     * kept.
     */
    public NoOpDialogClick2(MainActivity activity) {
        // no-op
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
