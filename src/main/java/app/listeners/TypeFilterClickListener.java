package app.listeners;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.GallaryA;

public class TypeFilterClickListener implements View.OnClickListener
{
    public final GallaryA gallery;

    public TypeFilterClickListener(GallaryA gallery)
    {
        this.gallery = gallery;
    }

    @SuppressLint({"SetTextI18n", "ObsoleteSdkInt"})
    @Override
    public void onClick(View view)
    {
        // Clicks are ignored while the gallery is loading, so a sort cannot start over a running
        // one.
        if (!gallery.loading)
        {
            // Unchecks and greys the other three options, then highlights typeRadio as the only
            // active choice.
            gallery.sizeRadio.setChecked(false);
            gallery.dateRadio.setChecked(false);
            gallery.nameRadio.setChecked(false);

            gallery.sizeRadio.setTextColor(Color.parseColor("#8BADAA"));
            gallery.dateRadio.setTextColor(Color.parseColor("#8BADAA"));
            gallery.nameRadio.setTextColor(Color.parseColor("#8BADAA"));

            StringHelper.setButtonTint("#8BADAA", gallery.sizeRadio);
            StringHelper.setButtonTint("#8BADAA", gallery.dateRadio);
            StringHelper.setButtonTint("#8BADAA", gallery.nameRadio);
            StringHelper.setButtonTint("#486DDF", gallery.typeRadio);

            gallery.typeRadio.setVisibility(View.VISIBLE);
            gallery.typeRadio.setChecked(true);
            gallery.typeRadio.setTextColor(Color.parseColor("#486DDF"));
            // Sort mode 1 stores "TypeAs" and sorts by type from low to high; any other mode stores
            // "TypeDe" and sorts from high to low.
            if (gallery.sortMode == 1)
            {
                GallaryA.saveSortOrder(gallery, "TypeAs");
                GallaryA.startSortByTypeAscTask(gallery);
                return;
            }
            GallaryA.saveSortOrder(gallery, "TypeDe");
            GallaryA.startSortByTypeDescTask(gallery);
        }
    }
}
