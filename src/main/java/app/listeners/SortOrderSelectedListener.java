/*
 * Spinner listener that combines the chosen order (descending at position 0, ascending at 1) with
 * the checked sort-key radio button. It saves that choice as a preference and then starts the
 * matching sort task. Selections are ignored while gallery.loading is true, and positions other
 * than 0 and 1 do nothing.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class SortOrderSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final GallaryA gallery;

    public SortOrderSelectedListener(GallaryA gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
        if (gallery.loading) {
            return;
        }
        // Radios are checked in the order name, size, date, type, and the first checked one wins.
        // Example: position 0 with size checked saves "SizeDe", then starts the size-descending
        // task. If no radio is checked, only sortMode changes.
        if (position == 0) {
            gallery.sortMode = 0;
            if (gallery.nameRadio.isChecked()) {
                GallaryA.saveSortOrder(gallery, "NameDe");
                GallaryA.startSortByNameDescTask(gallery);
            } else if (gallery.sizeRadio.isChecked()) {
                GallaryA.saveSortOrder(gallery, "SizeDe");
                GallaryA.startSortBySizeDescTask(gallery);
            } else if (gallery.dateRadio.isChecked()) {
                GallaryA.saveSortOrder(gallery, "DateDe");
                GallaryA.startSortByDateDescTask(gallery);
            } else if (gallery.typeRadio.isChecked()) {
                GallaryA.saveSortOrder(gallery, "TypeDe");
                GallaryA.startSortByTypeDescTask(gallery);
            }
        } else if (position == 1) {
            gallery.sortMode = 1;
            if (gallery.nameRadio.isChecked()) {
                GallaryA.saveSortOrder(gallery, "NameAs");
                GallaryA.startSortByNameAscTask(gallery);
            } else if (gallery.sizeRadio.isChecked()) {
                GallaryA.saveSortOrder(gallery, "SizeAs");
                GallaryA.startSortBySizeAscTask(gallery);
            } else if (gallery.dateRadio.isChecked()) {
                GallaryA.saveSortOrder(gallery, "DateAs");
                GallaryA.startSortByDateAscTask(gallery);
            } else if (gallery.typeRadio.isChecked()) {
                GallaryA.saveSortOrder(gallery, "TypeAs");
                GallaryA.startSortByTypeAscTask(gallery);
            }
        }
    }

    @Override
    public void onNothingSelected(android.widget.AdapterView<?> adapterView) {
    }
}
