/*
 * Starts a download of the URL held in pages.pendingUrl when the bound view is clicked. It
 * dismisses the popup, checks storage, creates the default download folder on first use, builds a
 * file name through MainActivity.buildFileName and hands the URL, name and folder to
 * pages.startDownload. Without a network connection it shows a toast with lastErrorCode instead.
 */
package app.listeners;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class DownloadClickListener implements View.OnClickListener {
    public final Pages pages;

    @Override
    public void onClick(View view) {
        this.pages.popupWindow.dismiss();
        // A null or empty pendingUrl ends the click once the popup is closed.
        if (this.pages.pendingUrl != null && !this.pages.pendingUrl.isEmpty()) {
            String sourceUrl = this.pages.pendingUrl;
            if (this.pages.isStorageAvailable()) {
                try {
                    if (this.pages.downloadDirPath.isEmpty()) {
                        // An empty downloadDirPath selects an Ifbrowser folder under external
                        // storage; mkdir creates only that last directory level.
                        this.pages.downloadDirPath = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
                        File dir = new File(this.pages.downloadDirPath);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                    }
                    // Checked again, so a folder that could not be created makes the click end
                    // without a download or message.
                    if (new File(this.pages.downloadDirPath).exists()) {
                        String fileName = MainActivity.buildFileName(sourceUrl, this.pages);
                        String outputPath = "file://" + this.pages.downloadDirPath + fileName;
                        if (this.pages.isNetworkAvailable()) {
                            Uri sourceUri = Uri.parse(sourceUrl);
                            DownloadManager.Request request = new DownloadManager.Request(sourceUri);
                            request.allowScanningByMediaScanner();
                            request.setDestinationUri(Uri.parse(outputPath));
                            this.pages.lastDownloadDir = this.pages.downloadDirPath;
                            // Download state is reset before startDownload begins a new transfer.
                            this.pages.isDownloading = false;
                            this.pages.downloadProgress = 0;
                            this.pages.startDownload(sourceUrl, fileName, this.pages.lastDownloadDir);
                        } else {
                            MainActivity.showToast(this.pages, 2, 4, "ERR_INTERNET_DISCONNECTED", this.pages.lastErrorCode);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    public DownloadClickListener(Pages pages) {
        this.pages = pages;
    }
}
