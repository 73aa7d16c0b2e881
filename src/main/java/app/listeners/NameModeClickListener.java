/*
 * Switches the gallery to name sorting. It ticks the name radio, unticks the size, date and type
 * radios and recolors them in the two shown colors. Then it saves the sort order and starts the
 * matching sort task.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.GallaryA;

public class NameModeClickListener implements View.OnClickListener {
    public final GallaryA gallery;

    @Override
    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    public void onClick(View v) {
        // Clicks that arrive while gallery.loading is set are ignored entirely, so no radio state
        // or sort changes during a load.
        if (!this.gallery.loading) {
            this.gallery.sizeRadio.setChecked(false);
            this.gallery.dateRadio.setChecked(false);
            this.gallery.nameRadio.setChecked(true);
            this.gallery.sizeRadio.setTextColor(Color.parseColor("#8BADAA"));
            this.gallery.dateRadio.setTextColor(Color.parseColor("#8BADAA"));
            this.gallery.nameRadio.setTextColor(Color.parseColor("#486DDF"));
            StringHelper.setButtonTint("#8BADAA", this.gallery.sizeRadio);
            StringHelper.setButtonTint("#8BADAA", this.gallery.dateRadio);
            StringHelper.setButtonTint("#486DDF", this.gallery.nameRadio);
            StringHelper.setButtonTint("#8BADAA", this.gallery.typeRadio);
            // typeRadio is made visible here even if it was hidden before, and it is left
            // unchecked.
            this.gallery.typeRadio.setVisibility(View.VISIBLE);
            this.gallery.typeRadio.setChecked(false);
            this.gallery.typeRadio.setTextColor(Color.parseColor("#8BADAA"));
            // sortMode 1 selects ascending ("NameAs"), and any other value selects descending
            // ("NameDe"); the order is saved before its task starts.
            if (this.gallery.sortMode == 1) {
                GallaryA.saveSortOrder(this.gallery, "NameAs");
                GallaryA.startSortByNameAscTask(this.gallery);
            } else {
                GallaryA.saveSortOrder(this.gallery, "NameDe");
                GallaryA.startSortByNameDescTask(this.gallery);
            }
        }
    }

    public NameModeClickListener(GallaryA gallaryA) {
        this.gallery = gallaryA;
    }
}
