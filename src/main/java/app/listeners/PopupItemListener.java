/*
 * Click handler for an item in a popup owned by a WebViewLongClickListener. It dismisses that
 * popup, then copies the activity's popupUrl to the clipboard through the host's activity.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

public class PopupItemListener implements View.OnClickListener{
    public final WebViewLongClickListener host;
    public final PopupWindow popup;
    public PopupItemListener(WebViewLongClickListener hostIn, PopupWindow popupIn){
        host = hostIn;
        popup = popupIn;
    }
    @Override
    public void onClick(View view) {
        popup.dismiss();
        // Handle the click event to copy the tapped link
        host.activity.copyToClipboard(host.activity.popupUrl);
    }
}
