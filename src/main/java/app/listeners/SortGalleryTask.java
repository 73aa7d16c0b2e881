/*
 * Sorts gallery.items with MainActivity's ByNameDescComparator on the calling thread, then posts
 * startRefreshTask to the handler, so the refresh sees the sorted list.
 */
package app.listeners;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Sorts the gallery items, then refreshes the gallery on the handler's thread.
 */
public class SortGalleryTask implements Runnable {
    public final GallaryA gallery;
    public final Handler handler;

    public SortGalleryTask(GallaryA gallery, Handler handler) {
        this.gallery = gallery;
        this.handler = handler;
    }

    @Override
    public void run() {
        ArrayList<DownloadItem> items = gallery.items;
        // A null or empty list is not sorted, but the refresh is still posted.
        if (items != null && items.size() > 0) {
            Collections.sort(gallery.items, new MainActivity.ByNameDescComparator());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.startRefreshTask(gallery);
            }
        });
    }
}
