/*
 * Dismisses the pages popup only when it exists and is showing, then opens the pages menu, which
 * it reaches through the holder's owner.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages;

/**
 * Closes the open popup, if any, and opens the pages menu.
 */
public class PagesMenuClickListener implements View.OnClickListener {
    public final Pages.HomeMenuHolder pagesItem;

    public PagesMenuClickListener(Pages.HomeMenuHolder pagesItem) {
        this.pagesItem = pagesItem;
    }

    @Override
    public void onClick(View view) {
        PopupWindow window = pagesItem.owner.pages.popupWindow;
        // The null check lets the menu open before any popup has been created.
        if (window != null && window.isShowing()) {
            pagesItem.owner.pages.popupWindow.dismiss();
        }
        Pages.openPagesMenu(pagesItem.owner.pages);
    }
}
