/*
 * Dismisses the Pages popup window, reached through a HomeMenuHolder, when the window exists and
 * is showing.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class PopupCloseListener2 implements View.OnClickListener {

    public final Pages.HomeMenuHolder holder;

    public PopupCloseListener2(Pages.HomeMenuHolder outer) {
        this.holder = outer;
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure while following holder.outer.pages is swallowed, so a click never throws
            // out of this handler.
            if (holder.outer.pages.popupWindow != null && holder.outer.pages.popupWindow.isShowing())
                holder.outer.pages.popupWindow.dismiss();
        } catch (Exception ignored) {
        }
    }
}
