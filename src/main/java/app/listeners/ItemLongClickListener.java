package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;

import java.io.ByteArrayInputStream;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Long press on a caption opens the grid item menu for one position.
 */
public class ItemLongClickListener implements View.OnLongClickListener {
    public final ResultGridAdapter adapter;
    public final int position;
    /**
     * url receives the entry's file name from the adapter, which holds the page address.
     */
    public final String url;
    public final String title;

    public ItemLongClickListener(ResultGridAdapter adapter, int position, String url, String title) {
        this.adapter = adapter;
        this.position = position;
        this.url = url;
        this.title = title;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onLongClick(View view) {
        a.b.g.g.c1 popup = new a.b.g.g.c1(view.getContext(), view);
        popup.a(R.menu.menugridv);
        ByteArrayInputStream stream = MainActivity.cachedStream;
        // Entries below index 6 cannot be deleted or selected
        if (position < 6) {
            try {
                a.b.g.f.i.h mhm = popup.b;
                mhm.findItem(R.id.deleteitem).setVisible(false);
                mhm.findItem(R.id.selectitem).setVisible(false);
            } catch (Exception ignored) {
            }
        }
        popup.d = new ItemMenuListener(this);
        // The popup is shown only for entries with a non-empty address and title, so the add tile
        // gets no menu.
        if (title != null && !url.isEmpty() && !title.isEmpty()) {
            try {
                a.b.g.f.i.n menuPopupHelper =
                        new a.b.g.f.i.n(view.getContext(), popup.b, view);
                menuPopupHelper.d(true);
                menuPopupHelper.f();
            } catch (Exception ignored) {
            }
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
