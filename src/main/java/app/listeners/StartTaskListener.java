/*
 * Click handler that starts a HistorySaveTask2 on a background thread with a main-looper Handler.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class StartTaskListener implements View.OnClickListener{
    public final MainActivity activity;
    public StartTaskListener(MainActivity act){
        activity = act;
    }
    @Override
    public void onClick(View view) {
        // audioFocusLost is a one-shot guard: it is set before the thread starts, so later clicks
        // do nothing until other code clears it.
        if(!activity.audioFocusLost) {
            activity.audioFocusLost = true;
            final Handler handler = new Handler(activity.getMainLooper());

            HistorySaveTask2 c3 = new HistorySaveTask2(activity, handler);

            Thread thread = new Thread(c3);
            thread.start();
        }
    }
}
