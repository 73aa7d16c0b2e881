/*
 * Dismisses its popup window, then opens the link captured at construction through
 * MainActivity.openUrl, so each button carries its own target.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class PopupOpenListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindow window;
    public final String link;

    public PopupOpenListener(MainActivity activity, PopupWindow window, String link) {
        this.activity = activity;
        this.window = window;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        window.dismiss();
        MainActivity.openUrl(activity, link, true);
    }
}
