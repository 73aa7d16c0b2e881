/*
 * Runs the activity's loadFolderList on the calling thread, reaching the activity through its
 * owner chain. Then it posts ClearFavScanFlagRunnable to the handler so the loading flag is
 * cleared there.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class ScanFavoritesRunnable implements Runnable {
    public final MenuItemClickListener owner;
    public final Handler handler;

    public ScanFavoritesRunnable(MenuItemClickListener owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        ((GallaryA) owner.owner.adapter.context).loadFolderList();
        handler.post(new ClearFavScanFlagRunnable(this));
    }
}
