package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.GallaryA;

public class DateSortClickListener implements View.OnClickListener {
    public final GallaryA gallery;

    public DateSortClickListener(GallaryA gallery) {
        this.gallery = gallery;
    }

    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    @Override
    public void onClick(View v) {
        // Ignored while the gallery is loading, so a sort never starts over one in progress.
        if (!gallery.loading) {
            gallery.dateRadio.setChecked(false);
            // The multiple radio, not the date radio, becomes the checked one here.
            gallery.radioMultiple.setChecked(true);
            gallery.nameRadio.setChecked(false);

            gallery.dateRadio.setTextColor(Color.parseColor("#8BADAA"));
            gallery.radioMultiple.setTextColor(Color.parseColor("#486DDF"));
            gallery.nameRadio.setTextColor(Color.parseColor("#8BADAA"));
            // Tint goes through applyColor besides the text colour; all four radios are recoloured
            // so none keeps the selected colour.
            StringHelper.setButtonTint("#8BADAA", gallery.dateRadio);
            StringHelper.setButtonTint("#486DDF", gallery.radioMultiple);
            StringHelper.setButtonTint("#8BADAA", gallery.nameRadio);
            StringHelper.setButtonTint("#8BADAA", gallery.radioAll);

            gallery.radioAll.setVisibility(View.VISIBLE);
            gallery.radioAll.setChecked(false);
            gallery.radioAll.setTextColor(Color.parseColor("#8BADAA"));

            // sortMode 1 saves ascending order and sorts by extension; every other mode saves
            // descending order and sorts by path.
            if (gallery.sortMode == 1) {
                gallery.dateFormatName = "DateAs";
                GallaryA.saveSortOrder(gallery, gallery.dateFormatName);
                GallaryA.startSortByExtensionTask(gallery);

            } else {
                gallery.dateFormatName = "DateDe";
                GallaryA.saveSortOrder(gallery, gallery.dateFormatName);
                GallaryA.startSortByPathTask(gallery);
            }
        }
    }
}
