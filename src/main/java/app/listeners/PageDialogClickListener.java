package app.listeners;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import sites.google.com.hctandr.videodownloader.Pages;

/**
 * Dismisses the popup and hands the web view and the entered text to the page.
 */
public class PageDialogClickListener implements View.OnClickListener {
    public final Pages pages;
    public final WebView webView;
    public final EditText input;

    public PageDialogClickListener(Pages pages, WebView webView, EditText input) {
        this.pages = pages;
        this.webView = webView;
        this.input = input;
    }

    /**
     * The popup is dismissed first, so it closes even if handleInput throws.
     */
    @Override
    public void onClick(View v) {
        pages.popupWindow.dismiss();
        try {
            Pages.handleInput(pages, webView, input);
        } catch (Exception ignored) {
        }
    }
}
