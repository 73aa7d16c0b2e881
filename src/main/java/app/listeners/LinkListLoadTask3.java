/*
 * Loads the speed dials into bookmarkedUrlText and saves home shortcuts on the running thread,
 * then posts the UI setup to the handler. That step builds a TabPagerAdapter from the link list's
 * views and stores, attaches it to the pager on tab 0 and hides the progress circle. It then
 * unlocks swiping, tabs and menu, marks loading as done, refreshes the speed-dial search for the
 * current size and unchecks select-all.
 */
package app.listeners;

import android.view.View;
import android.widget.ProgressBar;

import sites.google.com.hctandr.videodownloader.R;

public class LinkListLoadTask3 implements Runnable{
	private final sites.google.com.hctandr.videodownloader.LinkList linkList;
	private final android.os.Handler handler;
	public LinkListLoadTask3(sites.google.com.hctandr.videodownloader.LinkList linkList, android.os.Handler handler) {
		this.linkList = linkList;
		this.handler = handler;
	}
	@Override
	public void run() {
		try{
            java.lang.StringBuilder dials = linkList.loadSpeedDials(false);
            String line = dials.toString();
			linkList.bookmarkedUrlText = line;
		}catch(Exception ignored){

		}
		// This sits outside the try, so shortcuts are saved even when loading the dials failed.
		linkList.saveHomeShortcuts();
		handler.post(new Runnable(){

	public void run() {
				try{
					linkList.pagerAdapter = linkList.new TabPagerAdapter(linkList.bookmarkView, linkList.historyView,
												linkList.bookmarkStore, linkList.historyStore, linkList.speedDialView, linkList.speedDialStore);
					linkList.viewPager.setAdapter(linkList.pagerAdapter);
					linkList.currentTab = 0;
					linkList.updateTabView();
					ProgressBar progressBar = (ProgressBar) linkList.findViewById(R.id.progressCircular);
					progressBar.setVisibility(View.GONE);
				}catch(Exception ignored){
				}
				// Cleared outside the try blocks, so a failed adapter setup still ends the loading
				// state.
				linkList.loadingInProgress = false;
				try{
					linkList.viewPager.setSwipeLocked(false);
						linkList.setTabsEnabled(true);
						linkList.setMenuVisible(true);
				}catch(Exception ignored){
				}
				linkList.speedDialLoaded = true;

			// Reads the speed-dial count after the adapter is set up, so the search update uses
			// the loaded size.
			int size = linkList.speedDialView.size();
				linkList.updateSpeedDialSearch(size);
				if(linkList.selectAllBox != null)
		            linkList.selectAllBox.setChecked(false);
			}
		});
	}
	
}
