/*
 * Dismisses the menu popup and then, only when a non-empty URL is selected, opens that URL through
 * the Pages screen.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class DialogConfirmListener implements View.OnClickListener
{
    public final Pages pages;

    public DialogConfirmListener(Pages pages)
    {
        this.pages = pages;
    }

    @Override
    public void onClick(View view)
    {
        pages.menuPopup.dismiss();
        if ((pages.selectedUrl != null) && !pages.selectedUrl.isEmpty())
        {
            pages.openUrl(pages.selectedUrl);
        }
    }
}
