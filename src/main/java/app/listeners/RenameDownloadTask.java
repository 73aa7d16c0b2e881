/*
 * Renames a file or folder through a DocumentFile and, if something exists at the new path
 * afterwards, updates the gallery's in-memory records to match. For images and videos it sends
 * media-scanner broadcasts for both the new and old paths. The result is kept in
 * gallery.operationDone, and the runnable posted to the handler reads it to decide whether to
 * refresh the adapter and show a toast. position must point to the same entry in both items and
 * allItems2.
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

public class RenameDownloadTask implements Runnable {
    public final GallaryA gallery;
    public final String path;
    public final android.support.v4.provider.DocumentFile documentFile;
    public final String newPath;
    public final String newFilePath;
    public final int position;
    public final Handler handler;

    public RenameDownloadTask(GallaryA gallery, String path, android.support.v4.provider.DocumentFile documentFile, String newPath, String newFilePath, int position, Handler handler) {
        this.gallery = gallery;
        this.path = path;
        this.documentFile = documentFile;
        this.newPath = newPath;
        this.newFilePath = newFilePath;
        this.position = position;
        this.handler = handler;
    }

    @Override
    @android.annotation.SuppressLint("ApplySharedPref")
    public void run() {
        try {
            // operationDone holds the rename result; it is false if anything fails before the
            // rename returns.
            gallery.operationDone = false;
            File fileObj = new File(path);
            Uri uri = Uri.fromFile(fileObj);
            boolean isMedia = false;
            // Directories are never treated as media. A file counts as media when its name is an
            // image name or a video file.
            if (!fileObj.isDirectory()) {
                if (MainActivity.isImageName(path)) {
                    isMedia = true;
                } else if (MainActivity.isVideoFile(path)) {
                    isMedia = true;
                }
            }
            // renameTo receives newPath as the new name. newFilePath is the full path where the
            // renamed file is expected to appear.
            gallery.operationDone = documentFile.renameTo(newPath);
            if (gallery.operationDone) {
                File newFileObj = new File(newFilePath);
                // If the rename succeeds but nothing exists at newFilePath, the gallery lists are
                // left unchanged while operationDone stays true, so the UI step still refreshes
                // and shows the toast.
                if (newFileObj.exists()) {
                    if (isMedia) {
                        try {
                            // The same scan action is sent for the new file and for the old uri,
                            // which was captured before the rename.
                            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            scanIntent.setData(Uri.fromFile(newFileObj));
                            gallery.sendBroadcast(scanIntent);
                        } catch (Exception ignored) {
                        }
                        try {
                            Intent removeIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            removeIntent.setData(uri);
                            gallery.sendBroadcast(removeIntent);
                        } catch (Exception ignored) {
                        }
                    }
                    // Both lists are updated at the same index, so the renamed entry must sit at
                    // position in each of them.
                    gallery.items.get(position).label = newPath;
                    gallery.items.get(position).note = newFilePath;
                    gallery.allItems2.get(position).label = newPath;
                    gallery.allItems2.get(position).note = newFilePath;
                    // Entries in currentFolder end with a newline, so the old path plus newline is
                    // swapped for the new one; "/a/x.mp4\n" becomes "/a/y.mp4\n".
                    gallery.currentFolder = gallery.currentFolder.replace(path + "\n", newFilePath + "\n");
                    android.support.v4.provider.DocumentFile treeFile = documentFile;
                    // A directory maps to the document directory MIME type, so only files go on to
                    // the extension check.
                    String mimeType = treeFile.isDirectory() ? "vnd.android.document/directory" : treeFile.getType();
                    if (!"vnd.android.document/directory".equals(mimeType)) {
                        // When hasOtherExtension reports a change of extension, the rank in both
                        // lists is recomputed from the lowercased new path's type code.
                        gallery.isCopying = GallaryA.hasOtherExtension(gallery, path, newFilePath);
                        if (gallery.isCopying) {
                            String lower = newFilePath.toLowerCase();
                            int typeCode = MainActivity.getFileTypeCode(lower);
                            gallery.items.get(position).rank = typeCode;
                            gallery.allItems2.get(position).rank = typeCode;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The selection count is reset whether or not the rename succeeded.
                    gallery.selectedCount = 0;
                    if (gallery.operationDone) {
                        try {
                            gallery.adapter.notifyDataSetChanged();
                            MainActivity.showToast(gallery, "");
                        } catch (Exception ignored) {
                        }
                    }
                    if (gallery.controlLayout != null) {
                        gallery.controlLayout.setVisibility(View.GONE);
                    }
                    // The info panel is hidden only once no selected paths remain.
                    if (gallery.infoPanel != null && gallery.selectedPaths.length() == 0) {
                        gallery.infoPanel.setVisibility(View.GONE);
                        gallery.isHidden = false;
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
