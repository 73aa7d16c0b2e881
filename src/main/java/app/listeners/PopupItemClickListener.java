/*
 * Click handler for one popup menu entry. It closes the Pages popup if it is showing, then
 * forwards its fixed position and the clicked view to the owning holder's onItemClick.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

public class PopupItemClickListener implements View.OnClickListener {
    public final HomeMenuHolder owner;
    public final int position;

    @Override
    public void onClick(View v) {
        PopupWindow popup = owner.parent.pages.popupWindow;
        if (popup != null && popup.isShowing()) {
            owner.parent.pages.popupWindow.dismiss();
        }
        owner.onItemClick(position, v);
    }

    public PopupItemClickListener(HomeMenuHolder owner, int position) {
        this.owner = owner;
        this.position = position;
    }
}
