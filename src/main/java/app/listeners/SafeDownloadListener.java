/*
 * Handles WebView download callbacks through a chain of early returns inside a single catch-all
 * try. A set clearPending2 flag is consumed and reported with a toast. A missing storage
 * permission or an empty URL ends the call. Otherwise a file name is resolved. When no task is
 * running, downloadMode 3, the size and showSaveAsDialog follow.
 */
package app.listeners;

import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

/**
 * DownloadListener that prefers the file name given in the Content-Disposition
 * header and reports an error when a download arrives while one is pending.
 */
public class SafeDownloadListener implements DownloadListener {
    public final MainActivity activity;

    public SafeDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        try {
            // Clearing the flag before returning means one set flag rejects exactly one download
            // event.
            if (activity.clearPending2) {
                activity.clearPending2 = false;
                MainActivity.showToast(activity,3, 5,activity.getString(R.string.fileerror), activity.popupYOffset2);
                return;
            }

            activity.isPageLoading = activity.hasStoragePermission();
            if (!activity.isPageLoading || downloadUrl == null || downloadUrl.isEmpty()) {
                activity.isPageLoading = activity.hasStoragePermission();
                return;
            }

            String fileName;
            if (contentDisposition != null && !contentDisposition.isEmpty()) {
                // Names are resolved in this order: extractFilename on the header, then
                // URLUtil.guessFileName if that gives nothing, then sanitizeFileName(name, false),
                // and finally buildFileName on the URL. Example: extractFilename returns an empty
                // string and guessFileName throws, so extractedCD stays empty and buildFileName
                // supplies the name. An exception from extractFilename itself reaches the outer
                // catch and drops the download.
                String extractedCD = MainActivity.extractFilename(contentDisposition);
                try {
                    if (extractedCD == null || extractedCD.isEmpty()) {
                        extractedCD = URLUtil.guessFileName(downloadUrl, contentDisposition, mimeType);
                    }
                } catch (Exception ignored) {}
                if (extractedCD != null && !extractedCD.isEmpty()) {
                    fileName = MainActivity.sanitizeFileName(extractedCD, false);
                } else {
                    fileName = MainActivity.buildFileName(downloadUrl, activity);
                }
            } else {
                fileName = MainActivity.buildFileName(downloadUrl, activity);
            }

            // The name is resolved even when isRunning is true, but in that case nothing further
            // happens.
            if (!activity.isRunning) {
                activity.downloadMode = 3;
                // A non-positive length, such as -1 for an unknown size, is stored as 0 in
                // lastRequestTime.
                if (contentLength > 0) activity.lastRequestTime = contentLength; else activity.lastRequestTime = 0;
                activity.showSaveAsDialog(downloadUrl, fileName, false);
            }
        } catch (Exception ignored) {
        }
    }
}
