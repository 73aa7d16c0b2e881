package app.listeners;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.MenuItem;

import a.b.g.g.c1;
import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Handles the popup menu choices. Actions on a selection act on the current selection. When
 * selectedCount is outside 1..list size, the item at this row is selected alone and acted on.
 */
public class MenuItemClickListener implements c1.a_2 {
    public final MoreButtonClickListener owner;
    public final String path;
    public final String label;

    public MenuItemClickListener(MoreButtonClickListener owner, String path, String label) {
        this.owner = owner;
        this.path = path;
        this.label = label;
    }

    @Override
    @SuppressLint({"ApplySharedPref"})
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.OpenFolder) {
            try {
                ((GallaryA) owner.adapter.context).currentPath = path.replace(label, "");
                ((GallaryA) owner.adapter.context).loadPath(false);
                ((GallaryA) owner.adapter.context).isCancelled = false;
            } catch (Exception ignored) {
            }
        } else if (itemId != R.id.homeshortcut) {
            if (itemId == R.id.preDelete) {
                try {
                    int i = ((GallaryA) owner.adapter.context).selectedCount;
                    // With a valid selection, deleteItem is given an empty name to act on every
                    // selected item. Otherwise only this row is marked and named.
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
                if (((GallaryA) owner.adapter.context).isJoining || ((GallaryA) owner.adapter.context).busy) {
                    MainActivity.showToast(owner.adapter.context, 1, 3, owner.adapter.context.getString(R.string.downtoast), ((GallaryA) owner.adapter.context).maxProgress);
                } else {
                    ((GallaryA) owner.adapter.context).joinFiles();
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
                ((GallaryA) owner.adapter.context).new FolderSizeTask().execute(new String[0]);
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
        } else if (!((GallaryA) owner.adapter.context).loading && !((GallaryA) owner.adapter.context).favoritesLoaded && ((GallaryA) owner.adapter.context).favoriteItems.size() == 0) {
            Handler mainHandler = new Handler(owner.adapter.context.getMainLooper());
            ((GallaryA) owner.adapter.context).loading = true;
            ScanFavoritesRunnable myRunnable = new ScanFavoritesRunnable(this, mainHandler);
            Thread dfThread = new Thread(myRunnable);
            dfThread.start();
        } else {

            try {
                // Favorites are stored as "Size" plus "Path0".."Path{Size-1}". A new one is
                // written at index Size, and the size is then increased.
                SharedPreferences sharedPreferences = owner.adapter.context.getSharedPreferences("FavFolder", 0);
                int i4 = sharedPreferences.getInt("Size", 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (((GallaryA) owner.adapter.context).favoritePaths.toString().contains(path + "\n")) {
                    Handler mainHandler = new Handler(owner.adapter.context.getMainLooper());
                    // Removal runs on a worker thread because it rewrites the stored entries and
                    // the in-memory lists.
                    RemoveFavoriteRunnable favRem = new RemoveFavoriteRunnable(this, i4, sharedPreferences, edit, mainHandler);
                    Thread dfThread = new Thread(favRem);
                    dfThread.start();
                } else {
                    edit.putInt("Size", i4 + 1);
                    edit.putString("Path" + i4, path);
                    // commit writes synchronously, so the new entry is stored before the lists are
                    // refreshed.
                    edit.commit();
                    ((GallaryA) owner.adapter.context).favoriteItems.add(owner.item);
                    ((GallaryA) owner.adapter.context).favoritePaths.append(path).append("\n");
                    MainActivity.refreshFavorites(((GallaryA) owner.adapter.context), "");
                }
            } catch (Exception ignored) {
            }
        }
        // It returns false even when an item was handled.
        return false;
    }
}
