/*
 * Forwards each click on the view it is attached to straight to handleBack on the owning GallaryA
 * screen.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GallaryClickListener implements View.OnClickListener {
    public final GallaryA owner;

    public GallaryClickListener(GallaryA owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.handleBack();
    }
}
