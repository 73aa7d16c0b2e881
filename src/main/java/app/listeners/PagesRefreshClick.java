/*
 * Click handler that calls refreshPages on the Pages object it was built with, each time the view
 * is clicked.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesRefreshClick implements View.OnClickListener {
    public final Pages pages;

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(View v) {
        int i = Pages.DEFAULT_MODE;
        pages.refreshPages();
    }

    public PagesRefreshClick(Pages pages) {
        this.pages = pages;
    }
}
