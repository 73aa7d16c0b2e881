/*
 * Switches the gallery to size sorting when clicked, unless a load is running. It marks the size
 * radio as selected in blue, unchecks and greys the date, name and type radios and shows the type
 * radio. It then saves the sort order and starts the ascending or descending size task depending
 * on sortMode.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.GallaryA;

public class GalleryViewModeClickListener implements View.OnClickListener {
    public final GallaryA gallery;

    @Override
    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    public void onClick(View view) {
        // Ignored while loading, so a sort task does not start on top of a running load.
        if (!this.gallery.loading) {
            this.gallery.sizeRadio.setChecked(true);
            this.gallery.dateRadio.setChecked(false);
            this.gallery.nameRadio.setChecked(false);
            this.gallery.sizeRadio.setTextColor(Color.parseColor("#486DDF"));
            this.gallery.dateRadio.setTextColor(Color.parseColor("#8BADAA"));
            this.gallery.nameRadio.setTextColor(Color.parseColor("#8BADAA"));
            StringHelper.setButtonTint("#486DDF", this.gallery.sizeRadio);
            StringHelper.setButtonTint("#8BADAA", this.gallery.dateRadio);
            StringHelper.setButtonTint("#8BADAA", this.gallery.nameRadio);
            StringHelper.setButtonTint("#8BADAA", this.gallery.typeRadio);
            // typeRadio is made visible here as well as unchecked.
            this.gallery.typeRadio.setVisibility(View.VISIBLE);
            this.gallery.typeRadio.setChecked(false);
            this.gallery.typeRadio.setTextColor(Color.parseColor("#8BADAA"));
            // sortMode 1 saves SizeAs and sorts smallest first; any other mode saves SizeDe and sorts
            // largest first.
            if (this.gallery.sortMode == 1) {
                GallaryA.saveSortOrder(this.gallery, "SizeAs");
                GallaryA.startSortBySizeAscTask(this.gallery);
            } else {
                GallaryA.saveSortOrder(this.gallery, "SizeDe");
                GallaryA.startSortBySizeDescTask(this.gallery);
            }
        }
    }

    public GalleryViewModeClickListener(GallaryA gallery2) {
        this.gallery = gallery2;
    }
}
