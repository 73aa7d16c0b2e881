/*
 * Handles item clicks for three popup menus, chosen by which constructor built the listener: the
 * recent-list menu from an OptionsClickListener, a page-shortcut menu from a PageItemAction, and a
 * file menu from a MoreButtonClickListener. Each constructor fills only its own fields and leaves
 * the others null, and onMenuItemClick routes on those nulls. Actions call into the hosting
 * screen, reached by casting a context to MainActivity, Pages or GallaryA. Longer work starts on
 * new threads that report back through a Handler on the main looper. Every branch returns false.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.PageItemAction;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    public final OptionsClickListener options;
    public final PageItemAction action;
    public final String url;
    public final String title;
    public final DownloadItem2 item;
    public final MoreButtonClickListener owner;
    public final String path;
    public final String label;

    /**
     * Recent-list mode: only options is set.
     */
    public MenuItemClickListener(OptionsClickListener options) {
        this.options = options;
        this.action = null;
        this.url = null;
        this.title = null;
        this.item = null;
        this.owner = null;
        this.path = null;
        this.label = null;
    }

    /**
     * Page-shortcut mode: the page action plus the shortcut's url, title and item are set.
     */
    public MenuItemClickListener(PageItemAction pageItemAction, String url, String title, DownloadItem2 downloadItem2) {
        this.action = pageItemAction;
        this.url = url;
        this.title = title;
        this.item = downloadItem2;
        this.options = null;
        this.owner = null;
        this.path = null;
        this.label = null;
    }

    /**
     * File mode: the owner plus the file's path and display label are set.
     */
    public MenuItemClickListener(MoreButtonClickListener owner, String path, String label) {
        this.owner = owner;
        this.path = path;
        this.label = label;
        this.options = null;
        this.action = null;
        this.url = null;
        this.title = null;
        this.item = null;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // With no options, owner decides the menu: set means the file menu, null means the page
        // menu.
        if (options == null) {
            return owner != null ? onFileMenuItemClick(item) : onPageMenuItemClick(item);
        }
        int IID = item.getItemId();
        try {
            if (IID == R.id.sharehislink) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the row's label text, taken from LinkItem.label in ItemListAdapter,
                // through the system chooser.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, options.label);
                options.adapter.context.startActivity(Intent.createChooser(intent, "Share"));
            } else if (IID == R.id.copyhislink) {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        options.adapter.context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("", options.label);
                clipboard.setPrimaryClip(clip);

                MainActivity.showToast(options.adapter.context, "");
            } else if (IID == R.id.addtonotelist) {
                // Host kind 0 means the adapter's context is a MainActivity and 1 means Pages; any
                // other value does nothing.
                if (options.adapter.hostKind == 0) {
                    MainActivity x1 = (MainActivity) options.adapter.context;
                    x1.saveContentEntry(options.label);
                } else if (options.adapter.hostKind == 1) {
                    Pages p1 = (Pages) options.adapter.context;
                    p1.saveContentEntry(options.label);
                }
            } else if (IID == R.id.oopeninnew) {
                if (options.adapter.hostKind == 0) {
                    MainActivity x1 = (MainActivity) options.adapter.context;
                    x1.openNewPage(options.label);
                } else if (options.adapter.hostKind == 1) {
                    Pages p1 = (Pages) options.adapter.context;
                    // Pages also receives the row's extra text alongside the label.
                    p1.openNewPage(options.label, options.extra);
                }
            } else if (IID == R.id.removelis) {
                // Checked against the shared static list, since the position was captured at bind
                // time and the list may have shrunk since.
                if (options.position < ItemListAdapter.items.size()) {
                    // OptionsClickListener hides this item when the host kind is 1, so the context
                    // here is expected to be a MainActivity; a failing cast is caught below.
                    MainActivity p2 = (MainActivity) options.adapter.context;
                    String link = options.label;
                    // Only start one background removal at a time
                    if (!p2.checkingAll) {
                        Handler handler = new Handler(p2.getMainLooper());
                        // Set before the thread starts, so a second removal tapped meanwhile skips
                        // starting another task. SelectionUpdateTask also clears this flag.
                        p2.checkingAll = true;
                        RemoveVisitedTask task = new RemoveVisitedTask(p2, link, handler);
                        new Thread(task).start();
                    }
                    // The row leaves the list and the view refreshes at once, whether or not a
                    // background task was started.
                    ItemListAdapter.items.remove(options.position);
                    options.adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e1) {
        }
        return false;
    }

    /**
     * Every option first sets the Pages selection mode: -1 for all but select, which sets 2.
     * Delete and select act only when the page holds at least 6 shortcuts.
     */
    @SuppressLint("RestrictedApi")
    public boolean onPageMenuItemClick(MenuItem menuItem) {
        Context context;
        int id = menuItem.getItemId();

        if (id == R.id.layopeninnew) {
            action.owner.pages.selectionMode = -1;
            try {
                action.owner.pages.openNewPage(url, title);
            } catch (Exception ex) {
            }
            return false;
        }
        if (id == R.id.copyg) {
            action.owner.pages.selectionMode = -1;
            try {
                ((ClipboardManager) action.owner.context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("", url));
                context = action.owner.context;
                // The cast to MainActivity supplies popupYOffset2 for the toast's position; any
                // other context throws here and is swallowed.
                MainActivity.showToast(context, 0, 0, "", ((MainActivity) context).popupYOffset2);
            } catch (Exception ex2) {
            }
            return false;
        }
        if (id == R.id.shareg) {
            action.owner.pages.selectionMode = -1;
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, url);
                Intent chooser = Intent.createChooser(i, "Share");
                // Launched from Pages with a request code, so the chooser's result returns to
                // Pages.
                action.owner.pages.startActivityForResult(chooser, 6788);
            } catch (Exception ex3) {
            }
            return false;
        }
        if (id == R.id.deleteitem) {
            action.owner.pages.selectionMode = -1;
            int size = action.owner.pages.shortcuts.size();
            // With fewer than 6 shortcuts nothing happens. Otherwise the item is marked selected,
            // and Pages deletes it using the row view, the label view and the current count.
            if (size >= 6) {
                try {
                    item.selected = true;
                    action.owner.pages.deleteItem(action.rowView, action.labelView, size);

                } catch (Exception ex4) {
                }
            }
            return false;
        }
        if (id == R.id.selectitem) {
            action.owner.pages.selectionMode = 2;
            int size2 = action.owner.pages.shortcuts.size();
            if (size2 >= 6) {
                // Shows the row's selection view in place of its label and flips the item's
                // selected flag, then redraws the grid.
                action.rowView.setVisibility(View.VISIBLE);
                action.labelView.setVisibility(View.GONE);
                if (!item.selected) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
                action.owner.pages.gridAdapter.notifyDataSetChanged();

            }
            return false;
        }
        return false;
    }

    /**
     * Except for the home shortcut, every branch works on the GallaryA that owns the file adapter.
     * When selectedCount is outside 1 to the number of file items, an action falls back to just
     * this row: selectedCount becomes 1 and this row's file item is marked enabled before the
     * GallaryA method runs.
     */
    @SuppressLint({"ApplySharedPref"})
    public boolean onFileMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.OpenFolder) {
            // Opens the folder holding this file by removing the label from the path:
            // /sdcard/Movies/a.mp4 with label a.mp4 gives /sdcard/Movies/.
            try {
                ((GallaryA) owner.adapter.context).currentPath = path.replace(label, "");
                ((GallaryA) owner.adapter.context).updateTopBar(false);
                ((GallaryA) owner.adapter.context).isCancelled = false;
            } catch (Exception ignored) {
            }
        } else if (itemId != R.id.homeshortcut) {
            // This block handles every item other than OpenFolder and the home shortcut; the two
            // home shortcut cases follow it.
            if (itemId == R.id.preDelete) {
                try {
                    int i = ((GallaryA) owner.adapter.context).selectedCount;
                    // A valid multi-selection deletes the selected items by passing an empty name;
                    // otherwise only this row's label is passed.
                    if (i > 0 && i <= FileListAdapter.fileItems.size()) {
                        ((GallaryA) owner.adapter.context).deleteItem("");
                    } else {
                        ((GallaryA) owner.adapter.context).selectedCount = 1;
                        FileListAdapter.fileItems.get(owner.position).enabled = true;
                        ((GallaryA) owner.adapter.context).deleteItem(FileListAdapter.fileItems.get(owner.position).label);
                    }
                } catch (Exception ignored) {
                }
            } else if (itemId == R.id.Join) {
                // While a join or another job runs, a toast with maxProgress is shown instead of
                // starting new work.
                if (((GallaryA) owner.adapter.context).isJoining || ((GallaryA) owner.adapter.context).busy) {
                    MainActivity.showToast(owner.adapter.context, 1, 3, owner.adapter.context.getString(R.string.downtoast), ((GallaryA) owner.adapter.context).maxProgress);
                } else {
                    ((GallaryA) owner.adapter.context).loadFiles();
                }
            } else if (itemId == R.id.preConvert) {
                GallaryA gallaryA = (GallaryA) owner.adapter.context;
                if (gallaryA.isJoining || gallaryA.busy) {
                    MainActivity.showToast(owner.adapter.context, 1, 3, owner.adapter.context.getString(R.string.downtoast), ((GallaryA) owner.adapter.context).maxProgress);
                } else {
                    try {
                        if (((GallaryA) owner.adapter.context).selectedCount <= 0 || ((GallaryA) owner.adapter.context).selectedCount > FileListAdapter.fileItems.size()) {
                            ((GallaryA) owner.adapter.context).selectedCount = 1;
                            FileListAdapter.fileItems.get(owner.position).enabled = true;
                            ((GallaryA) owner.adapter.context).convertSelected();
                        } else {
                            ((GallaryA) owner.adapter.context).convertSelected();
                        }
                    } catch (Exception ignored) {
                    }
                }
            } else if (itemId == R.id.preShare) {
                try {
                    int i2 = ((GallaryA) owner.adapter.context).selectedCount;
                    if (i2 < 1 || i2 > FileListAdapter.fileItems.size()) {
                        ((GallaryA) owner.adapter.context).selectedCount = 1;
                        FileListAdapter.fileItems.get(owner.position).enabled = true;
                        ((GallaryA) owner.adapter.context).copyAll();
                    } else {
                        ((GallaryA) owner.adapter.context).copyAll();
                    }
                } catch (Exception ignored) {
                }
            } else if (itemId == R.id.preCopi) {
                ((GallaryA) owner.adapter.context).operationType = 1;
                ((GallaryA) owner.adapter.context).menuextractFiles(path);
            } else if (itemId == R.id.preSize) {
                ((GallaryA) owner.adapter.context).currentFilePath = path;
                ((GallaryA) owner.adapter.context).new CountFilesTask().execute(new String[0]);
            } else if (itemId == R.id.preRename) {
                try {
                    int i3 = ((GallaryA) owner.adapter.context).selectedCount;
                    if (i3 <= 0 || i3 > FileListAdapter.fileItems.size()) {
                        ((GallaryA) owner.adapter.context).selectedCount = 1;
                        FileListAdapter.fileItems.get(owner.position).enabled = true;
                        ((GallaryA) owner.adapter.context).deleteAll();
                    } else {
                        ((GallaryA) owner.adapter.context).deleteAll();
                    }
                } catch (Exception ignored) {
                }
            } else if (itemId == R.id.preHide) {
                try {
                    // Unlike the other actions, this always targets only this row and ignores any
                    // existing selection.
                    FileListAdapter.fileItems.get(owner.position).enabled = true;
                    ((GallaryA) owner.adapter.context).selectedCount = 1;
                    ((GallaryA) owner.adapter.context).deleteSelected();
                } catch (Exception ignored) {
                }
            } else if (itemId == R.id.preOpenwith) {
                try {
                    ((GallaryA) owner.adapter.context).openWithIntent(FileListAdapter.fileItems.get(owner.position).note, true);
                } catch (Exception ignored) {
                }
            }
        } else if (!((GallaryA) owner.adapter.context).loading && !((GallaryA) owner.adapter.context).folderListLoaded && ((GallaryA) owner.adapter.context).allItems.size() == 0) {
            // Home shortcut before favorites have loaded. loading is set before the scan thread
            // starts, so a repeated tap falls through to the toggle branch instead of starting a
            // second scan.
            Handler mainHandler = new Handler(owner.adapter.context.getMainLooper());
            ((GallaryA) owner.adapter.context).loading = true;
            ScanFavoritesRunnable myRunnable = new ScanFavoritesRunnable(this, mainHandler);
            Thread dfThread = new Thread(myRunnable);
            dfThread.start();
        } else {

            try {
                // Favorites are stored in FavFolder as a Size count plus Path0, Path1 and so on.
                // The GallaryA logBuffer serves as the membership list, one path per line.
                SharedPreferences sharedPreferences = owner.adapter.context.getSharedPreferences("FavFolder", 0);
                int i4 = sharedPreferences.getInt("Size", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // The trailing newline matches a whole entry, so /a/b is not found inside /a/bc. A
                // match means the tap removes the favorite on a new thread.
                if (((GallaryA) owner.adapter.context).logBuffer.toString().contains(path + "\n")) {
                    Handler mainHandler = new Handler(owner.adapter.context.getMainLooper());
                    RemoveFavoriteRunnable favRem = new RemoveFavoriteRunnable(this, i4, sharedPreferences, edit, mainHandler);
                    Thread dfThread = new Thread(favRem);
                    dfThread.start();
                } else {
                    // Appends at the next index: with Size 2 the path goes to Path2 and Size
                    // becomes 3.
                    edit.putInt("Size", i4 + 1);
                    edit.putString("Path" + i4, path);
                    // commit writes the entry before the in-memory list and buffer change and the
                    // favorites view refreshes.
                    edit.commit();
                    ((GallaryA) owner.adapter.context).allItems.add(owner.item);
                    ((GallaryA) owner.adapter.context).logBuffer.append(path).append("\n");
                    MainActivity.refreshFavorites(((GallaryA) owner.adapter.context), "");
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
