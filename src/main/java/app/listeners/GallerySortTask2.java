/*
 * Sorts the gallery's items newest first on whichever thread runs it, then posts the gallery
 * refresh to the given handler.
 */
package app.listeners;

import android.os.Handler;

import java.util.Collections;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class GallerySortTask2 implements Runnable{

    public final GallaryA gallery;
    public final Handler handler;
    public GallerySortTask2(GallaryA gallery, Handler main){
        this.gallery=gallery;
        handler=main;
    }

    @Override
    public void run() {
        // A null or empty list skips the sort, but the refresh is still posted.
        if (gallery.items!=null&&gallery.items.size()>0) {
            Collections.sort(gallery.items, new MainActivity.ByDateDescComparator());
        }
        // Posting runs the refresh on the handler's thread rather than on the sorting thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.startRefreshTask(gallery);
            }
        });
    }
}
