package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.GallaryA;

/**
 * Background step that moves gallery playback forward or back by step, then updates the UI on the
 * main thread.
 */
public class GalleryPositionUpdater implements Runnable{

    public final GallaryA gallery;
    public final int size;
    public final int step;
    public final Handler handler;
    public GalleryPositionUpdater(GallaryA galleryIn, int sizeIn, int stepIn, Handler handlerIn){
        gallery = galleryIn;
        size = sizeIn;
        step = stepIn;
        handler = handlerIn;
    }
    @Override
    public void run() {

        // index stays -1 when the playing path is not found; a list error also ends the search
        // early.
        int index = -1;
        gallery.isPausedByUser = false; // Reset pause state

        // Find the current playing index
        for (int i = 0; i < size; i++) {
            try {
                if (gallery.selectedPaths2.get(i).equals(gallery.playingPath)) {
                    index = i;
                    break;
                }
            } catch (Exception ignored) {
                break;
            }
        }

        // Move to new index based on the step (forward or backward)
        int newIndex = -1;
        // Stepping past the end wraps to 0 and marks playback paused, so in loop mode 3 it stops
        // after the last item. Stepping below 0 wraps to the last item, e.g. size 5 and step -1
        // from index 0 gives 4.
        if (index >= 0 && index <= size - 1) {
            newIndex = index + step;
            if (newIndex >= size) {
                newIndex = 0; // Back to the start when stepping past the end
                gallery.isPausedByUser = true;
            } else if (newIndex < 0) {
                newIndex = size - 1; // Loop to the end if we go below index 0
            }
        } else if (index == -1) {
            // If no valid playing index is found, start at the first item
            newIndex = 0;
        }

        try {
            // If newIndex is still -1, or the lists are shorter than size, get throws and the
            // current selection is left as it was.
            gallery.playingName = gallery.folderPaths.get(newIndex);
            gallery.parentPath = gallery.playingName;
            gallery.playingPath = gallery.selectedPaths2.get(newIndex);
        } catch (Exception ignored) {
        }

        // UI and playback updates on the main thread
        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // If the mediaPlayer exists, continue or reset based on pause state
                if (gallery.mediaPlayer != null) {
                    try {
                        if (gallery.isPlaybackRequested) {
                            // Manually switched to the next item, play it
                            gallery.playState = 3;
                            gallery.playCurrentMedia();
                        } else if (gallery.isPausedByUser && gallery.loopMode == 3) {
                            gallery.resetPlayback(); // Pause/reset at the beginning if paused manually
                        } else {
                            // Automatically continue to next file if not paused by user
                            gallery.playState = 3;
                            gallery.playCurrentMedia();
                        }
                    } catch (Exception ignored){}
                } else {
                    // Set the playing name only if mediaPlayer isn't initialized
                    if (gallery.playingName != null && !gallery.playingName.isEmpty() && gallery.durationLabel != null) {
                        gallery.durationLabel.setText(gallery.playingName);
                    }

                    if (gallery.seekBar != null) gallery.seekBar.setProgress(gallery.seekPosition);

                    if (gallery.timeLabel != null) gallery.timeLabel.setText("00:00");
                }
                // These flags are cleared whatever branch ran, so the next step or request is not
                // blocked.
                gallery.loading = false;
                gallery.isPlaybackRequested = false; // Reset playback request flag
            }
        });
    }
}
