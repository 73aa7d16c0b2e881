/*
 * Returns a page holder to its home state on click. It closes the owner's menu popup if one is
 * open, puts the fixed start URL in the address field, shows the home layout and icon, and loads
 * that URL in the holder's WebView.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;
import sites.google.com.hctandr.videodownloader.R;

public class HomeUrlClickListener implements View.OnClickListener {
    public final HomeMenuHolder holder;

    public HomeUrlClickListener(HomeMenuHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        {
            PopupWindow popupWindow = holder.parent.owner.menuPopup;
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    holder.parent.owner.menuPopup.dismiss();
                }
            }

            try {
                EditText input = holder.input;
                if (input != null)
                    input.setText("https://start-page.example/");

                // The inner catch lets loadUrl still run if the layout or icon update fails; the
                // outer catch swallows failures of setText and loadUrl.
                try {

                    holder.homeLayout.setVisibility(View.VISIBLE);

                    holder.homeIcon.setImageResource(R.drawable.ic_home_main);
                } catch (Exception ignored) {
                }
                holder.webView.loadUrl("https://start-page.example/");
            } catch (Exception ignored) {
            }
        }
    }
}
