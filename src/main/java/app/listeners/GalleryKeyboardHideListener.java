/*
 * On click, hides the soft keyboard using the clicked view's window token, then asks the gallery
 * to hide its control layout.
 */
package app.listeners;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class GalleryKeyboardHideListener implements View.OnClickListener {
	private final sites.google.com.hctandr.videodownloader.GallaryA gallery;
	public GalleryKeyboardHideListener(sites.google.com.hctandr.videodownloader.GallaryA gallery) {
		this.gallery = gallery;
	}
	@Override
	public void onClick(View view) {
		try{
			InputMethodManager inputManager = (InputMethodManager) gallery.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}catch(Exception ignored){
		}
		// This sits outside the try, so the layout is hidden even when hiding the keyboard fails.
		gallery.hideControlLayout();
	}
}
