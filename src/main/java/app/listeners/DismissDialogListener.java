package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Closes the given dialog on click; the activity argument is not kept.
 */
public class DismissDialogListener implements View.OnClickListener {

    public final a.b.g.a.d_2 dialog;

    public DismissDialogListener(MainActivity activity, a.b.g.a.d_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
