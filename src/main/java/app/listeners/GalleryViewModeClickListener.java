package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.GallaryA;

/**
 * Sets the date option as the checked, highlighted choice, dims the others, and shows the all
 * option unchecked.
 */
public class GalleryViewModeClickListener implements View.OnClickListener {
    public final GallaryA gallery;

    @Override
    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    public void onClick(View view) {
        // Ignored while the gallery is loading so a new sort does not start over one in progress.
        if (!this.gallery.loading) {
            this.gallery.dateRadio.setChecked(true);
            this.gallery.radioMultiple.setChecked(false);
            this.gallery.nameRadio.setChecked(false);
            this.gallery.dateRadio.setTextColor(Color.parseColor("#486DDF"));
            this.gallery.radioMultiple.setTextColor(Color.parseColor("#8BADAA"));
            this.gallery.nameRadio.setTextColor(Color.parseColor("#8BADAA"));
            StringHelper.setButtonTint("#486DDF", this.gallery.dateRadio);
            StringHelper.setButtonTint("#8BADAA", this.gallery.radioMultiple);
            StringHelper.setButtonTint("#8BADAA", this.gallery.nameRadio);
            StringHelper.setButtonTint("#8BADAA", this.gallery.radioAll);
            this.gallery.radioAll.setVisibility(View.VISIBLE);
            this.gallery.radioAll.setChecked(false);
            this.gallery.radioAll.setTextColor(Color.parseColor("#8BADAA"));
            // sortMode 1 saves SizeAs and runs the size sort; any other mode saves SizeDe and runs
            // the type sort.
            if (this.gallery.sortMode == 1) {
                GallaryA.saveSortOrder(this.gallery, "SizeAs");
                GallaryA.startSortBySizeTask(this.gallery);
            } else {
                GallaryA.saveSortOrder(this.gallery, "SizeDe");
                GallaryA.startSortByTypeTask(this.gallery);
            }
        }
    }

    public GalleryViewModeClickListener(GallaryA gallery2) {
        this.gallery = gallery2;
    }
}
