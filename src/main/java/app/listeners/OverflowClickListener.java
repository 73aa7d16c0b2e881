package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Opens the per-row popup menu, adjusting which entries appear from the row's rank and the note
 * contents.
 */
public class OverflowClickListener implements View.OnClickListener {
    public final VisitedAdapter adapter;
    public final int position;
    public final VisitedAdapter.RectView holder;

    public OverflowClickListener (VisitedAdapter adapter, int position, VisitedAdapter.RectView holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(final View view) {
        // No menu opens while the add/edit URL panel is shown.
        if (!((LinkList) adapter.context).addUrlShown)
                {a.b.g.g.c1 popupMenu = new a.b.g.g.c1(view.getContext(), view);
                popupMenu.a(R.menu.popup);

                try {
                    String url = VisitedAdapter.items.get(position).path;
                    if (url != null && !url.isEmpty()) {
                        // Add-to-notes is disabled when the note text already contains the address
                        // as a substring.
                        if (((LinkList) adapter.context).mynoteContent != null &&
                                ((LinkList) adapter.context).mynoteContent.contains(url)) {
                            popupMenu.b.findItem(R.id.addtonotelist).setEnabled(false);
                        }
                    }
                }catch (Exception ignored) {}
                try {
                    // Blocked rows (rank 4) only offer remove and unblock.
                    if (VisitedAdapter.items.get(position).rank == 4) {
                        popupMenu.b.findItem(R.id.addtohomeshortcut).setVisible(false);
                        popupMenu.b.findItem(R.id.removefromlist).setVisible(true);
                        popupMenu.b.findItem(R.id.edittitle).setVisible(false);
                        popupMenu.b.findItem(R.id.editshare).setVisible(false);
                        popupMenu.b.findItem(R.id.editcopy).setVisible(false);
                        popupMenu.b.findItem(R.id.unblock).setVisible(true);
                    }
                    else {
                        if (VisitedAdapter.items.get(position).rank == 2) popupMenu.b.findItem(R.id.addtohomeshortcut).setVisible(false);
                        else popupMenu.b.findItem(R.id.addtohomeshortcut).setVisible(true);
                        popupMenu.b.findItem(R.id.unblock).setVisible(false);
                    }
                    // This entry is shown only when the list is unfiltered, i.e. the sizes match.
                    if (((LinkList) adapter.context).bookmarkStore.size() == VisitedAdapter.items.size())
                        popupMenu.b.findItem(R.id.removevisitedp).setVisible(true);
                    else popupMenu.b.findItem(R.id.removevisitedp).setVisible(false);
                }catch (Exception ignored) {}

                popupMenu.d = new MenuItemListener(this);
                try {
                    a.b.g.f.i.n popup = new a.b.g.f.i.n(view.getContext(), popupMenu.b, view);
                    // The flag is passed to the popup before it is shown, so it must be set before
                    // f().
                    popup.d(true);
                    popup.f();
                }catch (Exception ignored) {}
        }

    }

}
