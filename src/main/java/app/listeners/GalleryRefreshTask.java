/*
 * Copies the gallery's folder items into allItems2. Then, on the Handler's thread, it picks a
 * default playing item if none is set and refreshes the list for the given page and reset flag.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GalleryRefreshTask implements Runnable {
    public final GallaryA gallery;
    public final Handler handler;
    public final int page;
    public final boolean reset;

    public GalleryRefreshTask(GallaryA gallery, Handler handler, int page, boolean reset) {
        this.gallery = gallery;
        this.handler = handler;
        this.page = page;
        this.reset = reset;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {

        try {
            for (int i = 0; i < gallery.folderItems.size(); i++) {
                DownloadItem item = gallery.folderItems.get(i);
                // Each item is inserted at index 0, so the batch lands reversed at the front: a,
                // b, c end up as c, b, a.
                gallery.allItems2.add(0, item);
            }
        } catch (Exception e) {
            gallery.playingPath = "";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only when nothing is playing and a selection exists. The first folder path
                // becomes the name, the first selected path becomes the path, and the item is
                // marked prepared.
                if (gallery.playingName.isEmpty() && gallery.selectedPaths2.size() > 0) {
                    gallery.playingName = gallery.folderPaths.get(0);
                    gallery.playingPath = gallery.selectedPaths2.get(0);
                    gallery.isPrepared = true;
                }
                try {
                    GallaryA.updateListView(gallery, page, reset);
                } catch (Exception e) {
                }
            }
        });
    }
}
