/*
 * Confirm handler for a name dialog in Pages. It splits the typed name at its last dot into
 * pages.fileName and pages.extension, sanitizes the base and joins the two again. An empty base
 * clears and refocuses the input. A result different from originalUrl hides the keyboard, closes
 * the dialog and calls pages.startLoad with the WebView, referrer, new name and mode.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class UrlSubmitClick2 implements View.OnClickListener {
    public final Pages pages;
    public final EditText input;
    public final String originalUrl;
    public final View anchor;
    public final AlertDialog dialog;
    public final WebView webView;
    public final String referrer;
    public final int mode;

    public UrlSubmitClick2(Pages pages, EditText input, String originalUrl, View anchor, AlertDialog dialog, WebView webView, String referrer, int mode) {
        this.pages = pages;
        this.input = input;
        this.originalUrl = originalUrl;
        this.anchor = anchor;
        this.dialog = dialog;
        this.webView = webView;
        this.referrer = referrer;
        this.mode = mode;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        pages.fileName = StringHelper.textOf(input);
        // Example: "clip.final.mp4" gives extension ".mp4" and base "clip.final". With no dot in
        // the text, pages.extension keeps whatever value it already held, and that value is
        // appended below.
        if (pages.fileName.toLowerCase().contains(".")) {
            int position = pages.fileName.toLowerCase().lastIndexOf(".");
            pages.extension = pages.fileName.substring(position);
            // Only the trailing extension is cut off; the rest of the name is kept as typed.
            pages.fileName = pages.fileName.substring(0, position);
        }
        pages.fileName = MainActivity.sanitizeFileName(pages.fileName, true);
        // The length is taken from the sanitized base alone, before the extension is added back. A
        // name made only of an extension, such as ".mp4", therefore starts from an empty base.
        int length = pages.fileName.length();
        pages.fileName = pages.fileName + pages.extension;
        if (length == 0) {
            input.setText("");
            input.requestFocus();
        } else if (!pages.fileName.equals(originalUrl)) {
            try {
                // A failure to hide the keyboard is ignored, and the dialog is dismissed and the
                // load started regardless.
                InputMethodManager imm = (InputMethodManager) pages.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
            dialog.dismiss();
            pages.startLoad(webView, referrer, pages.fileName, mode, false);
        }
    }
}
