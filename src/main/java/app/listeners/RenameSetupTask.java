/*
 * Gets the gallery's rename bar ready for the nearest enabled item before a position. The worker
 * step searches backwards for an enabled item whose note path exists on disk. It records that
 * file's folder, the item's label and its index, and disables the item. The posted UI step builds
 * the export path and share text, sets up the rename views once, and fills the input with the
 * label.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class RenameSetupTask implements Runnable {
    public final GallaryA gallery;
    public final int position;
    public final Handler handler;

    public RenameSetupTask(GallaryA gallery, int position, Handler handler) {
        this.gallery = gallery;
        this.position = position;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Reset first, so an empty value after the loop means no usable item was found and the UI
        // step does nothing.
        gallery.lastPlayedPath = "";
        // Only items before position are checked, the nearest one first.
        for (int index = position - 1; index >= 0; index--) {
            DownloadItem item = gallery.items.get(index);
            if (item.enabled) {
                String path = item.note;
                if (new File(path).exists()) {
                    // Keeps the folder with its trailing slash: for "/a/b/c.mp4" the last '/' is
                    // at 4, so slashIndex is 5 and the folder is "/a/b/".
                    int slashIndex = path.lastIndexOf("/") + 1;
                    // slashIndex is 0 when the path has no '/', so such items are skipped.
                    if (slashIndex >= 1 && slashIndex <= path.length()) {
                        gallery.lastPlayedPath = path.substring(0, slashIndex);
                        gallery.parentPath = item.label;
                        gallery.filterMode = index;
                        // The chosen item is disabled, so the next run goes on to an earlier
                        // enabled item.
                        item.enabled = false;
                        break;
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gallery.lastPlayedPath.isEmpty()) return;
                String parentPath = gallery.lastPlayedPath;
                String parentName = gallery.parentPath;
                try {
                    gallery.exportPath = parentPath;
                    // The folder set above always ends with '/', so this branch is the one taken
                    // for it; the other branch adds the missing slash.
                    if (parentPath.endsWith("/")) {
                        gallery.shareText = parentPath + parentName;
                    } else {
                        gallery.exportPath = parentPath + "/";
                        gallery.shareText = parentPath + "/" + parentName;
                    }
                    // Views and listeners are wired only the first time; later runs reuse them,
                    // including the path given to the OK listener here.
                    if (gallery.controlLayout == null) {
                        gallery.controlLayout = gallery.findViewById(R.id.layRename);
                        gallery.controlLayout.setVisibility(View.VISIBLE);
                        gallery.filterInput = gallery.findViewById(R.id.ReEdit);
                        gallery.actionButton2 = gallery.findViewById(R.id.ReOk);
                        Button cancelButton = gallery.findViewById(R.id.ReCan);
                        gallery.filterInput.setOnTouchListener(new SearchBoxTouchListener(gallery));
                        gallery.filterInput.addTextChangedListener(new SearchTextWatcher2(gallery));
                        gallery.actionButton2.setOnClickListener(new GallerySearchListener(gallery, parentPath));
                        cancelButton.setOnClickListener(new GalleryKeyboardHideListener(gallery));
                    } else {
                        gallery.controlLayout.setVisibility(View.VISIBLE);
                    }
                    gallery.filterInput.setText(parentName);
                    // Puts the cursor after the label so typing continues at the end.
                    gallery.filterInput.setSelection(parentName.length());
                    gallery.filterInput.requestFocus();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
