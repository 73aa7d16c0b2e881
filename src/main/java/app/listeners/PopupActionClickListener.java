/*
 * Dismisses its popup, then passes the activity's popupUrl, reached through holder, to shareText.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

public class PopupActionClickListener implements View.OnClickListener {
    public final WebViewLongClickListener holder;
    public final PopupWindow popup;

    public PopupActionClickListener(WebViewLongClickListener holder, PopupWindow popup) {
        this.holder = holder;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        popup.dismiss();
        holder.activity.shareText(holder.activity.popupUrl);
    }
}
