/*
 * Persists LinkList's navigation state and then closes that activity on the handler's thread. run
 * writes the page flags, the selected URL and the icon path into BackPagerInfo, and the update
 * state into Settings. Both use blocking commits, so the values are stored before the close step
 * is posted. The posted step hides the keyboard for the focused view and finishes the activity
 * unless loading is still in progress.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sites.google.com.hctandr.videodownloader.LinkList;

public class BackPagerSaver implements Runnable {
    public final LinkList list;
    public final String path;
    public final Handler handler;

    public BackPagerSaver(LinkList list, String path, Handler handler) {
        this.list = list;
        this.path = path;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        SharedPreferences sharedPreferencesx = list.getSharedPreferences("BackPagerInfo", 0);
        SharedPreferences.Editor editorxx = sharedPreferencesx.edit();
        editorxx.putInt("beingviewpager", 2);
        editorxx.putBoolean("needUpdateURLblock", list.needUpdateUrlBlock);
        editorxx.putBoolean("needUpdateHisinMain", list.needUpdateHistoryInMain);
        editorxx.putString("clickedlink", list.selectedUrl);
        editorxx.putString("pathICON", path);
        // commit writes synchronously, so these values are stored before the finish step below is
        // even posted.
        editorxx.commit();
        list.getSharedPreferences("Settings", 0).edit().putInt("isvaforuprequireupdte", list.updateState).commit();
        // View work and finish run on the handler's thread, and posting here defers them until
        // after both commits.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View view = list.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception ignored) {
                }
                // If list.loadingInProgress is true, the keyboard is still hidden but the activity
                // stays open, and nothing here retries the finish.
                if (!list.loadingInProgress) {
                    list.finish();
                }
            }
        });
    }
}
