/*
 * Performs the popup-menu action picked on a grid thumbnail, using the adapter, position and URL
 * from its long-click listener. Selecting and deleting change the adapter's shared list and the
 * activity's selection state. Opening, opening in the background, copying and sharing hand the URL
 * to the activity. Failures in the first group are swallowed, and copy and share are tested
 * separately after it.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class ThumbMenuListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    public final ThumbLongClickListener listener;

    public ThumbMenuListener(ThumbLongClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        try {
            // Puts the activity into selection mode and flips the entry's selected flag; the
            // redraw makes getView show check boxes with their current states.
            if (id == R.id.selectitem) {
                // Enter selection mode and toggle this item
                ((MainActivity) listener.adapter.context).hasTiktok = true;
                ((MainActivity) listener.adapter.context).selectionBar.setVisibility(View.VISIBLE);
                ((MainActivity) listener.adapter.context).clearAllButton.setVisibility(View.GONE);
                ((MainActivity) listener.adapter.context).autoStart = true;
                DownloadItem2 item2 = listener.adapter.items.get(listener.position);
                if (item2.selected) {
                    listener.adapter.items.get(listener.position).selected = false;
                } else {
                    listener.adapter.items.get(listener.position).selected = true;
                }
                listener.adapter.notifyDataSetChanged();
            } else if (id == R.id.layopeninnew) {
                ((MainActivity) listener.adapter.context).openNewPage(listener.url);
            } else if (id == R.id.openinbgr) {
                // Open in background
                ((MainActivity) listener.adapter.context).savePageEntry(listener.url);
            } else if (id == R.id.deleteitem) {
                // Just delete this item
                int size = listener.adapter.items.size();
                // The entry is flagged selected so trimHistory, passed the list size taken
                // beforehand, can find it.
                listener.adapter.items.get(listener.position).selected = true;
                ((MainActivity) listener.adapter.context).trimHistory(size);
            }
        } catch (Exception ignored) {
        }
        // Copy and share pass the entry's URL unchanged to the activity's clipboard and share
        // helpers.
        if (id == R.id.copyg) {
            ((MainActivity) listener.adapter.context).copyToClipboard(listener.url);
        } else if (id == R.id.shareg) {
            ((MainActivity) listener.adapter.context).shareText(listener.url);
        }
        // Returning false reports the item click as not handled.
        return false;
    }
}
