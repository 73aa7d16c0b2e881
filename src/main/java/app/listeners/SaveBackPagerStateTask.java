/*
 * Writes the back pager state to BackPagerInfo: one page with an empty URL, plus the two update
 * flags from pages. It commits that state, and after 200 ms it marks pages as finishing and
 * finishes it; failures in that last step are ignored.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.Pages;

/**
 * Saves the back pager state, then finishes the pages screen shortly after.
 */
public class SaveBackPagerStateTask implements Runnable {
    public final Pages pages;
    public final Handler handler;

    public SaveBackPagerStateTask(Pages pages, Handler handler) {
        this.pages = pages;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        SharedPreferences bpState = pages.getSharedPreferences("BackPagerInfo", 0);
        SharedPreferences.Editor editor = bpState.edit();
        editor.putInt("beingviewpager", 1);

        editor.putBoolean("needUpdateURLblock", pages.needUpdateUrlBlock);
        editor.putBoolean("needUpdateHisinMain", pages.needUpdateHistoryInMain);

        editor.putInt("currpageNo", 1);
        editor.putInt("totalpage", 1);
        editor.putString("PageUrl0", "");
        // commit writes synchronously, so the state is stored before the finish is scheduled.
        editor.commit();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    pages.finishing = true;
                    pages.finish();
                } catch (Exception ignored69) {
                }
            }
        }, 200L);
    }
}
