package app.listeners;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

/**
 * On a long press of a link or an image in the main web view, shows the link popup
 * (controlsPopup): open, open in a new page, open in the background, copy, share and download.
 * The actions are the app.listeners handlers, which read the link from the activity: pendingUrl
 * (the link to open, copy or put in a page), shareUrl (the link to share), popupUrl (the file to
 * download: the image of an image, else the link), dialogUrl (the address shown) and secondUrl
 * (the link, for My Note).
 */
public class WebLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public WebLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // With no view, no web view can be asked what was pressed.
        if (v == null) {
            return false;
        }
        // When the listener sits on some other view, the main web view is asked about the last
        // touch.
        WebView web = v instanceof WebView ? (WebView) v : activity.webView;
        if (web == null) {
            return false;
        }
        WebView.HitTestResult hitTestResult = web.getHitTestResult();
        // No hit test result: the press is left to the web view.
        if (hitTestResult == null) {
            return false;
        }
        int type = hitTestResult.getType();
        // Only links and images get the popup; text, edit fields and the rest keep the web
        // view's own long-press handling (text selection).
        if (type != WebView.HitTestResult.SRC_ANCHOR_TYPE
                && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                && type != WebView.HitTestResult.IMAGE_TYPE) {
            return false;
        }
        // getExtra holds the link of a link and the image address of an image; with none, no
        // popup appears.
        final String extra = hitTestResult.getExtra();
        if (extra == null || extra.isEmpty()) {
            return false;
        }
        // SRC_IMAGE_ANCHOR and IMAGE both count as an image. The download row then names an image,
        // and the open and share rows change below.
        final boolean image = type != WebView.HitTestResult.SRC_ANCHOR_TYPE;
        activity.popupUrl = extra;
        activity.pendingUrl = extra;
        activity.shareUrl = extra;
        activity.dialogUrl = extra;
        // For a plain link, secondUrl (My Note's link) is set at once. For an image inside a link,
        // the focus-node answer below sets it to the link.
        if (!image) {
            activity.secondUrl = extra;
        }
        // Only one link popup stands at a time. A failed dismiss must not keep the new one from
        // showing.
        try {
            if (activity.controlsPopup != null && activity.controlsPopup.isShowing()) {
                activity.controlsPopup.dismiss();
            }
        } catch (Exception ignored) {
        }
        try {
            // screenHeight and popupGap are read again each time, since the screen may have turned
            // since the last press.
            activity.loadScreenSize();
            int gap = (int) activity.popupGap;
            // Inflated without a parent: the PopupWindow gives the content its own window.
            final ViewGroup popupView = (ViewGroup) LayoutInflater.from(v.getContext()).inflate(R.layout.linkmenu, null);
            final TextView header = popupView.findViewById(R.id.linkheader);
            header.setText(extra);
            // The address shown: a tap copies it.
            header.setOnClickListener(new DialogOpenUrlListener(activity));
            popupView.findViewById(R.id.linkopen).setOnClickListener(new OpenLinkClickListener(activity));
            popupView.findViewById(R.id.linkopennew).setOnClickListener(new OpenLastUrlClickListener(activity));
            popupView.findViewById(R.id.linkbackground).setOnClickListener(new DismissAndReloadClick(activity));
            popupView.findViewById(R.id.linkcopy).setOnClickListener(new PopupLinkClickListener(activity));
            popupView.findViewById(R.id.copyimagelink).setOnClickListener(new PendingActionClick(activity));
            popupView.findViewById(R.id.linkshare).setOnClickListener(new PopupDismissListener4(activity));
            TextView download = popupView.findViewById(R.id.linkdownload);
            download.setOnClickListener(new DownloadClickListener2(activity));
            if (image) {
                download.setText(R.string.downloadimage);
                // An image opens and is shared by the handlers that read pendingUrl at the tap:
                // for an image inside a link that is the link, once the web view gave it.
                popupView.findViewById(R.id.linkopen).setOnClickListener(type == WebView.HitTestResult.IMAGE_TYPE
                        ? new UrlSubmitClickListener(activity) : new DismissAndOpenListener(activity));
                popupView.findViewById(R.id.linkshare).setOnClickListener(new PendingLinkListener(activity));
            } else {
                // Removed, not hidden, so the row count below stays the count of shown rows.
                popupView.removeView(popupView.findViewById(R.id.copyimagelink));
            }

            // Counted after the removal above, so an image popup has one row more than a link
            // popup.
            int rows = popupView.getChildCount();
            // The usable height keeps 2.5 gaps free from the screen bottom.
            int maxHeight = (int) (activity.screenHeight - gap * 2.5);
            // Every row counts as one gap high. Example: at density 3 the gap is 144 px, and 8
            // rows make 1152 px. On a 2400 px screen maxHeight is 2400 - 360 = 2040, so any y
            // above 888 is moved up to 888.
            int popupHeight = gap * rows;
            int[] origin = new int[2];
            v.getLocationOnScreen(origin);
            // The offsets are added to the view's top-left corner on screen. The touch point
            // itself is not used.
            int x = origin[0] + activity.popupXOffset;
            int y = origin[1] + activity.popupYOffset;
            // Moved up when it would reach past the usable height, but never above the top.
            if (y + popupHeight > maxHeight) {
                y = Math.max(0, maxHeight - popupHeight);
            }
            final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setElevation(8f);
            // Kept so the next long press, and closeOverlays, can close it.
            activity.controlsPopup = popupWindow;
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                // An image alone: "open in new page" opens the image itself.
                popupView.findViewById(R.id.linkopennew).setOnClickListener(new PopupOpenListener(activity, popupWindow, extra));
            }
            // Shown before the link of an image inside a link is asked for, so the answer can
            // check isShowing.
            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.START, x, y);

            if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // An image inside a link: the link itself comes from the web view's focus node;
                // it replaces the image address for opening, copying and sharing.
                Handler hrefHandler = new Handler(activity.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Bundle data = msg.getData();
                        String href = data != null ? data.getString("url") : null;
                        // An answer that comes after the popup has closed is ignored, so the
                        // fields keep what a newer long press set.
                        if (href != null && !href.isEmpty() && popupWindow.isShowing()) {
                            activity.pendingUrl = href;
                            activity.shareUrl = href;
                            activity.dialogUrl = href;
                            activity.secondUrl = href;
                            header.setText(href);
                        }
                        // True: the message is handled here.
                        return true;
                    }
                });
                // The web view fills the message's data with "url" (and "title" and "src") and
                // sends it to the handler.
                web.requestFocusNodeHref(hrefHandler.obtainMessage());
            }
        } catch (Exception ignored) {
            return false;
        }
        // The press is used up, so the web view starts no text selection under the popup.
        return true;
    }
}
