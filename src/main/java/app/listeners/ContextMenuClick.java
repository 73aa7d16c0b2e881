/*
 * Passes a click on any view to the gallery's edit context menu, along with the clicked view.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class ContextMenuClick implements View.OnClickListener {
    private final GallaryA gallery;

    public ContextMenuClick(GallaryA gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View v) {
        gallery.openContextMenuEdit(v);
    }
}
