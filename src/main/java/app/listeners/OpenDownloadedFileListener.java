/*
 * On click, opens the file at pages.filePath in another app through a FileProvider content URI, or
 * shows a prompt instead after repeated taps. The package name and version name are looked up only
 * when the package name is missing, and are cached on pages. Every exception is swallowed,
 * including a failed URI lookup or no activity to handle the intent.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;

public class OpenDownloadedFileListener implements View.OnClickListener {
    public final Pages pages;

    public OpenDownloadedFileListener(Pages pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View view) {
        try {
            // A tapCount above 1 diverts to the prompt, which appears only if canDownload allows
            // it, and the file is not opened. Both paths reset the count to 0.
            if (pages.tapCount > 1) {
                if (pages.canDownload()) {
                    Pages.showPrompt(pages);
                }
                pages.tapCount = 0;
                return;
            }
            pages.tapCount = 0;
            if (pages.appPackageName == null || pages.appPackageName.isEmpty()) {
                try {
                    pages.appPackageName = pages.getPackageName();
                    pages.appVersionName = pages.getPackageManager().getPackageInfo(pages.appPackageName, 0).versionName;
                } catch (Exception ignored) {
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            File file = new File(pages.filePath);
            // The authority is the package name with ".provider" appended, so it relies on
            // appPackageName having been filled by the lookup above.
            Uri uri = FileProvider.getUriForFile(pages, pages.appPackageName + ".provider", file);
            // The flag grants the viewer temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (MainActivity.isImageName(pages.filePath)) {
                intent.setDataAndType(uri, "image/*");
            } else {
                intent.setData(uri);
            }
            pages.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
