/*
 * Shows the options menu for one ItemListAdapter row. It inflates the recent menu, hides the
 * remove entry when the host kind is 1, and passes itself, with the row's label, extra and
 * position, to a MenuItemClickListener.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;

import sites.google.com.hctandr.videodownloader.R;

public class OptionsClickListener implements View.OnClickListener {

    public final String label;
    public final String extra;
    public final int position;
    public final ItemListAdapter adapter;

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(v.getContext(), v);
        popup.inflate(R.menu.recent);

        if (adapter.hostKind == 1)
            popup.getMenu().findItem(R.id.removelis).setVisible(false);
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this));
        try {
            // Shown through MenuPopupHelper on the same menu so icons are forced visible, and
            // clicks still reach the listener set on popup. If this throws, no menu appears.
            android.support.v7.view.menu.MenuPopupHelper popupMenu = new android.support.v7.view.menu.MenuPopupHelper(v.getContext(), (android.support.v7.view.menu.MenuBuilder) popup.getMenu(), v);
            popupMenu.setForceShowIcon(true);
            popupMenu.show();
        } catch (Exception ignored) {
        }
    }

    public OptionsClickListener(ItemListAdapter adapter, String label, String extra, int position) {
        this.adapter = adapter;
        this.label = label;
        this.extra = extra;
        this.position = position;
    }
}
