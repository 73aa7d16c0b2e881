/*
 * Run on the thread that MoreButtonClickListener starts: it calls loadFolderList on the activity,
 * then posts ClearScanFlagRunnable to the main-looper handler so the loading flag is reset on that
 * thread.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class ScanFilesRunnable implements Runnable {
    public final MoreButtonClickListener owner;
    public final Handler handler;

    public ScanFilesRunnable(MoreButtonClickListener owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        ((GallaryA) owner.adapter.context).loadFolderList();
        handler.post(new ClearScanFlagRunnable(this));
    }
}
