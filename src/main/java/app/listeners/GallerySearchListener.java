/*
 * Click handler that takes the gallery's filter text, combines it with exportPath into importPath,
 * and starts a background rename. It does nothing when the text is empty, when importPath equals
 * shareText, or in select mode. With useFileApi it hides the controls and keyboard, clears
 * isFiltering and runs a FileRenameTask. Otherwise it resolves a DocumentFile for shareText
 * through a storage tree URI and runs a RenameDownloadTask, or shows the access dialog when that
 * lookup fails. Each task gets a Handler on the main looper so it can post work back to the UI
 * thread.
 */
package app.listeners;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.GallaryA;

public class GallerySearchListener implements View.OnClickListener {

    public final GallaryA gallery;
    public final String query;
    public GallerySearchListener(GallaryA activity, String queryIn){
        gallery = activity;
        query = queryIn;

    }
    @Override
    public void onClick(View view) {
        String filterInputString = StringHelper.textOf(gallery.filterInput);
        // importPath is built from exportPath and the typed text before the early-return checks,
        // so it is updated even when nothing else happens.
        gallery.importPath = StringHelper.appendAndBuild(new StringBuilder(), gallery.exportPath, filterInputString);

        // If filter input is empty, no action is needed

        if(filterInputString.isEmpty() || gallery.importPath.equals(gallery.shareText) || gallery.isSelectMode) return;

        // useFileApi chooses between direct file access and the Storage Access Framework route in
        // the else branch.
        if (gallery.useFileApi) {
            try {
                // Hiding the controls and keyboard is wrapped, so a failure there does not stop
                // the rename from starting.
                gallery.controlLayout.setVisibility(View.GONE);
                // Hide soft keyboard
                InputMethodManager imm = (InputMethodManager) gallery.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }catch (Exception ignored){}
            gallery.isFiltering = false;

            final Handler handler = new Handler(gallery.getMainLooper());
            // FileRenameTask receives this listener, so it reaches the gallery through it,
            // together with the filter text and the main-thread handler.
            FileRenameTask c3 = new FileRenameTask(this, filterInputString, handler);

            Thread thread = new Thread(c3);
            // The rename runs off the UI thread; onClick returns at once.
            thread.start();
        } else {
            try {
                // Hide soft keyboard
                InputMethodManager imm = (InputMethodManager) gallery.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }catch (Exception ignored){}
            // The tree URI ends in an encoded colon (%3A) after the tree id derived from
            // shareText.
            final Uri oldTreeUri = Uri.parse("content://com.android.externalstorage.documents/tree/" + gallery.toTreeId(gallery.shareText) + "%3A");
            gallery.documentFile = gallery.findDocumentFile(gallery.shareText, oldTreeUri);

            // parentPath takes the raw filter text before the document check, so it changes even
            // when the access dialog is shown instead.
            gallery.parentPath = filterInputString;

            // The rename runs only when both the document and its getName() result are present;
            // otherwise access is requested instead.
            if (gallery.documentFile != null && gallery.documentFile.getName() != null) {
                gallery.showProgress();  // Display the progress or loading UI

                // Current values are captured in locals before the thread starts, so the task
                // works with the state as it was at this click.
                final int originalFilterMode = gallery.filterMode;
                final String shareText = gallery.shareText;
                final String filterPath = gallery.importPath; // Path to filter
                android.support.v4.provider.DocumentFile docFile = gallery.documentFile;
                String parent = gallery.parentPath;
                // Running the file renaming task in a separate thread
                final Handler handler = new Handler(gallery.getMainLooper());
                final RenameDownloadTask c3 = new RenameDownloadTask(gallery, shareText, docFile, parent, filterPath, originalFilterMode, handler);
                Thread thread = new Thread(c3);
                thread.start();
            } else {
                // Without an accessible document, request access
                gallery.showAccessDialog();
            }

            // The controls are hidden whichever way the document check goes.
            gallery.controlLayout.setVisibility(View.GONE);
        }
    }
}
