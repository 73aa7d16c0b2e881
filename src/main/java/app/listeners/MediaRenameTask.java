/*
 * Toggles a leading dot on the name of each enabled item among the first count gallery items. A
 * name with a dot loses it; a name without one gains it. The rename goes through java.io.File when
 * useFileApi is set, or else through the DocumentFile store. After each successful rename of an
 * image or video, the media scanner is asked to rescan both paths. Then, on the handler's thread,
 * the selection state is reset and handleBack runs.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import android.support.v4.provider.DocumentFile;
import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class MediaRenameTask implements Runnable {
    public final int count;
    public final Handler handler;
    public final GallaryA gallery;
    public final DocumentFile store;

    public MediaRenameTask(GallaryA localGallaryA, int total, DocumentFile store, Handler uiHandler) {
        gallery = localGallaryA;
        count = total;
        this.store = store;
        handler = uiHandler;
    }
    @Override
    public void run() {
        // sortAscending is reset here and set true if any file gained a dot during this pass.
        gallery.sortAscending = false;
        String oldName="";
        String oldPath="";
        if (count>0){
            for (int j=0;j<count;j++){
                DownloadItem item = gallery.items.get(j);
                if (item.enabled) {
                    // Cleared before renaming, so an item whose rename fails still ends up unset.
                    item.enabled=false;
                    oldName=item.label;
                    oldPath=item.note;
                    String newName, filePath;
                    // Toggle the leading dot of the file name
                    if (oldName.startsWith(".")) {
                        newName=oldName.substring(1, oldName.length());
                        filePath=newName;
                    }
                    else {
                        newName="."+oldName;
                        filePath=oldName;
                        if (!gallery.sortAscending) { gallery.sortAscending=true;}
                    }
                    // The new path is built by replacing the old name inside the old path with the
                    // new one.
                    String newPath = oldPath.replace(oldName, newName);
                    final File oldFile = new File(oldPath);
                    // Reset for each item so the previous item's result cannot carry over.
                    gallery.operationDone=false;
                    if (gallery.useFileApi) {
                        final File newFile = new File(newPath);
                        gallery.operationDone = oldFile.renameTo(newFile);
                    } else {
                        // The document is looked up by its current name in store; if none is
                        // found, operationDone stays false and the item is left unchanged.
                        DocumentFile document = store.findFile(oldName);
                        if (document!=null) { gallery.operationDone=document.renameTo(newName);}
                    }
                    // The item's path and label are updated only when the rename succeeded.
                    if (gallery.operationDone){
                        item.note = newPath;
                        item.label = newName;
                        if (MainActivity.isImageName(filePath)||MainActivity.isVideoFile(filePath)) {
                            try {
                                // Both the old and the new path are scanned, so the scanner sees
                                // the old entry go and the new one appear; each broadcast fails on
                                // its own.
                                final Uri uri = Uri.parse(oldPath);
                                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                scanFileIntent.setData(uri);
                                gallery.sendBroadcast(scanFileIntent);
                            }
                            catch (Exception ignored) {}
                            try {
                                final Uri uri = Uri.parse(newPath);
                                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                scanFileIntent.setData(uri);
                                gallery.sendBroadcast(scanFileIntent);
                            }
                            catch (Exception ignored) {}
                        }
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Selection counters are reset even when count is 0; handleBack runs only when
                // there were items to process.
                gallery.selecting = false;
                gallery.selectedCount = 0;
                gallery.selectedFolderCount = 0;
                if (count>0) {
                    try { gallery.handleBack(); }
                    catch (Exception ignored) {}
                }
            }
        });
    }
}
