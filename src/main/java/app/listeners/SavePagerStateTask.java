/*
 * Saves the Pages screen's pager state into the "BackPagerInfo" preferences, then posts a task to
 * the handler that opens MainActivity with savedState as the "state" extra and finishes Pages. The
 * stored values are a beingviewpager flag of 1, two update flags, the current page number, the
 * page count, and the current page URL under a zero-based key. The commit is synchronous, so this
 * state is written before the switch to MainActivity is posted.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class SavePagerStateTask implements Runnable{
    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        SharedPreferences.Editor editor = pages.getSharedPreferences("BackPagerInfo", Context.MODE_PRIVATE).edit();
        // The URL key is zero-based: currentPage 3 stores its URL under "PageUrl2".
        int index = pages.currentPage - 1;
        editor.putInt("beingviewpager", 1);
        editor.putBoolean("needUpdateURLblock", pages.needUpdateUrlBlock);
        editor.putBoolean("needUpdateHisinMain", pages.needUpdateHistoryInMain);
        editor.putInt("currpageNo", pages.currentPage);
        editor.putInt("totalpage", pages.pageCount);
        String key = "PageUrl" + index;
        editor.putString(key, pages.pageUrl);
        editor.commit();
        Runnable uiTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // returningToMain is set before finish(), so it is already true while Pages
                    // closes.
                    pages.returningToMain = true;
                    Intent intent = new Intent(pages, MainActivity.class);
                    intent.putExtra("state", pages.savedState);
                    pages.startActivity(intent);
                    pages.finish();
                } catch (Exception ignored) {
                }
            }
        };
        handler.post(uiTask);
    }

    public final Pages pages;
    public final Handler handler;
    public SavePagerStateTask(Pages pages, Handler handler) {
        this.pages=pages;
        this.handler=handler;
    }
}
