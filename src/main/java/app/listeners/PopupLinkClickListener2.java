/*
 * On click, closes the Pages menu popup if it is showing, then puts a fixed address into the
 * holder's URL field, shows the panel with the home icon reset, and loads that address in the
 * holder's WebView. The inner try lets the load go ahead even if showing the panel fails, and the
 * outer try swallows any other error.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;
import sites.google.com.hctandr.videodownloader.R;

public class PopupLinkClickListener2 implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        // The popup is reached through the holder's owner and its Pages instance.
        if(popupHolder.owner.pages.menuPopup != null && popupHolder.owner.pages.menuPopup.isShowing()) {
            popupHolder.owner.pages.menuPopup.dismiss();
        }
        try {
            if (popupHolder.urlInput != null) {
                popupHolder.urlInput.setText("https://browser-help.example/");
            }
            try {
                // The panel and icon are updated in their own try so a failure here does not skip
                // the loadUrl below.
                popupHolder.panel.setVisibility(View.VISIBLE);
                popupHolder.homeIcon.setImageResource(R.drawable.ic_home_main);
            } catch (Exception ignored) {
            }
            popupHolder.webView.loadUrl("https://browser-help.example/");
        } catch (Exception ignored) {
        }
    }


    public final HomeMenuHolder popupHolder;
    public PopupLinkClickListener2 (HomeMenuHolder popupHolder){
        this.popupHolder=popupHolder;
    }
}
