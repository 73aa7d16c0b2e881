/*
 * Scans currentPath on a worker thread. Files go into allItems2 and folders into folderItems,
 * while playlist files ending in .m3u8 or .pla are deleted. allItems2 is then sorted by sortOrder,
 * its playable entries are appended to the paired path lists, and ScanDoneRunnable is posted to
 * the handler. Scan state on the gallery is reset at the start. Errors on a single entry skip only
 * that entry.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.os.Handler;

import app.listeners.DownloadItem;

import java.io.File;
import java.util.Collections;
import java.util.Objects;

public class ScanFilesRunnable implements Runnable {

    public final GallaryA gallery;
    public final Handler handler;
    public final int mode;
    public final boolean forceRefresh;

    public ScanFilesRunnable(GallaryA activity, Handler handler, int mode, boolean forceRefresh) {
        this.gallery = activity;
        this.handler = handler;
        this.mode = mode;
        this.forceRefresh = forceRefresh;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            // Resets the scan state. currentFolder serves as this scan's record of added paths,
            // depth counts added folders, and totalSize sums file sizes.
            gallery.filterText = "";
            gallery.lastDir = "";
            gallery.checkedIdsText = "";
            gallery.totalSize = 0;
            gallery.selectedCount = 0;
            gallery.selectedFolderCount = 0;
            gallery.filterMode = 0;
            gallery.currentFolder = "";
            gallery.depth = 0;

            String plistPath = gallery.currentPath;

            // list() returns null when the path is not a listable directory. Then nothing is
            // added, but listedCount, the sort and the path collection still run.
            String[] files = new File(plistPath).list();

            if (files != null) {
                int files_length = files.length;
                if (files_length > 0) {
                    // Walks from the last name to the first, so folderItems gets folders in
                    // reverse of list() order; allItems2 is re-sorted later.
                    for (int p = files_length - 1; p >= 0; p--) {
                        try {
                            if (files[p] != null) {
                                String fileName = files[p].toLowerCase();
                                // isZero never changes, so enabled is false on every item added.
                                boolean isZero = false;

                                // Playlist files are removed instead of listed
                                if (fileName.endsWith(".m3u8") ||
                                        fileName.endsWith(".pla")) {
                                    // Names are joined to currentPath directly, so currentPath
                                    // must end with a separator; for example "/sdcard/Movies/"
                                    // plus "a.pla" gives "/sdcard/Movies/a.pla".
                                    String xPath = gallery.currentPath + files[p];
                                    File fY = new File(xPath);
                                    if (fY.exists() && !fY.isDirectory()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        fY.delete();
                                    }
                                    continue;
                                }

                                String fullPath = gallery.currentPath + files[p];
                                File currentFile = new File(fullPath);

                                if (!currentFile.exists())
                                    continue;

                                boolean isHidden = currentFile.isHidden();

                                if (!gallery.showHidden && isHidden)
                                    continue;

                                String compare = fullPath.toLowerCase();

                                // currentFolder holds lowercased full paths, each ending in a
                                // newline. The trailing newline stops "/x/a" from matching inside
                                // "/x/ab\n". Names that differ only in case count as the same
                                // path.
                                if (gallery.currentFolder.contains(compare + "\n"))
                                    continue;

                                long dateMillis = currentFile.lastModified();

                                if (!currentFile.isDirectory()) {
                                    long dataLength = currentFile.length();
                                    // This rank decides later whether the file joins the playable
                                    // path lists, which take ranks 1 to 9.
                                    int rank = MainActivity.getFileTypeCode(fileName);

                                    DownloadItem modelC = new DownloadItem();
                                    modelC.enabled = isZero;
                                    modelC.label = files[p];
                                    modelC.updated = dateMillis;
                                    modelC.length = dataLength;
                                    modelC.note = fullPath;
                                    modelC.rank = rank;

                                    try {
                                        gallery.allItems2.add(modelC);
                                        // Runs after the add in the same try, so totalSize grows
                                        // only when the add succeeded.
                                        gallery.totalSize += dataLength;
                                    } catch (Exception ignored) {
                                    }
                                    gallery.currentFolder = gallery.currentFolder + compare + "\n";
                                }
                                else {
                                    String[] subFolder = currentFile.list();
                                    // Throws when the folder cannot be listed; the per-entry catch
                                    // then skips that folder without stopping the scan.
                                    Objects.requireNonNull(subFolder);
                                    int subFolderCount = subFolder.length;
                                    // Folders get rank 100, outside 1 to 9, so they never enter
                                    // the playable lists; their length holds the child count, not
                                    // a byte size.
                                    int fileListCount = 100;

                                    // The comparison is case-sensitive on the original name, so
                                    // only a folder named exactly ".tmp" is left out, and it is
                                    // not counted in depth.
                                    if (!files[p].equals(".tmp")) {
                                        DownloadItem modelC = new DownloadItem();
                                        modelC.enabled = isZero;
                                        modelC.label = files[p];
                                        modelC.updated = dateMillis;
                                        modelC.length = subFolderCount;
                                        modelC.note = fullPath;
                                        modelC.rank = fileListCount;

                                        try {
                                            gallery.folderItems.add(modelC);
                                        } catch (Exception ignored) {
                                        }
                                        gallery.currentFolder = gallery.currentFolder + compare + "\n";
                                        gallery.depth++;
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            // listedCount is set to the number of files listed.
            gallery.listedCount = gallery.allItems2.size();
        } catch (Exception ignored) {
        }

        // sortOrder picks the sort order; an unknown value leaves allItems2 unsorted.
        switch (gallery.sortOrder) {
            case "TypeAs":
                Collections.sort(gallery.allItems2, new MainActivity.ByTypeComparator());
                break;
            case "TypeDe":
                Collections.sort(gallery.allItems2, new MainActivity.ByTypeDescComparator());
                break;
            case "NameAs":
                Collections.sort(gallery.allItems2, new MainActivity.ByNameComparator());
                break;
            case "NameDe":
                Collections.sort(gallery.allItems2, new MainActivity.ByNameDescComparator());
                break;
            case "SizeAs":
                Collections.sort(gallery.allItems2, new MainActivity.BySizeComparator());
                break;
           case "SizeDe":
                Collections.sort(gallery.allItems2, new MainActivity.BySizeDescComparator());
                break;
            case "DateAs":
                Collections.sort(gallery.allItems2, new MainActivity.ByDateComparator());
                break;
            case "DateDe":
                Collections.sort(gallery.allItems2, new MainActivity.ByDateDescComparator());
                break;
        }

        try {
            // Appends the sorted playable files to the pairs of full path (selectedPaths2) and
            // name (folderPaths). Neither these lists nor checkedCount are cleared in this method,
            // and neither are allItems2 and folderItems.
            for (int q = 0; q < gallery.allItems2.size(); q++) {
                DownloadItem modelC = gallery.allItems2.get(q);
                int retrievedId = modelC.rank;
                if (retrievedId > 0 && retrievedId < 10) {
                    String selectedPath = modelC.note;
                    String originalName = modelC.label;
                    if (selectedPath != null && originalName != null) {
                        gallery.checkedCount++;
                        gallery.selectedPaths2.add(selectedPath);
                        gallery.folderPaths.add(originalName);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Hands the results to the handler's thread only after every write above is done.
        handler.post(new ScanDoneRunnable(this));
    }
}
