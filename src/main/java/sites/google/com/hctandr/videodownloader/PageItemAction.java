package sites.google.com.hctandr.videodownloader;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;

import app.listeners.DownloadItem2;
import app.listeners.MenuItemClickListener;

/**
 * Long press on a tile of a page's speed dial (Pages.PageItem): the tile's menu (menugridv) opens,
 * its choices handled by MenuItemClickListener: open in a new page, copy, share, select, delete.
 * The blank "+" tile has none; the six built-in tiles cannot be selected or deleted. rowView is
 * the page's select-all box and labelView its delete button, which selection mode swaps.
 */
public class PageItemAction implements AdapterView.OnItemLongClickListener {
    public final Pages.PageItem owner;
    public final CheckBox rowView;
    public final ImageButton labelView;

    public PageItemAction(Pages.PageItem owner, CheckBox rowView, ImageButton labelView) {
        this.owner = owner;
        this.rowView = rowView;
        this.labelView = labelView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= owner.pages.shortcuts.size()) {
            return false;
        }
        DownloadItem2 tile = owner.pages.shortcuts.get(position);
        // The blank "+" tile has no URL; false leaves its long press unhandled, so no menu opens.
        if (tile.fileName == null || tile.fileName.isEmpty()) {
            return false;
        }
        PopupMenu popup = new PopupMenu(owner.context, view);
        popup.inflate(R.menu.menugridv);
        // Opening in the background is never offered from the speed dial.
        popup.getMenu().findItem(R.id.openinbgr).setVisible(false);
        // The first six tiles are the built-in ones prepareGrid always puts first, so they get no
        // select or delete.
        if (position < 6) {
            popup.getMenu().findItem(R.id.selectitem).setVisible(false);
            popup.getMenu().findItem(R.id.deleteitem).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this, tile.fileName, tile.title, tile));
        popup.show();
        // True consumes the press, so no tap on the tile follows it.
        return true;
    }
}
