/*
 * Row click handler for the Pages home menu. It closes the Pages popup if it is showing, then
 * calls Pages.showItem with the Pages instance and the holder's mode and url. These are read from
 * the holder at click time, so a rebound holder supplies its current values.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

public class ShowItemClick implements View.OnClickListener {
    public final HomeMenuHolder holder;

    public ShowItemClick(HomeMenuHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.menu.pages.popupWindow != null) {
            if (holder.menu.pages.popupWindow.isShowing()) {
                holder.menu.pages.popupWindow.dismiss();
            }
        }
        Pages.showItem(holder.menu.pages, holder.mode, holder.url);
    }
}
