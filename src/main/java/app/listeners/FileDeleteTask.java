/*
 * Deletes every path in the gallery's selectedPaths3 list, either directly through java.io.File or
 * through the gallery's DocumentFile tree, and sends media-scanner broadcasts for the removed
 * paths. After the loop it posts to the given handler, which starts a ScanRefreshTask thread with
 * a main-looper handler and the gallery's current item count. An error on one path is swallowed,
 * so the remaining paths are still tried.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class FileDeleteTask implements Runnable {
    private final GallaryA gallery;
    private final String fileName;
    private final Handler handler;

    /**
     * folderName is stored as fileName; when it is non-empty, it replaces the name derived from
     * each selected path in the document-tree branch.
     */
    public FileDeleteTask(GallaryA gallery, String folderName, Handler handler) {
        this.gallery = gallery;
        this.fileName = folderName;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            int index = gallery.selectedPaths3.size();
            if (index > 0) // delete in queue
            {
                // Walks the list from the last index down to zero.
                for (int i = (index - 1); i >= 0; i--) {
                    try {
                        String path = gallery.selectedPaths3.get(i);
                        File file = new File(path);
                        if (file.exists()) {
                            // Read before deleting, because once the entry is gone isDirectory can
                            // no longer report it.
                            boolean isdir = file.isDirectory();
                            // With useFileApi, files are deleted directly; otherwise the document
                            // tree is used, when present.
                            if (gallery.useFileApi) {
                                // The file URI is taken before deletion, so the scan broadcast
                                // afterwards names the removed path.
                                Uri uri = Uri.fromFile(file);
                                if (!isdir)
                                    file.delete();
                                else
                                    MainActivity.deleteRecursive(file, true);
                                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                scanFileIntent.setData(uri);
                                gallery.sendBroadcast(scanFileIntent);
                            } else if (gallery.documentFile != null) {
                                String fileName = "";
                                // A non-empty constructor name is used for every selected path
                                // instead of deriving a name from each one.
                                if (!this.fileName.isEmpty())
                                    fileName = this.fileName;
                                else {
                                    try {
                                        // A directory path ending in a slash is named by stripping
                                        // currentPath and every slash. For example, currentPath
                                        // "/sd/Pics/" with path "/sd/Pics/Trip/" gives "Trip".
                                        if (isdir && path.endsWith("/"))
                                            // name of folder
                                            fileName = path.replace(gallery.currentPath, "").replaceAll("/", "");
                                        else {
                                            // name of file
                                            int st = path.lastIndexOf("/") + 1;
                                            // For "/sd/Pics/a.jpg", the last slash is at 8, so st
                                            // is 9 and the name is "a.jpg". A path with no slash
                                            // gives st 0 and leaves the name empty, so that path
                                            // is skipped.
                                            if (st >= 1 && st <= path.length())
                                                fileName = path.substring(st);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                if (!fileName.isEmpty()) {
                                    // findFile searches only the direct children of the gallery's
                                    // documentFile, so the name must belong to an entry directly
                                    // under that root.
                                    android.support.v4.provider.DocumentFile dir = gallery.documentFile.findFile(fileName);
                                    if (dir != null) {
                                        // Only video or image names get a scan broadcast, and it
                                        // is sent before the document is deleted.
                                        if (MainActivity.isVideoFile(fileName) || MainActivity.isImageName(fileName))
                                            try {
                                                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                scanFileIntent.setData(Uri.fromFile(file));
                                                gallery.sendBroadcast(scanFileIntent);
                                            } catch (Exception ignored) {
                                            }
                                        dir.delete();
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Posted after the loop whether or not anything was deleted, so the refresh also runs when
        // the list is empty.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Handler mainHandler = new Handler(gallery.getMainLooper());
                // The item count is read inside the posted runnable, on the handler's thread, just
                // before ScanRefreshTask is built.
                int count = gallery.items.size();
                ScanRefreshTask task = new ScanRefreshTask(gallery, count, mainHandler);
                new Thread(task).start();
            }
        });

    }
}
