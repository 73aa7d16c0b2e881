/*
 * Collects the existing file paths of enabled gallery items, then reloads a folder on the
 * handler's thread. run walks allItems2 from index count-1 down to 0. It adds each enabled item's
 * note path that exists on disk to selectedPaths3, and sets isRenaming when one equals
 * playingPath. The posted step clears the PlayingList preferences if that flag is set, then calls
 * GallaryA.loadFolder with path.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class PlayingListScanner implements Runnable {
    public final sites.google.com.hctandr.videodownloader.SortConfirmClickListener holder;
    public final int count;
    public final Handler handler;
    public final String path;

    public PlayingListScanner(sites.google.com.hctandr.videodownloader.SortConfirmClickListener holder, int count, Handler handler, String path) {
        this.holder = holder;
        this.count = count;
        this.handler = handler;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            // Walking downward adds paths in reverse list order. A count larger than the list
            // throws on the first get, and the catch ends the scan with nothing added.
            for (int i = count - 1; i >= 0; i--) {
                DownloadItem item3 = holder.gallery.allItems2.get(i);
                if (item3.enabled) {
                    String path2 = item3.note;
                    // Paths whose file no longer exists are skipped, so selectedPaths3 only gains
                    // files present at scan time.
                    if (new File(path2).exists()) {
                        holder.gallery.selectedPaths3.add(path2);
                        if (path2.equals(holder.gallery.playingPath)) {
                            // The flag is only ever set to true here, so a true left from an
                            // earlier run also triggers the clear below.
                            holder.gallery.isRenaming = true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                try {
                    // PlayingList is cleared when the playing file was among the collected paths,
                    // or when the flag was already set.
                    if (holder.gallery.isRenaming) {
                        SharedPreferences sharedPrefPlay = holder.gallery.getSharedPreferences("PlayingList", android.content.Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEditorUndo = sharedPrefPlay.edit();
                        mEditorUndo.clear();
                        mEditorUndo.commit();
                    }
                    // loadFolder still runs when the clear is skipped, but not if the clear
                    // throws.
                    GallaryA.loadFolder(holder.gallery, path);
                } catch (Exception ignored) {
                }
            }
        });
    }
}
