/*
 * Handles a row's options button. When the row's file exists, it inflates a popup menu and shows,
 * hides or disables entries by the item's rank, whether the file is hidden, the activity's
 * isJoining and busy flags, and whether the current folder is emulatedRoot. On first use it also
 * starts a background loadFolderList scan, guarded by the activity's loading flag. Menu selections
 * go to a MenuItemClickListener built with this listener, the file path and the label.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class MoreButtonClickListener implements View.OnClickListener {
    /**
     * The item, length, rank and position are captured when the row is bound; position is the
     * row's index in FileListAdapter.fileItems at that moment.
     */
    public final FileListAdapter adapter;
    public final DownloadItem item;
    public final long length;
    public final int rank;
    public final int position;

    public MoreButtonClickListener(FileListAdapter adapter, DownloadItem item, long length, int rank, int position) {
        this.adapter = adapter;
        this.item = item;
        this.length = length;
        this.rank = rank;
        this.position = position;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View view) {
        try {
            String str = item.note;
            String label = item.label;


            // new File throws on a null note; the outer catch absorbs it and no menu appears.
            File file = new File(str);
            if (file.exists()) {
                boolean hidden = file.isHidden();

                PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
                popupMenu.inflate(R.menu.menued);
                // The menu is cast to MenuBuilder so MenuPopupHelper can show it with icons forced
                // on.
                MenuBuilder m = (MenuBuilder) popupMenu.getMenu();

                MenuItem homeShortcutItem = m.findItem(R.id.homeshortcut);
                try {
                    // The size entry is only offered for rank 100 rows whose length, an item
                    // count, is above zero.
                    if (length > 0 && rank == 100) {
                        m.findItem(R.id.preSize).setVisible(true);
                    }

                    MenuItem preShareItem = m.findItem(R.id.preShare);
                    MenuItem preDeleteItem = m.findItem(R.id.preDelete);
                    MenuItem joinItem = m.findItem(R.id.Join);
                    MenuItem preConvertItem = m.findItem(R.id.preConvert);
                    MenuItem preOpenwithItem = m.findItem(R.id.preOpenwith);
                    MenuItem hideItem = m.findItem(R.id.preHide);
                    hideItem.setVisible(true);
                    try {
                        // OpenFolder appears only when isCancelled is set and the item does not
                        // sit directly in the current folder, e.g. currentPath /x/ with label
                        // a.mp4 and path /x/a.mp4 match, so the entry stays hidden.
                        String SdFolder = ((GallaryA) adapter.context).currentPath + label;
                        if (((GallaryA) adapter.context).isCancelled && !SdFolder.equals(str)) {
                            m.findItem(R.id.OpenFolder).setVisible(true);
                        }
                    } catch (Exception ignored) {
                    }
                    // Rank 100 rows lose share, open-with and convert. Other rows gain them, with
                    // convert kept only when firstTrackContains reports a video or audio mime in
                    // the file.
                    if (rank != 100) {
                        preShareItem.setVisible(true);
                        preDeleteItem.setVisible(true);
                        joinItem.setVisible(false);
                        preConvertItem.setVisible(true);
                        preOpenwithItem.setVisible(true);

                        if (((GallaryA) adapter.context).firstTrackContains(str, "mime=video") || ((GallaryA) adapter.context).firstTrackContains(str, "mime=audio")) {
                            preConvertItem.setVisible(true);
                        } else {
                            preConvertItem.setVisible(false);
                        }
                    } else {
                        preShareItem.setVisible(false);
                        joinItem.setVisible(false);
                        preConvertItem.setVisible(false);
                        preOpenwithItem.setVisible(false);
                    }

                    // While a join or other busy task runs, entries that change files are hidden
                    // or disabled, so a second operation cannot start.
                    if (((GallaryA) adapter.context).isJoining || ((GallaryA) adapter.context).busy) {
                        preConvertItem.setVisible(false);
                        joinItem.setVisible(false);
                        preDeleteItem.setVisible(false);
                        m.findItem(R.id.preRename).setEnabled(false);
                    }
                    // The hide entry flips to unhide for hidden files, and hidden files cannot be
                    // shared.
                    if (hidden) {
                        hideItem.setTitle(adapter.context.getString(R.string.unhidefile));
                        hideItem.setIcon(R.drawable.ic_visi);
                        preShareItem.setVisible(false);
                    } else {
                        hideItem.setTitle(adapter.context.getString(R.string.hidefile));
                        hideItem.setIcon(R.drawable.ic_invisi);
                    }

                    // At emulatedRoot, rename, delete, hide, join and convert are removed for
                    // every row. Storage volumes (the label emulated, or 9 characters with a dash)
                    // also lose share, open-with, copy and the shortcut.
                    if (((GallaryA) adapter.context).currentPath.equals(((GallaryA) adapter.context).emulatedRoot)) {
                        if (label.equals("emulated") || (label.length() == 9 && label.contains("-"))) {
                            preShareItem.setVisible(false);
                            preOpenwithItem.setVisible(false);
                            m.findItem(R.id.preCopi).setVisible(false);
                            homeShortcutItem.setVisible(false);
                        }
                        hideItem.setVisible(false);
                        joinItem.setVisible(false);
                        preConvertItem.setVisible(false);

                        m.findItem(R.id.preRename).setVisible(false);
                        m.findItem(R.id.preDelete).setVisible(false);

                        if (((GallaryA) adapter.context).baseDirectory.equals(str)) {
                            homeShortcutItem.setVisible(false);
                        }
                    }
                } catch (Exception ignored) {
                }
                // logBuffer holds newline-terminated paths; a path already listed gets the
                // shortcut entry retitled with the removespeed string, otherwise that entry is
                // hidden at emulatedRoot.
                if (((GallaryA) adapter.context).logBuffer.toString().contains(str + "\n")) {
                    homeShortcutItem.setTitle(adapter.context.getString(R.string.removespeed));
                } else if (((GallaryA) adapter.context).currentPath.equals(((GallaryA) adapter.context).emulatedRoot)) {
                    homeShortcutItem.setVisible(false);
                }
                // Load the favorites in the background if they are not loaded yet
                if (!((GallaryA) adapter.context).loading && !((GallaryA) adapter.context).folderListLoaded && ((GallaryA) adapter.context).allItems.size() == 0) {
                    Handler mainHandler = new Handler(adapter.context.getMainLooper());
                    ((GallaryA) adapter.context).loading = true;
                    ScanFilesRunnable myRunnable = new ScanFilesRunnable(this, mainHandler);
                    Thread dfThread = new Thread(myRunnable);
                    dfThread.start();
                }
                popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this, str, label));
                // The popup is shown through MenuPopupHelper rather than PopupMenu.show so that
                // setForceShowIcon can take effect.
                MenuPopupHelper popupHelper = new MenuPopupHelper(view.getContext(), (MenuBuilder) popupMenu.getMenu(), view);
                popupHelper.setForceShowIcon(true);
                popupHelper.show();
            }
        } catch (Exception ignored) {
        }
    }
}
