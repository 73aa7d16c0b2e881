/*
 * Refreshes the gallery's selection when it is showing its base directory, then re-enables the
 * sort controls on the handler's thread. The selection refresh runs on whichever thread calls
 * run(), while all view changes are posted. When items exist, the adapter is notified, the list
 * scrolls to the top, and the info panel is hidden if nothing is selected.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GalleryRefresher implements Runnable {
    public final GallaryA gallery;
    public final Handler handler;

    @Override
    public void run() {
        // A null or empty base directory skips the refresh, even when both paths are empty.
        if (gallery.currentPath != null && gallery.baseDirectory != null &&
                !gallery.baseDirectory.isEmpty() && gallery.currentPath.equals(gallery.baseDirectory)) {
            GallaryA.refreshSelection(gallery);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    gallery.sizeRadio.setEnabled(true);
                    gallery.dateRadio.setEnabled(true);
                    gallery.nameRadio.setEnabled(true);
                    gallery.sortSpinner.setEnabled(true);
                    gallery.typeRadio.setVisibility(View.VISIBLE);
                    gallery.typeRadio.setEnabled(true);
                    if (gallery.items.size() > 0) {
                        try {
                            gallery.adapter.notifyDataSetChanged();
                        } catch (Exception ignored) {
                        }
                        gallery.fileList.setSelection(0);
                        if (gallery.infoPanel != null && gallery.selectedPaths.length() == 0) {
                            gallery.infoPanel.setVisibility(View.GONE);
                            gallery.isHidden = false;
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public GalleryRefresher(GallaryA gallery, Handler handler) {
        this.gallery = gallery;
        this.handler = handler;
    }
}
