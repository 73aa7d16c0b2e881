/*
 * Saves the link list screen's chosen URL, update flags and update state to shared preferences.
 * Then, on the handler's thread, it hides the soft keyboard and closes the screen unless loading
 * is still in progress. commit writes synchronously, so the values are stored before the UI step
 * is posted.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sites.google.com.hctandr.videodownloader.LinkList;

public class LinkListSaver implements Runnable {
    public final LinkList list;
    public final Handler handler;

    public LinkListSaver(LinkList list, Handler handler) {
        this.list = list;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // Two preference files are written: the URL and two flags go to one, and the update state
        // goes to Settings.
        SharedPreferences.Editor ed = list.getSharedPreferences("CallfromList", Context.MODE_PRIVATE).edit();
        ed.putString("LLINK", list.selectedUrl);
        ed.putBoolean("needUpdateURLblock", list.needUpdateUrlBlock);
        ed.putBoolean("needUpdateHisinMain", list.needUpdateHistoryInMain);
        ed.commit();
        list.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("isvaforuprequireupdte", list.updateState).commit();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The keyboard is hidden only when a view has focus, and any failure there is
                // ignored, so the finish check below still runs.
                try {
                    View vf = list.getCurrentFocus();
                    if (vf != null) {
                        InputMethodManager imm = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(vf.getWindowToken(), 0);
                    }
                } catch (Exception ignored) {
                }
                if (!list.loadingInProgress) list.finish();
            }
        });
    }
}
