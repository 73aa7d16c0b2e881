/*
 * Handles a tap on one menu row: it closes the shared popup window if it is showing, then passes
 * the row position and view to the holder's onItemClick.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

public class MenuItemClickListener2 implements View.OnClickListener {
    public final HomeMenuHolder owner;
    /**
     * Row index fixed at construction.
     */
    public final int position;

    @Override
    public void onClick(View view) {
        PopupWindow popupWindow = this.owner.parent.pages.popupWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.owner.parent.pages.popupWindow.dismiss();
        }
        this.owner.onItemClick(this.position, view);
    }

    public MenuItemClickListener2(HomeMenuHolder menuHolder, int i) {
        this.owner = menuHolder;
        this.position = i;
    }
}
