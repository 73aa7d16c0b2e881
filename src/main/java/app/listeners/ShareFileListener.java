/*
 * Sends the main activity's currently playing file to the system share chooser as audio. The
 * FileProvider URI's authority is the activity's authority field plus ".provider", with the
 * package name used when that field is null or empty. Read permission on the URI is granted to the
 * receiving app, and any failure is swallowed.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ShareFileListener implements View.OnClickListener{
    public final MainActivity activity;
    public ShareFileListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        try {
            if ( activity.authority ==null|| activity.authority.isEmpty()){
                // The fallback is written back to the field, so later shares and ShareLinkListener
                // also see the package name.
                activity.authority = activity.getPackageName();
            }
            String authority=activity.authority+".provider";
            Uri uri = FileProvider.getUriForFile(activity, authority, new File(activity.playingPath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("audio/*");
            // Request code 6788 is returned along with the chooser's result.
            activity.startActivityForResult(Intent.createChooser(intent, "File Sharing"), 6788);
        } catch (Exception ignored) {}
    }
}
