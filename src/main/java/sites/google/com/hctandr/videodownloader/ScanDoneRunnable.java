/*
 * Runs on the handler after ScanFilesRunnable finishes and passes on the scan's mode and
 * forceRefresh. If the scan collected any folders, it hands off to GallaryA.startWorker and stops.
 * Otherwise, when nothing is playing, it preselects the first playable file, marks it prepared and
 * refreshes the list view.
 */
package sites.google.com.hctandr.videodownloader;

public class ScanDoneRunnable implements Runnable {

    public final ScanFilesRunnable scanTask;

    public ScanDoneRunnable(ScanFilesRunnable scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void run() {
        try {
            if (scanTask.gallery.folderItems.size() > 0) {
                GallaryA.startWorker(scanTask.gallery,
                        scanTask.mode,
                        scanTask.forceRefresh
                );
                return;
            }

            if (scanTask.gallery.playingName.isEmpty() &&
                    scanTask.gallery.selectedPaths2.size() > 0) {
                // The scan appends to folderPaths and selectedPaths2 together, so index 0 of each
                // describes the same file.
                scanTask.gallery.playingName = scanTask.gallery.folderPaths.get(0);
                scanTask.gallery.playingPath = scanTask.gallery.selectedPaths2.get(0);
                scanTask.gallery.isPrepared = true;
            }

            GallaryA.updateListView(scanTask.gallery, scanTask.mode, scanTask.forceRefresh);
        }
        catch (Exception ignored) {
        }
    }
}
