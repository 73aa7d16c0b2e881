/*
 * Posted by ScanFavoritesRunnable to its handler once loadFolderList returns. It follows the owner
 * chain to the adapter's GallaryA context and clears its loading flag, so another scan can start.
 */
package app.listeners;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class ClearFavScanFlagRunnable implements Runnable {
    public final ScanFavoritesRunnable owner;

    public ClearFavScanFlagRunnable(ScanFavoritesRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((GallaryA) owner.owner.owner.adapter.context).loading = false;
    }
}
