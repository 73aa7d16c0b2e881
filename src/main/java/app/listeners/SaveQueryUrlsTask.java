/*
 * Writes the URL and path of each selected DownloadItem that has a non-null URL into the "QtmUrls"
 * preferences, then finishes the DownloadPr activity through the handler. commit blocks until the
 * values are written, which is why this runs as a Runnable.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.DownloadPr;

public class SaveQueryUrlsTask implements Runnable {
    public final DownloadPr downloader;
    public final Handler handler;


    public SaveQueryUrlsTask(DownloadPr downloader, Handler handler) {
        this.downloader = downloader;
        this.handler = handler;
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = downloader.getSharedPreferences("QtmUrls", Context.MODE_PRIVATE).edit();
        int size = downloader.allItems.size();
        int count = 0;

        for (int i = 0; i < size; i++) {
            try {
                DownloadItem item = downloader.allItems.get(i);
                if (item.selected) {
                    String url = item.url;
                    if (url != null) {
                        // A null path is saved as "unknown".
                        String path = item.path != null ? item.path : "unknown";

                        // count is incremented before use, so keys start at QueryUrl1 and
                        // QueryName1, and totalUrl equals the highest index. Example: two selected
                        // items write indexes 1 and 2, with totalUrl 2. Keys from an earlier,
                        // longer save stay in place, so totalUrl alone marks which of them are
                        // current.
                        count++;
                        editor.putString("QueryUrl" + count, url);
                        editor.putString("QueryName" + count, path);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        editor.putInt("totalUrl", count);
        editor.commit();

        handler.post(new Runnable() {
            @Override
            public void run() {
                downloader.finish();
            }
        });
    }
}
