/*
 * Sorts the gallery's items in place with MainActivity's ByTypeDescComparator on a worker thread,
 * then posts GallaryA.startRefreshTask to the handler so the refresh runs only after sorting
 * finishes.
 */
package app.listeners;

import android.os.Handler;

import java.util.Collections;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class GallerySortTask implements Runnable {
    public final GallaryA gallery;
    public final Handler handler;

    public GallerySortTask(GallaryA gallery, Handler handler) {
        super();
        this.gallery = gallery;
        this.handler = handler;
    }

    @Override
    public void run() {
        // A null or empty list skips the sort, but the refresh is still posted.
        if (gallery.items != null && gallery.items.size() > 0) {
            Collections.sort(gallery.items, new MainActivity.ByTypeDescComparator());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.startRefreshTask(gallery);
            }
        });
    }
}
