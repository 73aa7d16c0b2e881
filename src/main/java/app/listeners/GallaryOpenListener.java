/*
 * On click, sets the gallery's selecting flag and asks GallaryA to refresh its selection label,
 * ignoring any exception from either step.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GallaryOpenListener implements View.OnClickListener {
    public final GallaryA gallary;

    @Override
    public void onClick(final View view) {
        try {
            gallary.selecting = true;
            GallaryA.updateSelectionLabel(gallary);
        } catch (Exception ignored) {
        }
    }

    public GallaryOpenListener(final GallaryA gallary) {
        this.gallary = gallary;
    }
}
