/*
 * Sorts the gallery's items in place with MainActivity.ByTypeComparator, then posts
 * GallaryA.startRefreshTask to the handler so the refresh runs after the sort has finished.
 */
package app.listeners;

import android.os.Handler;

import java.util.Collections;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class SortGallerySortTask implements Runnable {
    @Override
    public void run() {
        // A null or empty list is left unsorted, but the refresh is still posted.
        if (gallery.items != null && gallery.items.size() > 0) {
            // Collections.sort is stable, so items the comparator ranks equal keep their previous
            // order.
            Collections.sort(gallery.items, new MainActivity.ByTypeComparator());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.startRefreshTask(gallery);
            }
        });
    }
    public final GallaryA gallery;
    public final Handler handler;
    public SortGallerySortTask(GallaryA gallery, Handler handler){
        this.gallery=gallery;
        this.handler=handler;
    }
}
