/*
 * Resets the activity's share state, then posts MainActivity$RestoreStateTask$ClearIntentCallback
 * to the handler. The saved bundle and the intent are only stored here and used by that callback.
 */
package sites.google.com.hctandr.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class MainActivity$RestoreStateTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;
    public final Bundle savedState;
    public final Intent intent;

    public MainActivity$RestoreStateTask(MainActivity mainActivity, Handler handler2, Bundle bundle, Intent intent2) {
        activity = mainActivity;
        handler = handler2;
        savedState = bundle;
        intent = intent2;
    }

    @Override
    public void run() {
        MainActivity.resetShareState(activity);
        // The web view restore and the intent clearing both wait until resetShareState has
        // returned.
        handler.post(new MainActivity$RestoreStateTask$ClearIntentCallback(this));
    }
}
