/*
 * Confirms the naming dialog shown in LinkList. Once a name is typed, it dismisses the dialog,
 * shows an indeterminate progress bar and builds the target path from the folder field and the
 * name. It then locks the pager, tabs and menu and calls LinkList.refreshLists with the checkbox
 * choice.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.R;

public class DownloadConfirmListener implements View.OnClickListener {

    public final LinkList linkList;
    public final EditText urlField;
    public final AlertDialog dialog;
    public final TextView folderField;
    public final CheckBox checkBox;

    public DownloadConfirmListener(final LinkList linkList, final EditText urlField, final AlertDialog dialog, final TextView folderField, final CheckBox checkBox) {
        this.linkList = linkList;
        this.urlField = urlField;
        this.dialog = dialog;
        this.folderField = folderField;
        this.checkBox = checkBox;
    }


    @Override
    public void onClick(View view) {
        String input = StringHelper.textOf(urlField);
        // With no name typed, focus returns to the field and the dialog stays open.
        if (input.isEmpty()) urlField.requestFocus();
        else {
            try {
                InputMethodManager in = (InputMethodManager) linkList.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(urlField.getWindowToken(), 0);
            } catch (Exception ignore) {
            }

            // Any failure in dismissing, building the path or refreshing is ignored, and the steps
            // after it are skipped.
            try {
                dialog.dismiss();
                // The progress bar has its own try block, so a failure here does not stop the
                // rest.
                try {
                    ProgressBar progressBar = (ProgressBar) linkList.findViewById(R.id.progressBarLoad);
                    progressBar.setIndeterminate(true);
                    progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FFC107"), PorterDuff.Mode.OVERLAY);
                    progressBar.setProgress(50);
                } catch (Exception ignore) {
                }
                linkList.backupFolderPath = folderField.getText().toString();
                // A slash is added only when missing. For example, folder "/storage/x" and name
                // "links" give "/storage/x/links", the same result as folder "/storage/x/".
                if (!linkList.backupFolderPath.endsWith("/")) linkList.backupFolderPath = linkList.backupFolderPath + "/";
                linkList.backupFolderPath = linkList.backupFolderPath + input;
                linkList.menuReady = false;

                // Swiping, tabs and the menu are turned off before refreshLists starts, alongside
                // clearing menuReady.
                try {
                    linkList.viewPager.setSwipeLocked(true);
                    linkList.setTabsEnabled(false);
                    linkList.setMenuVisible(false);
                } catch (Exception ignore) {
                }
                // The checkbox state decides whether refreshLists uses the system downloader.
                boolean useSystemDownloader = checkBox.isChecked();
                LinkList.refreshLists(linkList, useSystemDownloader);
            } catch (Exception ignore) {
            }
        }
    }
}
