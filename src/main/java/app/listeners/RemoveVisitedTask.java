/*
 * Removes one URL from the visited history, both in memory and in the stored page files. It
 * deletes the newest matching entry from the parallel historyUrls and pageDates lists. It then
 * rewrites the entry in currentUrl and in the first pp<n>.txt file, counting down from PAGELIMIT,
 * that contains it. Finally it lowers activity.checkingAll on the handler's thread.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.File;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class RemoveVisitedTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final Handler handler;

    public RemoveVisitedTask(MainActivity activity, String url, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        int count = activity.historyUrls.size();
        if (count > 0) {
            // Scanning from the end removes the last occurrence only; the break stops after one
            // match.
            for (int index = count - 1; index >= 0; index--) {
                try {
                    if (activity.historyUrls.get(index).equals(url)) {
                        activity.historyUrls.remove(index);
                        // pageDates is removed at the same index so the two lists stay aligned.
                        activity.pageDates.remove(index);
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        try {
            String basePath = activity.getFilesDir() + "/VisitedPath/";
            SharedPreferences prefs = activity.getSharedPreferences("VisitedPage", 0);
            // With no stored limit this is 0, so only pp0.txt is checked.
            int historyLimit = prefs.getInt("PAGELIMIT", 0);
            // This matches the start of an IFBUrl<url>IFB_Title entry, the same text that
            // AdHostBlockTask writes.
            String markerBase = "IFBUrl" + url + "IFB_Title";
            if (activity.currentUrl.contains(markerBase)) {
                activity.currentUrl = MainActivity.rewriteIfbEntry(activity, activity.currentUrl, url, url, 0, true);
            }
            // Counts down from the limit to 0 inclusive; only the first file that holds the entry
            // is rewritten, then the break stops the loop.
            for (int fileIndex = historyLimit; fileIndex >= 0; fileIndex--) {
                try {
                    String filePath = basePath + "pp" + fileIndex + ".txt";
                    File file = new File(filePath);
                    if (file.exists() && !file.isDirectory()) {
                        String content = MainActivity.readFileAsString(filePath);
                        if (content.contains(markerBase)) {
                            String updated = MainActivity.rewriteIfbEntry(activity, content, url, url, 0, true);
                            activity.writeFile(filePath, updated);
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        // Posted after all the steps, which swallow their own failures, so checkingAll is always
        // lowered.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.checkingAll = false;
            }
        });
    }
}
