/*
 * Click handler that dismisses the menu popup and then calls Pages.runPopupAction on the same
 * Pages instance.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class DismissDialogListener2 implements View.OnClickListener{
    public final Pages pages;
    public DismissDialogListener2(Pages pagesIn){
        pages = pagesIn;
    }
    @Override
    public void onClick(View view) {

        // Dismissal comes first, so the popup is gone before the action runs.
        pages.menuPopup.dismiss();
        Pages.runPopupAction(pages);

    }
}
