/*
 * Checks the URL against the activity's filter on the calling thread and stores the result in
 * isMediaPaused, then posts the UI work to the handler. Unfiltered URLs are loaded through
 * loadUrlWithCache, and the bookmark icon is set from bookmarkText. Filtered URLs show the blocked
 * page with the block icon. Both branches leave fullscreen if it is on, and a failure in any UI
 * step resets isMediaPaused to false.
 */
package app.listeners;

import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class UrlLoadTask2 implements Runnable {
    private final MainActivity activity;
    private final String url;
    private final Handler handler;

    public UrlLoadTask2(MainActivity activity, String url, Handler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // The flag is written here and read in the posted runnable, so the branch chosen there
            // depends on this result. An exception counts as not matching.
            activity.isMediaPaused = activity.matchesFilter(url);
        } catch (Exception ignored) {
            activity.isMediaPaused = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isMediaPaused) {
                    try {
                        activity.loadUrlWithCache(url);
                    } catch (Exception ignored) {
                        activity.isMediaPaused = false;
                    }
                    try {
                        if (!url.isEmpty()) {
                            // Entries are matched with a trailing newline, so a stored "a.com/x"
                            // line does not count as a bookmark for "a.com".
                            if (!activity.bookmarkText.contains(url + "\n"))
                                // not bookmarked
                                activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
                            else  // bookmarked
                                activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmarksolid);
                        }
                    } catch (Exception ignored) {
                        activity.isMediaPaused = false;
                    }
                    try {
                        if (activity.isFullscreen)
                            MainActivity.setFullscreen(activity, false);
                    } catch (Exception ignored) {
                        activity.isMediaPaused = false;
                    }
                } else {
                    try {
                        // The block icon is set only if showBlockedPage returns without throwing.
                        activity.showBlockedPage(url, false);
                        try {
                            activity.bookmarkIcon.setImageResource(R.drawable.ic_block);
                        } catch (Exception ignored) {
                        }
                    } catch (Exception ignored) {
                        activity.isMediaPaused = false;
                    }
                    try {
                        // Fullscreen is left in both branches, so a loaded page and a blocked page
                        // are handled alike.
                        if (activity.isFullscreen)
                            MainActivity.setFullscreen(activity, false);
                    } catch (Exception ignored) {
                        activity.isMediaPaused = false;
                    }
                }
            }
        });
    }

}
