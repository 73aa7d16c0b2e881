/*
 * Moves the Pages screen back one page on a click, setting navigatingBack first so the flag is
 * already true while changePage runs.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesBackClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        pages.navigatingBack=true;
        Pages.changePage(pages, -1);
    }
    public final Pages pages;
    public PagesBackClickListener(Pages pages) {
        this.pages=pages;
    }
}
