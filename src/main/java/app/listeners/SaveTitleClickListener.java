/*
 * Handles the save action on a home-menu row: closes the menu popup, works out a file title and
 * asks Pages to save the row's item with save mode 1. The title comes from the item, or else from
 * the page URL. It is sanitised and falls back to "Noname" when null or empty. Any exception,
 * including one from saveItem, is swallowed.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class SaveTitleClickListener implements View.OnClickListener
{
    public final Pages.HomeMenuHolder parentItem;

    public SaveTitleClickListener(Pages.HomeMenuHolder parentItem)
    {
        this.parentItem = parentItem;
    }

    @Override
    public void onClick(View v)
    {
        if ((parentItem.menu.pages.menuPopup != null) && parentItem.menu.pages.menuPopup.isShowing())
        {
            parentItem.menu.pages.menuPopup.dismiss();
        }
        try {
            parentItem.menu.pages.saveMode = 1;
            parentItem.menu.pages.fileTitle = "";
            parentItem.menu.pages.fileInfo = "";
            try
            {
                // If getTitle throws, fileTitle keeps the empty string set above.
                parentItem.menu.pages.fileTitle = parentItem.item.getTitle();
            }
            catch (Exception ignored) {}
            try
            {
                // The URL fallback applies only to a null title, so an empty title from a throwing
                // getTitle does not use the page URL.
                if ((parentItem.menu.pages.fileTitle == null) && (parentItem.menu.pages.pageUrl != null) && !parentItem.menu.pages.pageUrl.isEmpty())
                {
                    parentItem.menu.pages.fileTitle = MainActivity.titleFromUrl(parentItem.menu.pages.pageUrl, parentItem.menu.pages);
                }
                if (parentItem.menu.pages.fileTitle != null)
                {
                    parentItem.menu.pages.fileTitle = MainActivity.sanitizeFileName(parentItem.menu.pages.fileTitle, true);
                }
            }
            catch (Exception ignored) {}
            if ((parentItem.menu.pages.fileTitle == null) || parentItem.menu.pages.fileTitle.isEmpty())
            {
                // Reached with a null or empty result, including when sanitising leaves nothing.
                parentItem.menu.pages.fileTitle = "Noname";
            }
            parentItem.menu.pages.saveItem(parentItem.item, "", parentItem.menu.pages.fileTitle, 0, false);
        }
        catch (Exception ignored) {}
    }
}
