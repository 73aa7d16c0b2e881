/*
 * Confirms a warning popup before loading a URL. If the check box is ticked, it stores
 * dontshowdesktopwarn as true in Settings. It then dismisses the popup and passes url, webView,
 * webSettings and mode unchanged to Pages.loadWithMode.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages;

public class DesktopWarningClickListener implements View.OnClickListener {
    public final Pages pages;
    public final CheckBox mSwitchLogging;
    public final PopupWindow ppw;
    public final String url;
    public final WebView webView;
    public final WebSettings webSettings;
    public final int mode;

    public DesktopWarningClickListener(Pages pages, CheckBox mSwitchLogging, PopupWindow ppw, String url, WebView webView, WebSettings webSettings, int mode) {
        this.pages = pages;
        this.mSwitchLogging = mSwitchLogging;
        this.ppw = ppw;
        this.url = url;
        this.webView = webView;
        this.webSettings = webSettings;
        this.mode = mode;
    }

    @SuppressLint({"ObsoleteSdkInt", "ApplySharedPref"})
    @Override
    public void onClick(View v) {
        // An unticked box leaves any earlier stored value as it was; nothing here writes false.
        if (mSwitchLogging.isChecked()) {
            SharedPreferences.Editor editor = pages.getSharedPreferences("Settings", 0).edit();
            editor.putBoolean("dontshowdesktopwarn", true);
            // commit writes synchronously, so the flag is saved before the page load starts.
            editor.commit();
        }
        ppw.dismiss();
        Pages.loadWithMode(pages, url, webView, webSettings, mode);
    }
}
