/*
 * Saves a page's favicon as a JPEG in the app's files directory on a worker thread, then passes
 * the result to PageIconSaverUi through the given handler. PageRefreshTask.onReceivedIcon starts
 * it, and the saver reads the files directory through task.item.pages. The file is named after the
 * stripped host, so one host always maps to one file and a later save overwrites it.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PageIconSaver implements Runnable {

    public final PageRefreshTask task;
    public final String url;
    public final Bitmap icon;
    public final Handler handler;

    public PageIconSaver(PageRefreshTask task, String url, Bitmap icon, Handler handler) {
        this.task = task;
        this.url = url;
        this.icon = icon;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        String rootURL = Uri.parse(url).getHost();
        rootURL = MainActivity.stripHostPrefix(rootURL);

        // Hosts containing any listed fragment get no file, and saveIcon then tells
        // PageIconSaverUi to do nothing.
        boolean saveIcon = true;
        if (rootURL.contains("google.") ||
                rootURL.contains("snapchat.com") ||
                rootURL.contains("twitter.") ||
                rootURL.contains("youtube.") ||
                rootURL.contains("facebook.com") ||
                rootURL.contains("instagram.com") ||
                rootURL.contains("tiktok.com")) {
            saveIcon = false;
        }
        // The path is built even when saving is skipped, because it is passed on in both cases.
        String faviconsPath = task.item.pages.getFilesDir() + "/" + rootURL + ".jpg";
        File mFile = new File(faviconsPath);
        if (saveIcon) {
            try {
                // An exception while writing is swallowed, so saveIcon stays true and the UI step
                // still receives shouldSave as true.
                OutputStream os = new FileOutputStream(mFile);
                icon.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
            } catch (Exception error) {
            }
        }

        String finalUrl = rootURL;
        String finalPath = faviconsPath;
        // The hand-off is posted 100 ms later on the handler's thread rather than run on this
        // worker thread.
        handler.postDelayed(new PageIconSaverUi(this, saveIcon, finalUrl, finalPath), 100);

    }

}
