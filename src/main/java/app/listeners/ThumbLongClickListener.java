/*
 * Opens the context menu for a long-pressed grid thumbnail. The adapter, tile position, URL and
 * title fixed when the tile was bound are kept here for the menu listener, which reads them when
 * an item is chosen. The menu is displayed with forced icons, and only when the entry has a title
 * and URL.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;


import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class ThumbLongClickListener implements View.OnLongClickListener {
    /**
     * Public so ThumbMenuListener can read them; url is the entry's fileName.
     */
    public final ResultGridAdapter adapter;
    public final int position;
    public final String url;
    public final String title;

    public ThumbLongClickListener(ResultGridAdapter adapter, int position, String url, String title) {
        this.adapter = adapter;
        this.position = position;
        this.url = url;
        this.title = title;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onLongClick(View view) {
        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(view.getContext(), view);
        popup.inflate(R.menu.menugridv);
        // Entries below index 6 cannot be deleted or selected
        if (position < 6) {
            try {
                android.support.v7.view.menu.MenuBuilder mhm = (android.support.v7.view.menu.MenuBuilder) popup.getMenu();
                mhm.findItem(R.id.deleteitem).setVisible(false);
                mhm.findItem(R.id.selectitem).setVisible(false);
            } catch (Exception ignored) {
            }
        }
        popup.setOnMenuItemClickListener(new ThumbMenuListener(this));
        // Only this helper shows the menu, since popup.show() is not called; an entry lacking a
        // title or URL gets no menu.
        if (title != null && !url.isEmpty() && !title.isEmpty()) {
            try {
                android.support.v7.view.menu.MenuPopupHelper menuPopupHelper =
                        new android.support.v7.view.menu.MenuPopupHelper(view.getContext(), (android.support.v7.view.menu.MenuBuilder) popup.getMenu(), view);
                menuPopupHelper.setForceShowIcon(true);
                menuPopupHelper.show();
            } catch (Exception ignored) {
            }
        }
        // false leaves the long press unconsumed.
        return false;
    }
}
