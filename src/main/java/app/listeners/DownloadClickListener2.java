/*
 * Handles the download action that closes controlsPopup. When the activity has a popup URL and
 * storage permission, it makes sure the target folder exists, builds a file name from the URL and,
 * if the network is up, passes URL, name and folder to startDownload; otherwise it shows a
 * disconnected toast. The popup is dismissed whether or not a download started.
 */
package app.listeners;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DownloadClickListener2 implements View.OnClickListener {

    public final MainActivity activity;

    public DownloadClickListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if ((activity.popupUrl != null) && (!activity.popupUrl.isEmpty())) {
            String urlV = activity.popupUrl;
            // Here isPageLoading carries the storage-permission result, and no download is
            // attempted without it.
            activity.isPageLoading = activity.hasStoragePermission();
            if (activity.isPageLoading) {
                try {
                    // An empty currentTitle is filled with the Ifbrowser folder on external
                    // storage. It ends in "/", so folder plus file name below forms a full path.
                    if (activity.currentTitle.isEmpty()) {
                        activity.currentTitle = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
                        File ATFSR = new File(activity.currentTitle);
                        if (!ATFSR.exists()) {
                            ATFSR.mkdir();
                        }
                    }
                    String mCurrentFileName = MainActivity.buildFileName(urlV, activity);
                    final String mCurrentPath = "file://" + activity.currentTitle + mCurrentFileName;
                    if (activity.isNetworkAvailable()) {
                        Uri srcUri = Uri.parse(urlV);
                        DownloadManager.Request ACRL = new DownloadManager.Request(srcUri);
                        ACRL.allowScanningByMediaScanner();
                        Uri dstUri = Uri.parse(mCurrentPath);
                        ACRL.setDestinationUri(dstUri);
                        activity.downloadStarted = false;
                        activity.parseState = 0;
                        activity.startDownload(urlV, mCurrentFileName, activity.currentTitle);
                    } else {
                        MainActivity.showToast(activity, 4, 4, "ERR_INTERNET_DISCONNECTED", activity.popupYOffset2);
                    }
                } catch (Exception e) { }
            } else {
                activity.isPageLoading = activity.hasStoragePermission();
            }
        }
        // This runs after a missing URL, missing permission or a caught exception too, so the
        // popup closes in each of those cases.
        activity.controlsPopup.dismiss();
    }
}
