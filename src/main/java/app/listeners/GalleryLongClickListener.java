/*
 * Long-pressing a gallery item puts GallaryA into selecting mode. It clears isCancelled and
 * isBusy, calls updateTopBar(true) and, when no item is selected yet, shows the status text, hides
 * the action button and redraws the list.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GalleryLongClickListener implements AdapterView.OnItemLongClickListener {
    public final GallaryA activity;

    public GalleryLongClickListener(GallaryA activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            activity.isCancelled = false;
            activity.isBusy = false;
            activity.selecting = true;
            activity.updateTopBar(true);
        } catch (Exception e) { }
        // A count of zero or below counts as an empty selection. Each of the two blocks has its
        // own try, so a failure in the first still lets this one run.
        if (activity.selectedCount <= 0) {
            try {
                activity.statusText.setVisibility(View.VISIBLE);
                activity.actionButton.setVisibility(View.GONE);
                BaseAdapter adapter = activity.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {}
        }
        // The long press is reported as not consumed.
        return false;
    }
}
