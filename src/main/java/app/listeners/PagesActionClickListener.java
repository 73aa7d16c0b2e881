/*
 * On click, raises the pages' altModeRequested flag and only then calls performAction with code 1,
 * so the flag is already set while that call runs.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesActionClickListener implements View.OnClickListener {
    public final Pages pages;

    public PagesActionClickListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View v) {
        pages.altModeRequested = true;

        Pages.performAction(pages, 1);
    }
}
