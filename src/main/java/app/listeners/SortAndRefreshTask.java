/*
 * Sorts the gallery's items with MainActivity.BySizeComparator on the calling thread. It then
 * posts GallaryA.startRefreshTask to the handler, so the refresh starts only after sorting has
 * finished.
 */
package app.listeners;

import android.os.Handler;

import java.util.Collections;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class SortAndRefreshTask implements Runnable {
    public final GallaryA gallery;
    public final Handler handler;

    public SortAndRefreshTask(GallaryA gallery, Handler handler) {
        this.gallery = gallery;
        this.handler = handler;
    }

    @Override
    public void run() {
        Collections.sort(gallery.items, new MainActivity.BySizeComparator());
        handler.post(new Runnable() {
            @Override
            public void run() {
                GallaryA.startRefreshTask(gallery);
            }
        });
    }
}
