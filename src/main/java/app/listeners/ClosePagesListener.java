/*
 * Closes the pages panel on click. It clears the open flag, lets the pager swipe again and hides
 * the overlay.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class ClosePagesListener implements View.OnClickListener {
    public final Pages pages;

    public ClosePagesListener(Pages pages) { this.pages = pages; }

    @Override
    public void onClick(View view) {
        // These three steps together undo the panel's open state.
        pages.panelOpen = false;
        pages.pager.setSwipeLocked(false);
        pages.overlayView.setVisibility(View.GONE);
    }
}
