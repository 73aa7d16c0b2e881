/*
 * Handles a toolbar click. In selection mode it leaves through onBackPressed; otherwise it jumps
 * to the emulated storage root, detecting storage roots first if none is known. After the path is
 * set and shown, a directory scan starts unless one is loading, and the menu button is disabled
 * with its main icon. Exceptions are swallowed.
 */
package sites.google.com.hctandr.videodownloader;

import android.view.View;

public class ToolbarClickListener implements View.OnClickListener {

    public final GallaryA gallery;

    public ToolbarClickListener(GallaryA activity) {
        this.gallery = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            if (gallery.selecting) {
                gallery.onBackPressed();
                return;
            }

            if (gallery.emulatedRoot.isEmpty()) {
                gallery.detectStorageRoots();
            }

            // Checked again because detection can leave emulatedRoot empty, and then nothing is
            // changed.
            if (!gallery.emulatedRoot.isEmpty()) {
                String rootPath = gallery.emulatedRoot;
                gallery.currentPath = rootPath;
                gallery.pathText.setText(rootPath);

                if (!gallery.loading) {
                    gallery.scanDirectory();
                }

                gallery.menuButton.setEnabled(false);
                gallery.menuButton.setImageResource(R.drawable.ic_menumain);
            }
        }
        catch (Exception ex) {
        }
    }

}
