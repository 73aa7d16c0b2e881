/*
 * Runs after the list refresh task has rebuilt the gallery's path lists, and decides whether
 * playback should start. It acts only when the refresh asked for playback. If nothing is playing
 * or the folder was flagged empty, it fills in the first collected entry when no name is set, then
 * sets playState to 3 and resets the player UI. Otherwise it clears loading and advances one track
 * unless loopMode is 1. Any exception is swallowed.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;

public class RefreshDoneRunnable implements Runnable {

    public final RefreshListRunnable refreshTask;

    public RefreshDoneRunnable(RefreshListRunnable refreshTask) {
        this.refreshTask = refreshTask;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            if (refreshTask.startPlayback) {
                if (refreshTask.gallery.playingName.isEmpty() ||
                        refreshTask.gallery.isEmptyFolder) {
                    if (refreshTask.gallery.playingName.isEmpty()) {
                        // Index 0 of selectedPaths2 and folderPaths name the same file, because
                        // the refresh fills them in pairs. With no items collected, get(0) throws
                        // and the catch drops the rest of this branch, so loading keeps its old
                        // value.
                        refreshTask.gallery.playingPath = refreshTask.gallery.selectedPaths2.get(0);
                        refreshTask.gallery.parentPath = refreshTask.gallery.folderPaths.get(0);
                        refreshTask.gallery.playingName = refreshTask.gallery.parentPath;
                    }

                    refreshTask.gallery.playState = 3;
                    refreshTask.gallery.isEmptyFolder = false;
                    refreshTask.gallery.resetPlayerUi();
                    refreshTask.gallery.loading = false;
                } else {
                    refreshTask.gallery.loading = false;

                    if (refreshTask.gallery.loopMode != 1) {
                        GallaryA.playNextTrack(refreshTask.gallery, 1);
                    }
                }
            }
        } catch (Exception ignored) {}
    }
}
