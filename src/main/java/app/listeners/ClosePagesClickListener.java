/*
 * On click, closes the Pages menu popup and then passes the Pages instance to Pages.closePages.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.Pages;

public class ClosePagesClickListener implements View.OnClickListener {

	private final Pages pages;

	public ClosePagesClickListener(Pages pages) {
		this.pages = pages;
		}

	@Override
	public void onClick(View v) {
		pages.menuPopup.dismiss();
		Pages.closePages(pages);
	}
}
