/*
 * Shares the gallery's currently playing file through the system chooser as audio. It builds a
 * FileProvider content URI whose authority is currentQuery plus ".provider", falling back to the
 * package name when currentQuery is null or empty, and grants read permission on that URI. Any
 * failure is swallowed, including the exception FileProvider raises for a path outside its
 * configured roots.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;

public class GalleryShareListener implements View.OnClickListener{
    public final GallaryA gallery;
    public GalleryShareListener(GallaryA gallery){
        this.gallery=gallery;
    }

    @Override
    public void onClick(View v) {
        try {
            if (gallery.currentQuery==null||gallery.currentQuery.isEmpty()) {
                // The fallback is written back into currentQuery, so later shares reuse it.
                gallery.currentQuery=gallery.getPackageName();
            }
            String authority = gallery.currentQuery + ".provider";
            Uri uri = FileProvider.getUriForFile(gallery, authority, new File(gallery.playingPath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("audio/*");
            // 6788 is the request code the chooser's result is returned with.
            gallery.startActivityForResult(Intent.createChooser(intent, "File Sharing"), 6788);
        } catch (Exception ignored) {}
    }
}
