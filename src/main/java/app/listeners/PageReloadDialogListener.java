/*
 * Dialog button handler for the Pages screen. It hides the soft keyboard from the given view,
 * closes the dialog, moves pageOffset forward by pageStep and loads the given url at the new
 * offset into the given WebView, with the stored position and false.
 */
package app.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import sites.google.com.hctandr.videodownloader.Pages;

public class PageReloadDialogListener implements DialogInterface.OnClickListener {
    public final Pages pages;
    public final View view;
    public final WebView webView;
    public final String url;
    public final int position;

    public PageReloadDialogListener(Pages pages, View view, WebView webView, String url, int position) {
        this.pages = pages;
        this.view = view;
        this.webView = webView;
        this.url = url;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Hiding the keyboard is best effort; if it fails, the dialog still closes and the
            // page still loads.
            InputMethodManager imm = (InputMethodManager) pages.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) { }
        dialog.dismiss();
        // The offset grows by pageStep on each press, for example 0, then 20, then 40 with a step
        // of 20. The grown value stays in pages for later loads.
        pages.pageOffset += pages.pageStep;
        pages.loadPage(webView, url, pages.pageOffset, position, false);
    }
}
