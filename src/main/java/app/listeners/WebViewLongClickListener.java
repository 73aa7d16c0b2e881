/*
 * Shows a link menu when the second web view is long-pressed. It stores the hit-test extra as
 * popupUrl and inflates the menu layout into a focusable, wrap-content popup. It then moves the
 * vertical offset so the popup fits the screen and attaches share and copy listeners, each given
 * this listener and the popup. It always returns false, so the long press is never reported as
 * consumed.
 */
package app.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class WebViewLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public WebViewLongClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onLongClick(View v) {

        if (v != null) {
            // The hit test reads webView2, not the view passed in; v supplies only the context and
            // the popup's anchor.
            WebView.HitTestResult hitTestResult = activity.webView2.getHitTestResult();
            if (hitTestResult != null) {
                activity.popupUrl = hitTestResult.getExtra();
                // getExtra returns null when the pressed element has no URL or source, and then no
                // popup is shown.
                if (activity.popupUrl != null) {
                    try {
                        activity.loadScreenSize();
                        // Usable height leaves 2.5 popup gaps; for example, screenHeight 1920 and
                        // popupGap 40 give maxHeight 1820.
                        int maxHeight = (int) (activity.screenHeight - activity.popupGap * 2.5);
                        LayoutInflater inflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater.inflate(R.layout.webvm, null);
                        RelativeLayout laySharelink = (RelativeLayout) popupView.findViewById(R.id.laysharelink);
                        RelativeLayout layCopylink = (RelativeLayout) popupView.findViewById(R.id.laycopylink);
                        int controlsGap = activity.popupGap * 2;
                        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        int topGap = activity.popupYOffset - controlsGap;
                        int bottomGap = activity.popupYOffset - controlsGap / 2;
                        // Shift the popup up when it would reach past the usable screen height
                        if (activity.popupYOffset + controlsGap > maxHeight) {
                            // Example: popupYOffset 1800 and popupGap 40 give controlsGap 80, and
                            // 1880 exceeds 1820, so topGap 1720 becomes the offset; bottomGap
                            // (1760) is used only when topGap is not positive. The adjusted value
                            // is kept in the activity field for later popups.
                            if (topGap > 0) {
                                activity.popupYOffset = topGap;
                            } else if (bottomGap > 0) {
                                activity.popupYOffset = bottomGap;
                            }
                        }
                        popupWindow.showAsDropDown(v, activity.popupXOffset, activity.popupYOffset);
                        // Any exception while building or showing the popup is swallowed, leaving
                        // popupUrl set and no listeners attached.
                        laySharelink.setOnClickListener(new PopupActionClickListener(this, popupWindow));
                        layCopylink.setOnClickListener(new PopupItemListener(this, popupWindow));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return false;
    }
}
