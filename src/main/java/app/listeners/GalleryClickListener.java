/*
 * On click, marks playback as requested on the gallery and passes the gallery and 1 to
 * GallaryA.playNextTrack.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GalleryClickListener implements View.OnClickListener {
    public final GallaryA gallery;

    public GalleryClickListener(GallaryA gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View v) {
        gallery.isPlaybackRequested = true;
        GallaryA.playNextTrack(gallery, 1);
    }
}
