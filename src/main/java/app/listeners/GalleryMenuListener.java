/*
 * Handles the gallery's popup menu. One item toggles whether hidden files are shown, saves that
 * choice and calls handleBack. Another opens the info panel with a new-folder name prefilled and
 * selected. A third calls deleteSelected. The Menu is held so the toggle item's check mark can be
 * updated, and false is returned for every item.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class GalleryMenuListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {

    public final GallaryA gallery;
    public final Menu menu;

    public GalleryMenuListener(GallaryA g, Menu m) {
        this.gallery = g;
        this.menu = m;
    }

        @SuppressLint({"RestrictedApi", "ApplySharedPref"})
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.showhiddenfile) {
                try {
                    // The flag is flipped first and the check mark then copies it, so the menu and
                    // the field stay in step.
                    gallery.showHidden = !gallery.showHidden;
                    if (gallery.showHidden) {
                        menu.findItem(R.id.showhiddenfile).setChecked(true);
                    } else
                        menu.findItem(R.id.showhiddenfile).setChecked(false);
                    // Stored as "Showhidden" in the "VideoLIST" preferences with a blocking
                    // commit.
                    SharedPreferences.Editor editor = gallery.getSharedPreferences("VideoLIST", 0).edit();
                    editor.putBoolean("Showhidden", gallery.showHidden);
                    editor.commit();
                } catch (Exception ignored) {

                }
                // This runs outside the try, so handleBack is still called if updating the menu or
                // saving failed.
                gallery.handleBack();

            } else if (itemId ==  R.id.cnewfolder) {
                // inputActive is set in both branches: before the panel exists, or before it is
                // shown.
                gallery.inputActive = true;
                // If there is no info panel yet, updateActionPanel(true) is called in place of the
                // steps below.
                if (gallery.infoPanel == null) gallery.updateActionPanel(true);
                else {
                    try {
                        gallery.infoPanel.setVisibility(View.VISIBLE);
                        gallery.isHidden = true;
                        gallery.statusText2.setVisibility(View.GONE);
                        gallery.deleteMenuLayout.setVisibility(View.GONE);
                        gallery.infoLayout.setVisibility(View.VISIBLE);
                        String newFolderName = gallery.getString(R.string.newfolder);
                        gallery.pathEdit.requestFocus();
                        gallery.pathEdit.setText(newFolderName);
                        // The whole default name is selected so typing replaces it; e.g. a
                        // 10-character name gives selection 0 to 10.
                        gallery.pathEdit.setSelection(0, newFolderName.length());
                    } catch (Exception ignored) {
                    }
                }
            } else if (itemId ==  R.id.preHide) {

                gallery.deleteSelected();
            }
            return false;
        }
}
