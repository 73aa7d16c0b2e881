/*
 * Posted by RemoveFavoriteRunnable once the favorite is gone. It calls
 * MainActivity.refreshFavorites on the activity; when the current folder is emulatedRoot, it also
 * sets the status line to the new fileItems count and redraws the list so the removed row
 * disappears. Any exception is swallowed.
 */
package app.listeners;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class RefreshFileCountRunnable implements Runnable {
    public final RemoveFavoriteRunnable owner;

    public RefreshFileCountRunnable(RemoveFavoriteRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            MainActivity.refreshFavorites(((GallaryA) owner.owner.owner.adapter.context), "");
            if (((GallaryA) owner.owner.owner.adapter.context).currentPath.equals(((GallaryA) owner.owner.owner.adapter.context).emulatedRoot)) {
                ((GallaryA) owner.owner.owner.adapter.context).statusText2.setText(FileListAdapter.fileItems.size() + " " + owner.owner.owner.adapter.context.getString(R.string.items));
                owner.owner.owner.adapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }
}
