/*
 * Rebuilds the gallery's index-aligned path lists from its items on whatever thread runs it, then
 * posts RefreshDoneRunnable to the handler so the follow-up runs there. For each kept item,
 * selectedPaths2 gets its note (full path) and folderPaths its label (name) at the same index.
 * checkedCount counts the pairs.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.os.Handler;

import app.listeners.DownloadItem;

public class RefreshListRunnable implements Runnable{

    public final GallaryA gallery;
    public final Handler handler;
    public final boolean startPlayback;

    public RefreshListRunnable(GallaryA activity, Handler handler, boolean startPlayback) {
        this.gallery = activity;
        this.handler = handler;
        this.startPlayback = startPlayback;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        // Clearing first keeps both lists aligned and the count matching them; a rerun would
        // otherwise append duplicates.
        gallery.selectedPaths2.clear();
        gallery.folderPaths.clear();
        gallery.checkedCount = 0;

        int linkCount = gallery.items.size();

        // Добавляем пути медиафайлов в список
        if (linkCount > 0) {
            for (int i = 0; i < linkCount; i++) {
                DownloadItem model = gallery.items.get(i);
                int linkZero = model.rank;
                // Only ranks 1 to 9 are kept; rank 100, which the directory scan gives folders,
                // falls outside.
                if (linkZero > 0 && linkZero < 10) {
                    // Получаем путь к файлу
                    String path_zero = model.note;
                    String link_zero = model.label;
                    // Both values must be non-null, so an entry goes into both lists or neither.
                    if (path_zero != null && link_zero != null) {
                        gallery.selectedPaths2.add(path_zero);
                        gallery.folderPaths.add(link_zero);
                        gallery.checkedCount++;
                    }
                }
            }
        }

        // Обновляем UI
        handler.post(new RefreshDoneRunnable(this));
    }
}
