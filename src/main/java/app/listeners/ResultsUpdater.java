/*
 * Searches the locations that the gallery's displayMode selects, then refreshes the gallery on the
 * handler's thread. The posted code first shows failedCount in the status text, stops the progress
 * bar and swaps the cover image. After a further 200 ms on the main looper, it copies allItems2
 * into items, builds a new adapter, clears isBusy, shows the count again and resets failedCount to
 * zero.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class ResultsUpdater implements Runnable
{
    public final GallaryA gallery;
    public final String url;
    public final String fallbackUrl;
    public final Handler handler;

    public ResultsUpdater(GallaryA gallery, String param1, String param2, Handler handler)
    {
        this.gallery = gallery;
        this.url = param1;
        this.fallbackUrl = param2;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        // Mode 1 searches currentPath with one trailing slash removed, so "/sdcard/Movies/"
        // becomes "/sdcard/Movies"; modes 2 and 4 search fallbackUrl instead.
        if (gallery.displayMode == 1)
        {
            int i;
            String str = gallery.currentPath;
            if (gallery.currentPath.endsWith("/"))
            {
                i = gallery.currentPath.length() - 1;
                str = gallery.currentPath.substring(0, i);
            }
            gallery.searchDirectory(url, str);
        }
        else if ((gallery.displayMode == 2) || (gallery.displayMode == 4))
        {
            gallery.searchDirectory(url, fallbackUrl);
        }

        // Modes 3 and 4 also search the external and other volume paths when these are non-empty.
        // So mode 4 can search up to three roots, mode 3 up to two, and modes outside 1 to 4
        // search none.
        if (!gallery.externalVolumePath.isEmpty() && ((gallery.displayMode == 3) || (gallery.displayMode == 4)))
        {
            gallery.searchDirectory(url, gallery.externalVolumePath);
        }

        if (!gallery.otherVolumePath.isEmpty() && ((gallery.displayMode == 3) || (gallery.displayMode == 4)))
        {
            gallery.searchDirectory(url, gallery.otherVolumePath);
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    gallery.statusText2.setText(gallery.failedCount + " " + gallery.getString(R.string.found));
                    gallery.progressBar.setIndeterminate(false);
                    gallery.progressBar.setProgress(0);
                    gallery.logBuilder = new StringBuilder();
                    gallery.coverImage.setImageResource(R.drawable.ic_close);
                }
                catch (Exception ignored)
                {
                }

                try
                {
                    // A handler on the main looper delays the list swap by 200 ms after the status
                    // update.
                    Handler handler = new Handler(gallery.getMainLooper());
                    Runnable runnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            gallery.items.clear();
                            gallery.items.addAll(gallery.allItems2);
                            gallery.adapter = new FileListAdapter(gallery, gallery.items);
                            gallery.fileList.setAdapter(gallery.adapter);
                            gallery.isBusy = false;
                            gallery.statusText2.setText(gallery.failedCount + " " + gallery.getString(R.string.found));
                            // Reset only after the count has been shown, so the next search starts
                            // counting from zero.
                            gallery.failedCount = 0;
                        }
                    };
                    handler.postDelayed(runnable, 200);
                }
                catch (Exception ignored)
                {
                }
            }
        });
    }
}
