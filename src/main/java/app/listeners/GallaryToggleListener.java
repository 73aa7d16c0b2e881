/*
 * Click handler with two outcomes: if gallery.loading is set, it only clears that flag; otherwise
 * it calls gallery.navigateUp.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GallaryToggleListener implements View.OnClickListener {
    public final GallaryA gallery;

    public GallaryToggleListener(GallaryA gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View arg0) {
        try {
            if (gallery.loading) {
                // A click during loading does not navigate, so another click is needed once the
                // flag is cleared.
                gallery.loading = false;
            } else {
                gallery.navigateUp();
            }
        } catch (Exception ignored) {
        }
    }
}
