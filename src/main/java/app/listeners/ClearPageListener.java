/*
 * Click handler that closes and collapses the page panel, then redraws it when items exist or
 * hides the play button when there are none.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class ClearPageListener implements View.OnClickListener{
    public final Pages pages;
    public ClearPageListener(Pages pagesIn){
        pages = pagesIn;
    }
    @Override
    public void onClick(View view) {
        try {
            pages.panelActive = false;
            pages.panelExpanded = false;
            // Any exception from the redraw or the visibility change is swallowed, and the two
            // flags above are already reset by then.
            if(pages.itemCount > 0) Pages.refreshPanel(pages);
            else pages.playButton.setVisibility(View.GONE);
        }catch (Exception ignored){}
    }
}
