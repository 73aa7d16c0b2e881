/*
 * Closes the popup and then runs the page's static popup action with the flag set to true, passing
 * the web view, image view and name given at construction.
 */
package app.listeners;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages;

public class PopupActionListener implements View.OnClickListener {
    public final Pages pages;
    public final PopupWindow popup;
    public final WebView webView;
    public final ImageView imageView;
    public final String name;

    public PopupActionListener(Pages pages, PopupWindow popup, WebView webView, ImageView imageView, String name) {
        this.pages = pages;
        this.popup = popup;
        this.webView = webView;
        this.imageView = imageView;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        Pages.onPopupAction(pages, true, webView, imageView, name);
    }
}
