/*
 * Runs through the handler after MainActivity$RestoreStateTask. It restores the activity's web
 * view from the saved bundle, then empties the task's intent by replacing its extras and blanking
 * its action, data and flags.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Bundle;

public class MainActivity$RestoreStateTask$ClearIntentCallback implements Runnable {
    public final MainActivity$RestoreStateTask task;

    @Override
    public void run() {
        task.activity.webView.restoreState(task.savedState);
        // Errors while blanking the intent are ignored; the web view has already been restored by
        // then.
        try {
            task.intent.replaceExtras(new Bundle());
            task.intent.setAction("");
            task.intent.setData(null);
            task.intent.setFlags(0);
        } catch (Exception ignored) {
        }
    }

    public MainActivity$RestoreStateTask$ClearIntentCallback(MainActivity$RestoreStateTask restoreStateTask) {
        task = restoreStateTask;
    }
}
