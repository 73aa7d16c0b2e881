/*
 * On click, sets the gallery's playback-requested flag before calling GallaryA.playNextTrack with
 * -1, so that call already sees the flag set.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GalleryClickListener2 implements View.OnClickListener {

    public final GallaryA gallery;

    @Override
    public void onClick(View v) {
        gallery.isPlaybackRequested = true;
        GallaryA.playNextTrack(gallery, -1);

    }

    public GalleryClickListener2(GallaryA galaryA) {
        this.gallery = galaryA;
    }
}
