/*
 * Removes from the gallery's allItems2 those of the first count entries whose file path in note no
 * longer exists, lowering listedCount and totalSize for each, then posts to handler a step that
 * updates the gallery's views. The file checks run on whatever thread calls run; the posted part
 * clamps the totals, rebuilds items from allItems2 if anything was removed, refreshes the status
 * text and resets the progress bar and buttons. selectedPaths3 collects the removed paths during
 * the scan and is cleared again in the posted step.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class ScanRefreshTask implements Runnable {
    public final GallaryA gallery;
    public final int count;

    public final Handler handler;


    @Override
    public void run() {
        gallery.selectedPaths3.clear();
        try {
            // drop entries whose files no longer exist
            for (int n = count - 1; n >= 0; n--) {
                DownloadItem item = gallery.allItems2.get(n);
                // Every visited entry is disabled, whether it is kept or removed.
                item.enabled = false;
                String str = item.note;
                File file = new File(str);
                if (!file.exists()) {
                    // listedCount and totalSize are lowered once per missing entry; either can go
                    // negative and is clamped to 0 on the UI thread.
                    gallery.listedCount--;
                    gallery.allItems2.remove(n);
                    gallery.selectedPaths3.add(str);
                    // The entry's recorded length, not a length read from disk, is subtracted from
                    // totalSize.
                    if (!file.isDirectory()) {
                        long length = item.length;
                        gallery.totalSize = gallery.totalSize - length;
                    }
                    // itemsRemoved marks that some entries were removed, so the UI copies allItems2
                    // into items before redrawing.
                    gallery.itemsRemoved = true;
                }
            }

            // The selection is refreshed only when the current path equals a non-empty base
            // directory.
            if (gallery.currentPath != null && gallery.baseDirectory != null && !gallery.baseDirectory.isEmpty() && gallery.currentPath.equals(gallery.baseDirectory)) {
                GallaryA.refreshSelection(gallery);
            }
        } catch (Exception ignored) {
        }


        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Selection count is reset before the views update; totalSizeText is formatted
                    // only after the clamps so it never shows a negative size.
                    gallery.selectedCount = 0;
                    if (gallery.listedCount < 0) {
                        gallery.listedCount = 0;
                    }
                    if (gallery.totalSize < 0) {
                        gallery.totalSize = 0;
                    }
                    gallery.totalSizeText = MainActivity.formatFileSize(gallery.totalSize);
                    gallery.updateViews();
                    gallery.selectedPaths3.clear();
                    if (gallery.statusText2.getVisibility() == View.GONE) {
                        gallery.statusText2.setVisibility(View.VISIBLE);
                    }

                    // While renaming, the duration label, playing name and overlay button are
                    // cleared as well.
                    if (gallery.isRenaming) {
                        if (gallery.durationLabel != null) {
                            gallery.durationLabel.setText("");
                        }
                        gallery.playingName = "";
                        if (gallery.overlayButton != null) {
                            gallery.overlayButton.setVisibility(View.GONE);
                        }
                    }
                    gallery.selecting = false;

                    try {
                        if (gallery.itemsRemoved) { // some items were removed
                            gallery.items.clear();
                            gallery.items.addAll(gallery.allItems2);
                            gallery.adapter.notifyDataSetChanged();
                            // Deeper than depth 0 the status is the count with the items label; at
                            // depth 0 with listedCount 12 it reads the toast5 label, 12 and the
                            // size text in brackets.
                            if (gallery.depth > 0) {
                                gallery.statusText2.setText(gallery.listedCount + " " + gallery.getString(R.string.items));
                            } else {
                                gallery.statusText2.setText(gallery.getString(R.string.toast5) + " " + gallery.listedCount + " [" + gallery.totalSizeText + "]");
                            }
                        } else {
                            // With nothing removed the list is only redrawn and the status shows
                            // the errodelete message.
                            gallery.adapter.notifyDataSetChanged();
                            gallery.statusText2.setText(gallery.getString(R.string.errodelete));
                        }
                        gallery.itemsRemoved = false;
                        if (gallery.infoPanel != null) {
                            // The info panel is hidden and isHidden reset only when selectedPaths
                            // is empty.
                            if (gallery.selectedPaths.length() == 0) {
                                gallery.infoPanel.setVisibility(View.GONE);
                                gallery.isHidden = false;
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    // Ends the busy state: rotationAnimator paused, delete button and status
                    // hidden, progress bar reset to 0 and the action button shown.
                    if (gallery.rotationAnimator != null) {
                        gallery.rotationAnimator.pause();
                    }
                    gallery.deleteButton.setVisibility(View.GONE);
                    try {
                        gallery.progressBar.setIndeterminate(false);
                        gallery.progressBar.setProgress(0);
                    } catch (Exception ignored) {
                    }
                    gallery.statusText.setVisibility(View.GONE);
                    gallery.actionButton.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public ScanRefreshTask(final GallaryA gallary, final int count, final Handler handler) {
        gallery = gallary;
        this.count = count;
        this.handler = handler;
    }
}
