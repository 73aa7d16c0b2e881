/*
 * On a page item's menu click, closes the Pages menu popup if it is showing. It then calls
 * Pages.handlePageMenuClick with the Pages instance reached through the item's adapter.
 */
package app.listeners;

import android.view.View;
import android.widget.PopupWindow;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.Pages.HomeMenuHolder;

public class PageItemMenuClickListener implements View.OnClickListener {
	private final HomeMenuHolder item;
	public PageItemMenuClickListener(HomeMenuHolder item) {
		this.item = item;
	}
	@Override
	public void onClick(View view) {
		PopupWindow menuPopup = item.adapter.pages.menuPopup;
		// The null and isShowing checks keep dismiss from running on a missing or hidden popup.
		if(menuPopup != null && menuPopup.isShowing())
			item.adapter.pages.menuPopup.dismiss();
		Pages.handlePageMenuClick( item.adapter.pages);
		
	}
}
