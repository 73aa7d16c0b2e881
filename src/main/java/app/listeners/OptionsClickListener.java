package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;

import sites.google.com.hctandr.videodownloader.R;

/**
 * Shows the row options popup; the remove entry is hidden for hostKind 1 hosts.
 */
public class OptionsClickListener implements View.OnClickListener {

    public final String label;
    public final String extra;
    public final int position;
    public final ItemListAdapter adapter;

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        a.b.g.g.c1 popup = new a.b.g.g.c1(v.getContext(), v);
        popup.a(R.menu.recent);

        if (adapter.hostKind == 1)
            popup.b.findItem(R.id.removelis).setVisible(false);
        // The click listener is attached before the menu is shown, so every displayed item already
        // has its handler.
        popup.d = new MenuItemClickListener(this);
        try {
            a.b.g.f.i.n popupMenu = new a.b.g.f.i.n(v.getContext(), popup.b, v);
            popupMenu.d(true);
            popupMenu.f();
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
