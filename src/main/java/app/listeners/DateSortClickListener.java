/*
 * Switches a GallaryA screen to sorting by date when clicked. It checks and highlights the date
 * radio, unchecks and mutes the size, name and type radios, stores the chosen order string, saves
 * it and starts the matching sort task. Clicks do nothing while the gallery's loading flag is set.
 */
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
        if (!gallery.loading) {
            gallery.sizeRadio.setChecked(false);
            // The date radio becomes the checked one here.
            gallery.dateRadio.setChecked(true);
            gallery.nameRadio.setChecked(false);

            gallery.sizeRadio.setTextColor(Color.parseColor("#8BADAA"));
            gallery.dateRadio.setTextColor(Color.parseColor("#486DDF"));
            gallery.nameRadio.setTextColor(Color.parseColor("#8BADAA"));
            // The tints follow the text colors: only the date radio gets the highlight color, and
            // the other three radios get the muted one.
            StringHelper.setButtonTint("#8BADAA", gallery.sizeRadio);
            StringHelper.setButtonTint("#486DDF", gallery.dateRadio);
            StringHelper.setButtonTint("#8BADAA", gallery.nameRadio);
            StringHelper.setButtonTint("#8BADAA", gallery.typeRadio);

            // The type radio is made visible even if it was hidden, but it is left unchecked like
            // the others.
            gallery.typeRadio.setVisibility(View.VISIBLE);
            gallery.typeRadio.setChecked(false);
            gallery.typeRadio.setTextColor(Color.parseColor("#8BADAA"));

            // sortMode 1 saves ascending order and sorts oldest first; every other mode saves
            // descending order and sorts newest first.
            if (gallery.sortMode == 1) {
                gallery.sortOrder = "DateAs";
                // The order string is placed in sortOrder and handed to saveSortOrder before the
                // ascending task starts; the else branch does the same with "DateDe".
                GallaryA.saveSortOrder(gallery, gallery.sortOrder);
                GallaryA.startSortByDateAscTask(gallery);

            } else {
                gallery.sortOrder = "DateDe";
                GallaryA.saveSortOrder(gallery, gallery.sortOrder);
                GallaryA.startSortByDateDescTask(gallery);
            }
        }
    }
}
