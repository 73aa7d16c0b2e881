/*
 * Starts the page task on a click, but only when the page screen reports it is ready and no task
 * is already running.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class PagesClickListener implements View.OnClickListener {
    public final Pages pages;

    public PagesClickListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View v) {
        if (pages.isReady()) {
            if (!pages.taskRunning) {
                Pages.startTask(pages);
            }
        }
    }
}
