/*
 * Shares the file at `pages.playingPath` as audio through a content URI from `FileProvider`,
 * granting read access to the chosen app.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.Pages;

public class ShareClickListener implements View.OnClickListener {
    public final Pages pages;


    public ShareClickListener(Pages pages){
        this.pages = pages;
    }
    @Override
    public void onClick(View view) {
        // Fills `packageName` lazily, since the provider authority is built from it with
        // ".provider".
        if (pages.packageName == null || pages.packageName.isEmpty()) {
            pages.packageName = pages.getPackageName();
        }
        Uri uri = FileProvider.getUriForFile(pages, StringHelper.appendAndBuild(new StringBuilder(), pages.packageName, ".provider"), new File(pages.playingPath));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("audio/*");
        // The chooser is started for a result with request code 6788.
        pages.startActivityForResult(Intent.createChooser(shareIntent, "File Sharing"), 6788);
    }
}
