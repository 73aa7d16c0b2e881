/*
 * Sorts the gallery's items by name with MainActivity.ByNameComparator on whatever thread runs
 * this task. It then posts GallaryA.startRefreshTask to the handler, so the refresh starts on the
 * handler's thread.
 */
package app.listeners;

import android.os.Handler;

import java.util.Collections;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class GallerySortTask22 implements Runnable {
	private final GallaryA gallery;
	private final Handler handler;
	
	public GallerySortTask22(GallaryA gallery,
                             android.os.Handler handler) {

		this.gallery = gallery;
		this.handler = handler;

	}

	@Override
	public void run() {
		// A null or empty list skips the sort, but the refresh is still posted.
		if(gallery.items != null && gallery.items.size() > 0){
			Collections.sort(gallery.items, new MainActivity.ByNameComparator());
		}
		handler.post(new Runnable(){

		@Override
			public void run() {
				GallaryA.startRefreshTask(gallery);
				
			}
		});
	}
}
