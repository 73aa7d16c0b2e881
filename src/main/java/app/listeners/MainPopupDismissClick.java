package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Dismisses any showing {@link PopupWindow} on {@link MainActivity},
 * then calls {@link MainActivity#showMenuPopup()}.
 */
public class MainPopupDismissClick implements View.OnClickListener {

    public final MainActivity activity;

    public MainPopupDismissClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // First dismiss the popup if it's showing
        PopupWindow popup = activity.controlsPopup;

        // Null and isShowing checks let this run when the popup was never created or is already
        // closed.
        if (popup != null && popup.isShowing()) {

            activity.controlsPopup.dismiss();
        }

        // Then show the main menu popup
        activity.showMenuPopup();
    }
}
