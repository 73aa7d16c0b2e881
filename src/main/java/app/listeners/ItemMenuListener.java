/*
 * Carries out the action chosen from a grid caption's popup menu, using the adapter, position and
 * URL held by the long-click listener that created it. Selecting and deleting change the adapter's
 * shared item list and the activity's state. Opening, background saving, copying and sharing hand
 * the URL to the activity. Any exception from the first group of actions is swallowed, and copy
 * and share are tested afterwards in a separate chain.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.MenuItem;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class ItemMenuListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    public final ItemLongClickListener listener;

    public ItemMenuListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        try {
            // Selecting turns on the activity's selection-mode flags and bar, then flips the
            // tapped entry's selected flag; notifyDataSetChanged makes getView redraw the check
            // boxes with their states.
            if (id == R.id.selectitem) {
                // Enter selection mode and toggle this item
                ((MainActivity) listener.adapter.context).hasTiktok = true;
                ((MainActivity) listener.adapter.context).autoStart = true;
                ((MainActivity) listener.adapter.context).selectionBar.setVisibility(View.VISIBLE);
                ((MainActivity) listener.adapter.context).clearAllButton.setVisibility(View.GONE);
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
                // Marks the entry as selected so the activity's trimHistory, given the list size
                // taken beforehand, can act on it.
                listener.adapter.items.get(listener.position).selected = true;
                ((MainActivity) listener.adapter.context).trimHistory(size);
            }
        } catch (Exception ignored) {
        }
        if (id == R.id.copyg) {
            ((MainActivity) listener.adapter.context).copyToClipboard(listener.url);
        } else if (id == R.id.shareg) {
            ((MainActivity) listener.adapter.context).shareText(listener.url);
        }
        // Returning false reports the menu click as not handled.
        return false;
    }
}
