/*
 * Renames the gallery file at gallery.shareText to gallery.importPath and brings the gallery's
 * in-memory state in line with the new name and path, then posts a UI refresh to handler. Image
 * and video files are announced to the media scanner under both the old and the new path. After a
 * successful rename it updates the player's current name and path, the entry at index filterMode
 * in items and allItems2, and, for audio, the matching entry in the parallel lists folderPaths and
 * selectedPaths2. The gallery flags isFiltering, operationDone and isCopying carry results of this
 * run.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class FileRenameTask implements Runnable {
    /**
     * Supplies gallery, whose fields hold the old and new paths and the lists to update, and
     * query.
     */
    public final GallerySearchListener owner;
    /**
     * New display name for the renamed entry.
     */
    public final String title;
    public final Handler handler;

    public FileRenameTask(GallerySearchListener owner, String title, Handler handler) {
        this.owner = owner;
        this.title = title;
        this.handler = handler;
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void run() {
        try {
            // Both result flags start false, so a skipped or failed rename leaves them cleared.
            owner.gallery.isCopying = false;
            owner.gallery.operationDone = false;
            // Equal paths mean there is nothing to rename; only the UI refresh below runs.
            if (!owner.gallery.shareText.equals(owner.gallery.importPath)) {
                File oldFile = new File(owner.gallery.shareText);
                File newFile = new File(owner.gallery.importPath);
                // Read before the rename, while the old path still exists; a directory skips the
                // audio list update later.
                owner.gallery.isFiltering = oldFile.isDirectory();
                // The old path is scanned before renaming, while the file is still there.
                if (oldFile.exists() && (MainActivity.isImageName(owner.gallery.shareText) || MainActivity.isVideoFile(owner.gallery.shareText))) {
                    try {
                        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        scanIntent.setData(Uri.fromFile(oldFile));
                        owner.gallery.sendBroadcast(scanIntent);
                    } catch (Exception ignored) {
                    }
                }
                // operationDone holds whether the rename succeeded.
                owner.gallery.operationDone = oldFile.renameTo(newFile);
                if (owner.gallery.operationDone) {
                    if (newFile.exists() && (MainActivity.isImageName(owner.gallery.importPath) || MainActivity.isVideoFile(owner.gallery.importPath))) {
                        try {
                            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            scanIntent.setData(Uri.fromFile(newFile));
                            owner.gallery.sendBroadcast(scanIntent);
                        } catch (Exception ignored) {
                        }
                    }
                    // If the renamed file is the one loaded in the player, its stored name and
                    // path follow the rename.
                    if (owner.gallery.shareText.equals(owner.gallery.playingPath) && owner.gallery.mediaPlayer != null) {
                        owner.gallery.playingName = title;
                        owner.gallery.playingPath = owner.gallery.importPath;
                    }
                    // filterMode is used as the index of the renamed entry in both items and
                    // allItems2.
                    if (owner.gallery.filterMode >= 0 && owner.gallery.filterMode < owner.gallery.items.size()) {
                        // currentFolder holds one path per line, so the trailing newline limits
                        // the replace to whole entries.
                        owner.gallery.currentFolder = owner.gallery.currentFolder.replace(owner.gallery.shareText + "\n", owner.gallery.importPath + "\n");
                        owner.gallery.items.get(owner.gallery.filterMode).label = title;
                        owner.gallery.items.get(owner.gallery.filterMode).note = owner.gallery.importPath;
                        owner.gallery.allItems2.get(owner.gallery.filterMode).label = title;
                        owner.gallery.allItems2.get(owner.gallery.filterMode).note = owner.gallery.importPath;
                        // isCopying now holds the result of hasOtherExtension for the old and new
                        // paths; when true, the type code rank is recomputed from the lowercased
                        // new path for both lists.
                        owner.gallery.isCopying = GallaryA.hasOtherExtension(owner.gallery, owner.gallery.shareText, owner.gallery.allItems2.get(owner.gallery.filterMode).note);
                        int rank = owner.gallery.allItems2.get(owner.gallery.filterMode).rank;
                        if (owner.gallery.isCopying) {
                            try {
                                rank = MainActivity.getFileTypeCode(owner.gallery.importPath.toLowerCase());
                                owner.gallery.items.get(owner.gallery.filterMode).rank = rank;
                                owner.gallery.allItems2.get(owner.gallery.filterMode).rank = rank;
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    if (!owner.gallery.isFiltering && MainActivity.isAudioFile(title)) {
                        // Walks from the last index down to 0, looking for the entry whose
                        // selectedPaths2 path is the old path, and updates its name and path; only
                        // the first match from the end changes.
                        int count = owner.gallery.folderPaths.size();
                        while (--count >= 0) {
                            try {
                                String selected = owner.gallery.selectedPaths2.get(count);
                                String folder = owner.gallery.folderPaths.get(count);
                                if (owner.query != null && folder != null && owner.gallery.shareText.equals(selected)) {
                                    owner.gallery.folderPaths.set(count, title);
                                    owner.gallery.selectedPaths2.set(count, owner.gallery.importPath);
                                    break;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Runs on the handler's thread even when the rename failed: the selection count is reset,
        // the adapter refreshed, and the info panel hidden once no paths are selected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    owner.gallery.selectedCount = 0;
                    try {
                        owner.gallery.adapter.notifyDataSetChanged();
                    } catch (Exception ignored) {
                    }
                    try {
                        if (owner.gallery.infoPanel != null && owner.gallery.selectedPaths.length() == 0) {
                            owner.gallery.infoPanel.setVisibility(View.GONE);
                            owner.gallery.isHidden = false;
                        }
                    } catch (Exception ignored) {
                    }
                    MainActivity.showToast(owner.gallery, "");
                } catch (Exception ignored) {
                }
            }
        });
    }
}
