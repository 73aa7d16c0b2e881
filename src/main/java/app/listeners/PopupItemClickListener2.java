/*
 * Click handler for an item in the Pages home menu. It closes the extract popup if it is showing,
 * then opens the item's own popup through Pages.showItemPopup, using the holder and category kept
 * in the HomeMenuHolder.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;
import sites.google.com.hctandr.videodownloader.Pages;

public class PopupItemClickListener2 implements View.OnClickListener {
    public final HomeMenuHolder itemHolder;

    public PopupItemClickListener2(HomeMenuHolder itemHolder) {
        this.itemHolder = itemHolder;
    }

    @Override
    public void onClick(View v) {
        PopupWindow popupWindow = itemHolder.parent.pages.extractPopup;
        if ((popupWindow != null) && popupWindow.isShowing()) {
            itemHolder.parent.pages.extractPopup.dismiss();
        }
        Pages.showItemPopup(itemHolder.parent.pages, itemHolder.holder, itemHolder.category);
    }
}
