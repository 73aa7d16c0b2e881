/*
 * Sorts the gallery's items with MainActivity.ByDateComparator on the running thread. It then
 * posts GallaryA.startRefreshTask to the handler, so the refresh starts on the handler's thread
 * after the sort.
 */
package app.listeners;

import java.util.Collections;

public class GallerySortTask3 implements Runnable{
	private final sites.google.com.hctandr.videodownloader.GallaryA gallery;
	private final android.os.Handler handler;
	public GallerySortTask3(sites.google.com.hctandr.videodownloader.GallaryA gallery,
                            android.os.Handler handler) {
		this.gallery = gallery;
		this.handler = handler;
	}
	@Override
	public void run() {
		// The sort is skipped for a null or empty list, yet the refresh below is posted either
		// way.
		if(gallery.items != null && gallery.items.size() > 0){
			Collections.sort(gallery.items, new sites.google.com.hctandr.videodownloader.MainActivity.ByDateComparator());
		}
		handler.post(new Runnable(){

	public void run() {
				sites.google.com.hctandr.videodownloader.GallaryA.startRefreshTask(gallery);

			}
		});
	}
	
}
