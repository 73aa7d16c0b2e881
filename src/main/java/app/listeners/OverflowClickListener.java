/*
 * Opens the popup menu for one bookmark row when its overflow view is tapped, with entries shown
 * or hidden to suit that row. It holds the adapter, the row position and the row holder that
 * VisitedAdapter.getView passes in, and hands itself to MenuItemListener, which reads them. The
 * row's data comes from the static VisitedAdapter.items list, and the state it checks (the add-url
 * panel, note text, bookmark store) comes from the adapter's LinkList context.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.R;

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
        // No menu opens while the add/rename panel is shown.
        if (!((LinkList) adapter.context).addUrlShown)
                {android.support.v7.widget.PopupMenu popupMenu = new android.support.v7.widget.PopupMenu(view.getContext(), view);
                popupMenu.inflate(R.menu.popup);

                try {
                    String url = VisitedAdapter.items.get(position).path;
                    if (url != null && !url.isEmpty()) {
                        // Add to notes is disabled when the saved note text already contains this
                        // link as a substring.
                        if (((LinkList) adapter.context).mynoteContent != null &&
                                ((LinkList) adapter.context).mynoteContent.contains(url)) {
                            popupMenu.getMenu().findItem(R.id.addtonotelist).setEnabled(false);
                        }
                    }
                }catch (Exception ignored) {}
                try {
                    // Rank 4 rows keep only remove and unblock visible among the toggled entries.
                    if (VisitedAdapter.items.get(position).rank == 4) {
                        popupMenu.getMenu().findItem(R.id.addtohomeshortcut).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.removefromlist).setVisible(true);
                        popupMenu.getMenu().findItem(R.id.edittitle).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.editshare).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.editcopy).setVisible(false);
                        popupMenu.getMenu().findItem(R.id.unblock).setVisible(true);
                    }
                    else {
                        // Rank 2 rows, already on the home screen, hide the add-to-home-shortcut
                        // entry.
                        if (VisitedAdapter.items.get(position).rank == 2) popupMenu.getMenu().findItem(R.id.addtohomeshortcut).setVisible(false);
                        else popupMenu.getMenu().findItem(R.id.addtohomeshortcut).setVisible(true);
                        popupMenu.getMenu().findItem(R.id.unblock).setVisible(false);
                    }
                    // The clear-visited entry shows only when the row count equals the bookmark
                    // store size, as after filter() with an empty query.
                    if (((LinkList) adapter.context).bookmarkStore.size() == VisitedAdapter.items.size())
                        popupMenu.getMenu().findItem(R.id.removevisitedp).setVisible(true);
                    else popupMenu.getMenu().findItem(R.id.removevisitedp).setVisible(false);
                }catch (Exception ignored) {}

                popupMenu.setOnMenuItemClickListener(new MenuItemListener(this));
                try {
                    // The popup is shown through MenuPopupHelper, with the menu cast to
                    // MenuBuilder, so that icons are drawn. If this throws, no menu appears at
                    // all.
                    android.support.v7.view.menu.MenuPopupHelper popup = new android.support.v7.view.menu.MenuPopupHelper(view.getContext(), (android.support.v7.view.menu.MenuBuilder) popupMenu.getMenu(), view);
                    popup.setForceShowIcon(true);
                    popup.show();
                }catch (Exception ignored) {}
        }

    }

}
