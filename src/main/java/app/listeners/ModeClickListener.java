/*
 * On click, sets isLoading2 on the activity before calling MainActivity.switchMode with mode 1, so
 * the flag is already set while switchMode runs.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ModeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public ModeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.isLoading2 = true;
        MainActivity.switchMode(activity, 1);
    }
}
