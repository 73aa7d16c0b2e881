/*
 * Posted by ScanFilesRunnable to a main-looper handler once loadFolderList returns. It resets the
 * GallaryA loading flag that MoreButtonClickListener set before starting the scan thread.
 */
package app.listeners;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class ClearScanFlagRunnable implements Runnable {
    public final ScanFilesRunnable owner;

    public ClearScanFlagRunnable(ScanFilesRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((GallaryA) owner.owner.adapter.context).loading = false;
    }
}
