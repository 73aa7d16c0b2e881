/*
 * Collects the gallery's enabled file entries as content URIs, then posts to the handler the work
 * that resets selection state, rewrites the status text and opens a share chooser. The loop walks
 * indices from count-1 down to 0, so count must not exceed gallery.items.size(). Each collected
 * entry is disabled and its URI appended to gallery.selectedUris, whose size decides between a
 * multiple send, a single typed send, or no share when it is empty.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class ShareFilesTask implements Runnable {
    public final GallaryA gallery;
    public final int count;
    public final Handler handler;

    @Override
    public void run() {
        for (int i = this.count - 1; i >= 0; i--) {
            DownloadItem fileItem = gallery.items.get(i);
            // Only entries still enabled whose note path exists and is not a directory are
            // collected; disabling them keeps a repeated run from adding them again.
            if (fileItem.enabled) {
                // Each collected file overwrites lastOpenedFile, so after the loop it names the
                // lowest-index item that was collected.
                File file = new File(fileItem.note);
                if (file.exists()) {
                    if (!file.isDirectory()) {
                        gallery.lastOpenedFile = fileItem.note;
                        fileItem.enabled = false;
                        // The authority is currentQuery plus ".provider" and must match a
                        // FileProvider declared for the app, or getUriForFile throws.
                        Uri uriForFile = FileProvider.getUriForFile(gallery, gallery.currentQuery + ".provider", file);
                        gallery.selectedUris.add(uriForFile);
                    }
                }
            }
        }
        Handler handler = this.handler;
        handler.post(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                // Resets the selection state and refreshes the list before the status text and
                // share intent are built.
                gallery.selectedCount = 0;
                gallery.refreshView();
                gallery.selecting = false;
                try {
                    gallery.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
                try {
                    // The info panel is hidden only once selectedPaths is empty; a null panel or
                    // an exception skips this.
                    if (gallery.infoPanel != null && gallery.selectedPaths.length() == 0) {
                        gallery.infoPanel.setVisibility(View.GONE);
                        gallery.isHidden = false;
                    }
                } catch (Exception e) {
                }
                if (gallery.statusText2.getVisibility() == View.GONE) {
                    gallery.statusText2.setVisibility(View.VISIBLE);
                }
                StringBuilder sb;
                TextView statusText2 = gallery.statusText2;
                // Example: depth 2 with listedCount 12 shows "12 " plus the items string; depth 0
                // shows the toast5 string, " 12 [", totalSizeText and "]".
                if (gallery.depth > 0) {
                    sb = new StringBuilder();
                    sb.append(gallery.listedCount);
                    sb.append(" ");
                    sb.append(gallery.getString(R.string.items));
                } else {
                    sb = new StringBuilder();
                    sb.append(gallery.getString(R.string.toast5));
                    sb.append(" ");
                    sb.append(gallery.listedCount);
                    sb.append(" [");
                    sb.append(gallery.totalSizeText);
                    sb.append("]");
                }
                statusText2.setText(sb.toString());

                // Any exception while building or launching a chooser is swallowed, so nothing
                // opens.
                try {
                    // Two or more URIs go out as a multiple send with a wildcard type.
                    if (gallery.selectedUris.size() > 1) {
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, gallery.selectedUris);
                        intent.setType("*/*");
                        Intent chooser = Intent.createChooser(intent, "File Sharing");
                        // 6788 is the request code for this chooser's result; the single-file path
                        // uses the same code.
                        gallery.startActivityForResult(chooser, 6788);
                    } else if (gallery.selectedUris.size() == 1) {
                        // A null or empty currentQuery falls back to the package name; the URI is
                        // rebuilt from lastOpenedFile rather than taken from selectedUris.
                        if (gallery.currentQuery == null || gallery.currentQuery.isEmpty()) {
                            gallery.currentQuery = gallery.getPackageName();
                        }

                        Uri photoURI = FileProvider.getUriForFile(gallery, gallery.currentQuery + ".provider", new File(gallery.lastOpenedFile));

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, photoURI);

                        String extension = gallery.lastOpenedFile.toLowerCase();

                        if (MainActivity.isAudioFile(extension)) {
                            share.setType("audio/*");
                        } else if (MainActivity.isVideoFile(extension)) {
                            share.setType("video/*");
                        } else if (MainActivity.isImageName(extension)) {
                            share.setType("image/*");
                        } else if (extension.endsWith(".zip") || extension.endsWith(".rar")) {
                            share.setType("application/zip");
                        } else if (extension.endsWith(".pdf")) {
                            share.setType("application/pdf");
                        } else if (extension.endsWith(".ppt") || extension.endsWith(".pptx")) {
                            share.setType("application/vnd.openxmlformats-officeducument.presentationml.presentation");
                        } else if (extension.endsWith(".doc") || extension.endsWith(".docx")) {
                            share.setType("application/vnd.openxmlformats-officeducument.wordprocessingml.document | application/msword");
                        } else if (extension.endsWith(".xls") || extension.endsWith(".xlsx")) {
                            share.setType("application/vnd.openxmlformats-officeducument.spreadsheetml.sheet |application/vnd.ms-excel");
                        } else {
                            share.setType("*/*");
                        }

                        Intent chooser2 = Intent.createChooser(share, "File Sharing");
                        gallery.startActivityForResult(chooser2, 6788);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    public ShareFilesTask(GallaryA galaryA, int i, Handler handler) {
        this.gallery = galaryA;
        this.count = i;
        this.handler = handler;
    }
}
