/*
 * Click handler that, once the activity reports storage permission, builds the playing list unless
 * history has been cleared; without permission the click does nothing.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ActionClickListener implements View.OnClickListener{
    public final MainActivity activity;
    public ActionClickListener(MainActivity act){
        activity = act;
    }
    @Override
    public void onClick(View v) {
        if(activity.hasStoragePermission()) {
            if( !activity.historyCleared) MainActivity.initPlayingList(activity);
        }
    }
}
