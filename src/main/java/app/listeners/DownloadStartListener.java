/*
 * WebView download hook that turns a started download into a save-as prompt. A set clearPending2
 * flag swallows one download event and is reset. Otherwise storage permission is rechecked into
 * isPageLoading. Only with permission, a non-empty URL and no running task does it derive a file
 * name, set downloadMode to 3, store the size and call showSaveAsDialog.
 */
package app.listeners;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public DownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (activity.clearPending2) {
            activity.clearPending2 = false;
        } else {
            activity.isPageLoading = activity.hasStoragePermission();
            if (activity.isPageLoading && downloadUrl != null && !downloadUrl.isEmpty()) {
                if (!activity.isRunning) {
                    // URLUtil.guessFileName is tried only when a Content-Disposition header is
                    // present. An exception or empty result from it falls back to buildFileName on
                    // the URL, as does a missing header.
                    String fileName = "";
                    if (contentDisposition != null && !contentDisposition.isEmpty()) {
                        try {
                            fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType);
                        } catch (Exception ignored) {
                        }
                        if (fileName == null || fileName.isEmpty()) {
                            fileName = MainActivity.buildFileName(downloadUrl, activity);
                        }
                    } else {
                        fileName = MainActivity.buildFileName(downloadUrl, activity);
                    }
                    activity.downloadMode = 3;
                    // lastRequestTime holds the content length here. An unknown size, which
                    // WebView reports as a non-positive value such as -1, is stored as 0.
                    if (contentLength > 0) {
                        activity.lastRequestTime = contentLength;
                    } else {
                        activity.lastRequestTime = 0;
                    }
                    activity.showSaveAsDialog(downloadUrl, fileName,false);
                }
            } else {
                activity.isPageLoading = activity.hasStoragePermission();
            }
        }
    }
}
