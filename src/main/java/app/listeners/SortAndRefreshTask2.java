/*
 * Sorts the gallery's items with `MainActivity.BySizeDescComparator`, then posts the gallery
 * refresh to `handler` so it runs after the sort.
 */
package app.listeners;

import android.os.Handler;

import java.util.Collections;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class SortAndRefreshTask2 implements Runnable {
    public final GallaryA gallery;
    public final Handler handler;

    public SortAndRefreshTask2(GallaryA gallery, Handler handler){
        this.gallery = gallery;
        this.handler = handler;
    }
    @Override
    public void run() {
        // A null or empty list is not sorted, but the refresh is still posted.
        if (gallery.items!= null && gallery.items.size()>0){
            Collections.sort(gallery.items, new MainActivity.BySizeDescComparator());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.startRefreshTask(gallery);
            }
        });
    }
}
