/*
 * Walks the first count gallery items and handles each enabled one. It toggles a leading dot on
 * the item's label and renames the file at its note path to match. For images and videos it
 * broadcasts media scans of both the old and new paths. sortAscending ends up true if any label
 * gained a dot. A final step posted through handler clears the selection and either refreshes the
 * adapter or calls handleBack, depending on that flag.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;
import app.util.StringHelper;

/**
 * Runnable that renames selected gallery items by toggling a leading dot.
 */
public class RenameFilesTask implements Runnable {
    public final GallaryA gallery;
    public final int count;
    public final Handler handler;

    public RenameFilesTask(GallaryA gallery, int count, Handler handler) {
        this.gallery = gallery;
        this.count = count;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Reset here, then set when any label gains a dot; the posted step reads it to choose
        // between a plain refresh and handleBack.
        gallery.sortAscending = false;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // count must not exceed items.size(); otherwise get throws, and the post below
                // never runs.
                DownloadItem item = gallery.items.get(i);
                // enabled marks a selected item. It is cleared before the rename, so an item is
                // deselected even if its rename fails.
                if (item.enabled) {
                    item.enabled = false;
                    String currentLabel = item.label;
                    String currentNote = item.note;
                    String newLabel;
                    // Example: ".clip.mp4" becomes "clip.mp4", and "clip.mp4" becomes ".clip.mp4".
                    if (currentLabel.startsWith(".")) {
                        newLabel = currentLabel.substring(1, currentLabel.length());
                    } else {
                        newLabel = StringHelper.concat(".", currentLabel);
                        if (!gallery.sortAscending) {
                            gallery.sortAscending = true;
                        }
                    }

                    // Every occurrence of the label in the full path is replaced, e.g.
                    // "/d/clip.mp4" becomes "/d/.clip.mp4". fileUri is taken from the old path
                    // before the rename.
                    String newNote = currentNote.replace(currentLabel, newLabel);
                    File srcFile = new File(currentNote);
                    Uri fileUri = Uri.fromFile(srcFile);
                    File destFile = new File(newNote);
                    // operationDone keeps only the last item's result. The item's label and note
                    // change only when its own rename succeeds.
                    gallery.operationDone = srcFile.renameTo(destFile);

                    if (gallery.operationDone) {
                        item.note = newNote;
                        item.label = newLabel;
                        // The media-type check uses the old label. Scans are sent for both the old
                        // and the new path, so the scanner sees the removed file and the renamed
                        // one.
                        if (MainActivity.isImageName(currentLabel) || MainActivity.isVideoFile(currentLabel)) {
                            try {
                                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                intent.setData(fileUri);
                                gallery.sendBroadcast(intent);
                            } catch (Exception ignored24) {
                            }

                            try {
                                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                intent.setData(Uri.fromFile(destFile));
                                gallery.sendBroadcast(intent);
                            } catch (Exception ignored546) {
                            }
                        }
                    }
                }
            }
        }

        // The selection counters are reset on the handler's thread. When count is 0, the reset is
        // all that happens.
        handler.post(new Runnable() {
            @Override
            public void run() {
                gallery.selecting = false;
                gallery.selectedFolderCount = 0;
                gallery.selectedCount = 0;
                if (count > 0) {
                    try {
                        if (!gallery.sortAscending) {
                            gallery.adapter.notifyDataSetChanged();
                        } else {
                            gallery.handleBack();
                        }
                    } catch (Exception ignored522) {
                    }
                }
            }
        });
    }
}
