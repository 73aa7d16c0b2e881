/*
 * Deletes entries from the owner's bookmark, history and speed-dial lists on a background thread,
 * then hands control back to the main thread. RefreshClickListener.onClick builds it with itself
 * and a main-looper handler. run either wipes all history, removes the selected items of each
 * list, or removes one item by path and index. It then saves the changed lists and posts a
 * LoadFinishTask. Every read and write goes through fields shared on listener.owner.
 * loadingInProgress is set true at the start, and LoadFinishTask sets it back to false once
 * resetListState runs.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import app.listeners.DownloadItem2;
import app.listeners.SavedItem;

import java.io.File;

public class ListUpdateTask implements Runnable {
    /**
     * Supplies the shared owner plus the single-item target: path is the entry's URL and index is
     * its position as clicked.
     */
    public final RefreshClickListener listener;

    /**
     * Handler built on the owner's main looper in onClick, so the posted LoadFinishTask runs on
     * the UI thread.
     */
    public final Handler handler;

    /**
     * Preferences here are written with the synchronous commit rather than apply; this runs off
     * the UI thread.
     */
    @SuppressLint("ApplySharedPref")

    @Override

    public void run() {
        // Set before any work; only LoadFinishTask or resetListState's fallback clears it again.
        listener.owner.loadingInProgress = true;
        // The clear-all path skips the per-item code, the saves and the clearing of the position
        // lists below.
        if (listener.owner.allSelected && listener.owner.historyView.size() > 0) {
            LinkList.clearAllHistory(listener.owner);

        } else {
            // The single-item mode uses these two values; multi-select mode ignores them.
            String urlToRemove = listener.path;
            int index = listener.index;
            try {
                // Reset so that only changes made during this run trigger saveBookmarks or
                // saveHistory at the end.
                listener.owner.bookmarksDirty = false;
                listener.owner.historyDirty = false;

                // Multi-select mode. updateState gains 1 for bookmarks and 2 for history (3 both).
                if (listener.owner.selectedBookmarkCount > 0 || listener.owner.selectedHistoryCount > 0
                        || listener.owner.selectedSpeedDialCount > 0) {
                    if (listener.owner.selectedBookmarkCount > 0) {
                        listener.owner.updateState |= 1;
                        // When every bookmark is selected, both lists are emptied and the whole
                        // URLLIST preference file is cleared, instead of removing items one by
                        // one.
                        if (listener.owner.bookmarkStore.size() == listener.owner.selectedBookmarkCount) {

                            listener.owner.bookmarkStore.clear();
                            listener.owner.bookmarkView.clear();

                            SharedPreferences.Editor editor = listener.owner.getSharedPreferences("URLLIST", 0).edit();
                            editor.clear();
                            editor.commit();

                        } else {

                            // The store is rebuilt from the displayed list so that loop positions
                            // refer to what the user saw.
                            listener.owner.bookmarkStore.clear();
                            listener.owner.bookmarkStore.addAll(listener.owner.bookmarkView);
                            // len is the last valid index, fixed before any removal; for 4 items
                            // it is 3.
                            int len = listener.owner.bookmarkStore.size() - 1;
                            int selectedCount = listener.owner.bookmarkPositions.size();
                            // The loop walks from the end, so a removal at position i does not
                            // move any lower position that is still to be visited.
                            for (int i = len; i >= 0; i--) {
                                try {
                                    SavedItem item = listener.owner.bookmarkStore.get(i);
                                    if (item.selected) {
                                        // String.replace drops every occurrence of the path plus
                                        // its newline, not just the first.
                                        String target = item.path + "\n";
                                        listener.owner.visitedUrlText = listener.owner.visitedUrlText.replace(target, "");

                                        int deleteIndex = i;
                                        // For the first bookmarkPositions.size() loop positions,
                                        // the index to delete is looked up in bookmarkPositions.
                                        // With positions [4, 7] and i = 1, entry 7 is removed
                                        // rather than entry 1. Higher positions delete at i
                                        // itself.
                                        if (selectedCount > 0 && i < selectedCount) {
                                            try {
                                                deleteIndex = listener.owner.bookmarkPositions.get(i);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        // The bound uses the starting len, not the current size. A
                                        // remove that fails after earlier removals throws, the
                                        // inner catch swallows it, and the loop goes on.
                                        if (deleteIndex >= 0 && deleteIndex <= len) {
                                            listener.owner.bookmarkStore.remove(deleteIndex);
                                        }
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                            // Marked dirty even if no item was actually removed, so the bookmarks
                            // are always saved on this path.
                            listener.owner.bookmarksDirty = true;

                        }
                    }
                    if (listener.owner.selectedHistoryCount > 0) {
                        listener.owner.updateState |= 2;
                        // When every history item is selected, the whole history is cleared
                        // through LinkList.clearAllHistory, and historyDirty stays false.
                        if (listener.owner.historyStore.size() == listener.owner.selectedHistoryCount) {
                            LinkList.clearAllHistory(listener.owner);
                        } else {

                            // This mirrors the bookmark branch, except it uses the history store
                            // and view.
                            listener.owner.historyStore.clear();
                            listener.owner.historyStore.addAll(listener.owner.historyView);
                            int len = listener.owner.historyStore.size() - 1;
                            // The history branch reads historyPositions for its index
                            // mapping.
                            int selectedCount = listener.owner.historyPositions.size();
                            for (int i = len; i >= 0; i--) {
                                try {
                                    SavedItem item = listener.owner.historyStore.get(i);
                                    if (item.selected) {

                                        String target = item.path;

                                        // A null path is skipped here, and knownUrls only changes
                                        // when it holds the path followed by a newline.
                                        if (target != null && listener.owner.knownUrls.contains(target + "\n")) {
                                            listener.owner.knownUrls = listener.owner.knownUrls.replace(target + "\n",
                                                    "");
                                        }

                                        int deleteIndex = i;

                                        // Same mapping as for bookmarks: the first
                                        // historyPositions.size() positions are redirected through
                                        // historyPositions.
                                        if (selectedCount > 0 && i < selectedCount) {

                                            try {
                                                deleteIndex = listener.owner.historyPositions.get(i);

                                            } catch (Exception ignored) {

                                            }
                                        }
                                        if (deleteIndex >= 0 && deleteIndex <= len) {
                                            listener.owner.historyStore.remove(deleteIndex);
                                        }

                                    }

                                } catch (Exception ignored) {

                                }
                            }
                            listener.owner.historyDirty = true;
                        }

                    }
                    // Speed-dial removal does not touch the dirty flags. It persists through
                    // preferences and saveHomeShortcuts instead.
                    if (listener.owner.selectedSpeedDialCount > 0) {
                        listener.owner.speedDialStore.clear();
                        listener.owner.speedDialStore.addAll(listener.owner.speedDialView);

                        // refreshEnabled starts true and becomes false once any entry is removed;
                        // the preference writes below use it.
                        listener.owner.refreshEnabled = true;

                        int len = listener.owner.speedDialStore.size() - 1;

                        // The loop has no condition and stops only at the break below. It checks
                        // indices from the last one down to 6, so entries 0 to 5 are never
                        // removed. With 10 entries it checks 9, 8, 7 and 6. With 6 or fewer
                        // entries, or none (len -1), it breaks at once.
                        for (int i = len; ; i--) {

                            if (i < 6) {

                                // If something was removed, gridLoaded is stored as false; if not,
                                // the key is deleted. The shortcuts are saved in both cases.
                                SharedPreferences.Editor editor = listener.owner
                                        .getSharedPreferences("CallfromList", 0).edit();
                                if (!listener.owner.refreshEnabled)
                                    editor.putBoolean("gridLoaded", false);
                                else
                                    editor.remove("gridLoaded");
                                editor.commit();
                                listener.owner.saveHomeShortcuts();

                                // requiredreload is written only after at least one entry was
                                // removed.
                                if (!listener.owner.refreshEnabled) {
                                    editor = listener.owner.getSharedPreferences("URLHOMESHORTCUT", 0).edit();
                                    editor.putBoolean("requiredreload", true);
                                    editor.commit();
                                }
                                break;
                            } else {
                                DownloadItem2 item = listener.owner.speedDialStore.get(i);
                                // An entry is removed only if it is selected and its fileName is
                                // non-blank and appears, followed by a newline, in
                                // bookmarkedUrlText. That line is taken out of the text at the
                                // same time.
                                if (item.selected && item.fileName != null) {
                                    String name = item.fileName;
                                    try {
                                        if (!name.trim().isEmpty() && listener.owner.bookmarkedUrlText.contains(name + "\n")) {

                                            listener.owner.bookmarkedUrlText = listener.owner.bookmarkedUrlText
                                                    .replace(name + "\n", "");

                                            listener.owner.speedDialStore.remove(i);

                                            listener.owner.refreshEnabled = false;

                                            // folder is used as the host when present. Otherwise
                                            // the host is parsed from fileName and passed through
                                            // stripHostPrefix.
                                            String host = item.folder;
                                            if (host == null) {
                                                Uri u = Uri.parse(name);

                                                host = u.getHost();
                                                if (host != null && !host.isEmpty()) {
                                                    host = MainActivity.stripHostPrefix(host);
                                                }
                                            }
                                            // If host-specific associations exist, keep the saved card image.
                                            // If no associations for this host, delete the saved card image.
                                            if (host != null && !host.isEmpty() && !listener.owner.bookmarkedUrlText.contains(host)) {
                                                // The removal above is already done; any exception
                                                // from the file handling is swallowed without
                                                // undoing it.
                                                String path = item.filePath;
                                                File file = new File(path);
                                                if (file.exists() && !file.isDirectory()) {
                                                    file.delete();
                                                }
                                            }

                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }

                        }
                    }

                } else {

                    // Single-item mode. On tab 1 the bookmark store is edited, and the index is
                    // first mapped through bookmarkPositions.
                    if (listener.owner.currentTab == 1) {
                        try {

                            // Same mapping as in multi-select: an index inside bookmarkPositions
                            // is redirected, and any other index is used as given.
                            int bookmarkLen = listener.owner.bookmarkPositions.size();
                            int indexToUse = index;
                            if (index >= 0 && index < bookmarkLen) {
                                indexToUse = listener.owner.bookmarkPositions.get(index);
                            }
                            int len = listener.owner.bookmarkStore.size();
                            // An in-range index removes the entry only if its path equals
                            // urlToRemove. On a mismatch nothing is removed and no search follows.
                            // A null urlToRemove makes equals throw, which the catch swallows.
                            if (indexToUse >= 0 && indexToUse < len) {
                                    if (urlToRemove.equals(listener.owner.bookmarkStore.get(indexToUse).path)) {
                                    listener.owner.visitedUrlText = listener.owner.visitedUrlText
                                            .replace(urlToRemove + "\n", "");

                                    listener.owner.bookmarkStore.remove(indexToUse);
                                    listener.owner.bookmarksDirty = true;
                                }
                            } else {
                                // If the index is out of range, the list is searched from the end
                                // and only the last entry with a matching path is removed.
                                for (int i = len - 1; i >= 0; i--) {
                                        if (urlToRemove.equals(listener.owner.bookmarkStore.get(i).path)) {
                                        listener.owner.visitedUrlText = listener.owner.visitedUrlText
                                                .replace(urlToRemove + "\n", "");
                                        listener.owner.bookmarkStore.remove(i);
                                        listener.owner.bookmarksDirty = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    } else if (listener.owner.currentTab == 2) {
                        // Tab 2 uses the history store, with the index mapped through
                        // historyPositions.
                        try {

                            // Tab 2 follows the same steps as tab 1, using historyPositions,
                            // historyStore and knownUrls. Any other tab removes nothing.
                            int selectedCount = listener.owner.historyPositions.size();
                            int indexToUse = index;
                            if (index >= 0 && index < selectedCount) {
                                indexToUse = listener.owner.historyPositions.get(index);
                            }
                            int len = listener.owner.historyStore.size();
                            if (indexToUse >= 0 && indexToUse < len) {
                                    if (urlToRemove.equals(listener.owner.historyStore.get(indexToUse).path)) {
                                    listener.owner.knownUrls = listener.owner.knownUrls
                                            .replace(urlToRemove + "\n", "");

                                    listener.owner.historyStore.remove(indexToUse);
                                    listener.owner.historyDirty = true;
                                }
                            } else {

                                for (int i = len - 1; i >= 0; i--) {
                                        if (urlToRemove.equals(listener.owner.historyStore.get(i).path)) {
                                        listener.owner.knownUrls = listener.owner.knownUrls
                                                .replace(urlToRemove + "\n", "");
                                        listener.owner.historyStore.remove(i);
                                        listener.owner.historyDirty = true;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception ignored) {

                        }
                    }

                }

                // updateState gets bit 1 for bookmarks and bit 2 for history, whether the change
                // came from multi-select or single-item mode.
                if (listener.owner.bookmarksDirty) {
                    listener.owner.updateState |= 1;
                    listener.owner.saveBookmarks();
                }
                if (listener.owner.historyDirty) {
                    listener.owner.updateState |= 2;
                    listener.owner.saveHistory();
                }

                // These are cleared only when nothing above throws out of the outer try; an
                // exception skips the saves and this clearing.
                listener.owner.bookmarkPositions.clear();
                listener.owner.historyPositions.clear();
                listener.owner.speedDialPositions.clear();
            } catch (Exception ignored) {

            }
        }


        // Posted on every path, including the clear-all branch and after a swallowed exception, so
        // the loading flag is always released.
        handler.post(new LoadFinishTask(ListUpdateTask.this));

    }

    public ListUpdateTask(RefreshClickListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

}
