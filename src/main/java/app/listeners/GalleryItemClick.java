/*
 * Item click listener for a GallaryA list that passes the tapped row view and its position to
 * toggleItem. Any exception thrown there is swallowed, so a failing tap simply does nothing.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GalleryItemClick implements AdapterView.OnItemClickListener {
    public final GallaryA gallery;

    public GalleryItemClick(GallaryA gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            gallery.toggleItem(view, position);
        } catch (Exception ignored) {
        }
    }
}
