/*
 * On click, closes any open Pages menu popup and saves the holder's item under a file name built
 * from its title. The name is the item's title, or one derived from the current page URL when the
 * title is null, and then passes through sanitizeFileName. saveMode is set to 1 and fileInfo is
 * cleared before saveItem is called with that name. Any failure is swallowed, so a click that
 * throws simply does nothing more.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class ItemTitleClickListener implements View.OnClickListener {
    public final HomeMenuHolder itemHolder;

    public ItemTitleClickListener(HomeMenuHolder itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View view) {
        if (itemHolder.owner.pages.menuPopup != null && itemHolder.owner.pages.menuPopup.isShowing()) {
            itemHolder.owner.pages.menuPopup.dismiss();
        }
        try {
            itemHolder.owner.pages.saveMode = 1;
            itemHolder.owner.pages.fileTitle = "";
            itemHolder.owner.pages.fileInfo = "";
            try {
                // If getTitle throws, fileTitle keeps the empty string set above rather than null,
                // so the URL fallback below is skipped.
                itemHolder.owner.pages.fileTitle = itemHolder.item.getTitle();
            } catch (Exception ignored) {
            }
            try {
                if (itemHolder.owner.pages.fileTitle == null && itemHolder.owner.pages.currentUrl != null && !itemHolder.owner.pages.currentUrl.isEmpty()) {
                    itemHolder.owner.pages.fileTitle = MainActivity.titleFromUrl(itemHolder.owner.pages.currentUrl, itemHolder.owner.pages);
                }
                if (itemHolder.owner.pages.fileTitle != null) {
                    itemHolder.owner.pages.fileTitle = MainActivity.sanitizeFileName(itemHolder.owner.pages.fileTitle, true);
                }
            } catch (Exception ignored) {
            }
            // Anything that leaves the title null or empty falls back to "Noname" so saveItem
            // always gets a name.
            if (itemHolder.owner.pages.fileTitle == null || itemHolder.owner.pages.fileTitle.isEmpty()) {
                itemHolder.owner.pages.fileTitle = "Noname";
            }
            itemHolder.owner.pages.saveItem(itemHolder.item, "", itemHolder.owner.pages.fileTitle, 0, false);
        } catch (Exception ignored) {
        }
    }
}
