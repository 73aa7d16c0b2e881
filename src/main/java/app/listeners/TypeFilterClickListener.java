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
            // Unchecks and greys the other three options, then highlights radioAll as the only
            // active choice.
            gallery.dateRadio.setChecked(false);
            gallery.radioMultiple.setChecked(false);
            gallery.nameRadio.setChecked(false);

            gallery.dateRadio.setTextColor(Color.parseColor("#8BADAA"));
            gallery.radioMultiple.setTextColor(Color.parseColor("#8BADAA"));
            gallery.nameRadio.setTextColor(Color.parseColor("#8BADAA"));

            StringHelper.setButtonTint("#8BADAA", gallery.dateRadio);
            StringHelper.setButtonTint("#8BADAA", gallery.radioMultiple);
            StringHelper.setButtonTint("#8BADAA", gallery.nameRadio);
            StringHelper.setButtonTint("#486DDF", gallery.radioAll);

            gallery.radioAll.setVisibility(View.VISIBLE);
            gallery.radioAll.setChecked(true);
            gallery.radioAll.setTextColor(Color.parseColor("#486DDF"));
            // Sort mode 1 stores "TypeAs" and sorts by folder; any other mode stores "TypeDe" and
            // sorts by title.
            if (gallery.sortMode == 1)
            {
                GallaryA.saveSortOrder(gallery, "TypeAs");
                GallaryA.startSortByFolderTask(gallery);
                return;
            }
            GallaryA.saveSortOrder(gallery, "TypeDe");
            GallaryA.startSortByTitleTask(gallery);
        }
    }
}
