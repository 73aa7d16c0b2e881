/*
 * Resets Pages to a single blank page. It clears each per-page list, the preferences editor,
 * "BackPagerInfo" and every "BkPage" store. It then gives each list one fresh entry and sets both
 * the current page and the page count to 1. After 150 ms the handler rebuilds the PageListAdapter
 * from the new titles and URLs and sets it on the list view.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.Pages;

public class ResetPagesTask implements Runnable{
	
	private final Pages pages;
	private final Handler handler;

	public ResetPagesTask(Pages pages, Handler handler) {


		this.pages = pages;
		this.handler = handler;
	}
	@SuppressLint("ApplySharedPref")
	@Override
	public void run() {
        pages.pageBuffers.clear();
			pages.backBuffers.clear();
		pages.pageNames.clear();
		pages.pageLoadedFlags.clear();
		pages.pageIcons.clear();
		pages.pageTitles.clear();
		pages.pageUrls.clear();
		pages.homeShown.clear();
		try {
			pages.prefsEditor.clear();
			// commit() writes synchronously, so the stores are empty before the lists are rebuilt.
			pages.prefsEditor.commit();
			SharedPreferences.Editor editor = pages.getSharedPreferences("BackPagerInfo", 0).edit();
			editor.clear();
			editor.commit();
		} catch (Exception ignored) {
		}
		try{
		// pageCount is read before it is reset below, so the loop covers every page that existed;
		// a count of zero or less skips it.
		if(pages.pageCount > 0){
			// Page i (from 1) keeps its history in BkPage(i-1); every page's store is cleared.
			for (int i = 1; i <= pages.pageCount; ++i) {
				try{
				SharedPreferences.Editor editor = pages.getSharedPreferences("BkPage" + (i-1), Context.MODE_PRIVATE).edit();
				editor.clear();
				editor.commit();
				}catch(Exception ignored){
				}
			}
		}
		}catch(Exception ignored){
		}
// Page count 1 matches the single entry each list gets below, so index 0 of every list describes
// page 1.
pages.currentPage = 1;
		pages.pageCount = 1;

		pages.pageBuffers.add(new StringBuilder());

			pages.backBuffers.add(new StringBuilder());

		pages.pageNames.add("");
		pages.pageTitles.add("");
		pages.pageLoadedFlags.add(false);
		pages.pageUrls.add("");
		pages.pageIcons.add("");
		pages.homeShown.add(true);
		pages.contentBuffer = new StringBuilder();
		pages.backBuffer = new StringBuilder();
		// The adapter is rebuilt on the handler's thread after a 150 ms delay, from the freshly
		// filled title and URL lists.
		handler.postDelayed(new Runnable(){

		@Override
			public void run() {
				try{
				pages.pagesAdapter = pages.new PageListAdapter(pages, pages.pageTitles, pages.pageUrls);
				}catch(Exception ignored) {
				}
				try{
				pages.pagesListView.setAdapter(pages.pagesAdapter);
				}catch(Exception ignored) {
				}
			}}, 150);
		
	}
 


}
