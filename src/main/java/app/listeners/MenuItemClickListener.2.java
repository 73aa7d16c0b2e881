package app.listeners;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.PageItemAction;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Popup menu handler for one page-list row. Every branch resets or sets the selection mode first,
 * swallows its own failures, and returns false.
 */
public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final PageItemAction action;
    public final String url;
    public final String title;
    public final DownloadItem2 item;

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onMenuItemClick(MenuItem menuItem) {
        Context context;
        int id = menuItem.getItemId();

        // Opening, copying and sharing all act on the url captured when this listener was built,
        // not on the current row state.
        if (id == R.id.layopeninnew) {
            action.owner.pages.selectionMode = -1;
            try {
                action.owner.pages.openNewPage(url, title);
            } catch (Exception ex) {
            }
            // Returning false leaves the click unconsumed by this handler, whichever branch ran.
            return false;
        }
        if (id == R.id.copyg) {
            action.owner.pages.selectionMode = -1;
            try {
                ((ClipboardManager) action.owner.context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("", url));
                context = action.owner.context;
                MainActivity.showToast(context, 0, 0, "", ((MainActivity) context).popupYOffset2);
            } catch (Exception ex2) {
            }
            return false;
        }
        if (id == R.id.shareg) {
            action.owner.pages.selectionMode = -1;
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                Intent chooser = Intent.createChooser(i, "Share");
                // Request code 6788 is also used for the share choosers in ShareFilesTask.
                action.owner.pages.startActivityForResult(chooser, 6788);
            } catch (Exception ex3) {
            }
            return false;
        }
        // Delete and select do nothing unless the page list holds at least 6 entries.
        if (id == R.id.deleteitem) {
            action.owner.pages.selectionMode = -1;
            int size = action.owner.pages.pageList.size();
            if (size >= 6) {
                try {
                    // The item is marked selected before deleteItem runs, so the deletion sees
                    // this row as part of the selection.
                    item.selected = true;
                    action.owner.pages.deleteItem(action.rowView, action.labelView, size);

                } catch (Exception ex4) {
                }
            }
            return false;
        }
        if (id == R.id.selectitem) {
            // Mode 2 is set even when the size check below blocks the toggle.
            action.owner.pages.selectionMode = 2;
            int size2 = action.owner.pages.pageList.size();
            if (size2 >= 6) {
                action.rowView.setVisibility(View.VISIBLE);
                action.labelView.setVisibility(View.GONE);
                // Toggles selection, so choosing the entry twice deselects the row.
                if (!item.selected) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
                // Rebuilds every row so the new selection state is drawn.
                action.owner.pages.adapter.notifyDataSetChanged();

            }
            return false;
        }
        return false;
    }

    public MenuItemClickListener(PageItemAction pageItemAction, String url, String title, DownloadItem2 downloadItem2) {
        this.action = pageItemAction;
        this.url = url;
        this.title = title;
        this.item = downloadItem2;
    }
}
