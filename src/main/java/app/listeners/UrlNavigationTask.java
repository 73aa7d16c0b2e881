/*
 * Moves the activity's playingPath to a neighbouring entry in its blockedHosts list on a worker
 * thread, then posts to the handler to act on the result. The current entry is found by exact
 * match and stepped by offset. The step sets both the new path and the hasSupportedMedia flag that
 * the posted Runnable reads. When a media player exists, that Runnable plays directly, clears the
 * playing list if the end was passed in loopMode 3, or starts loading. It always resets the
 * fullscreen and isLoading2 flags.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.ArrayList;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class UrlNavigationTask implements Runnable {
    public final MainActivity activity;
    public final int offset;
    public final Handler handler;

    public UrlNavigationTask(MainActivity activity, int offset, Handler handler) {
        super();
        this.activity = activity;
        this.offset = offset;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            // y defaults to 0, so an unmatched current path, or stepping past the end, selects the
            // first entry.
            int y = 0;
            ArrayList<String> hosts = activity.blockedHosts;
            int increment = offset;
            try {
                int size = activity.blockedHosts.size();
                activity.hasSupportedMedia = false;
                int found = -1;
                int i = 0;
                while (i < size) {
                    try {
                        String host = activity.blockedHosts.get(i);
                        if (host != null && !host.isEmpty()) {
                            boolean match = host.equals(activity.playingPath);
                            if (match) {
                                found = i;
                                break;
                            }
                        }
                    } catch (Exception e3) {
                        found = -1;
                        break;
                    }
                    i++;
                }
                // Step from the current entry; past the end restarts at the first, before the start wraps to the last
                if (found >= 0) {
                    // Example with size 5: found 2 and offset 1 give entry 3. Found 4 gives target
                    // 5, which selects entry 0 and sets the end flag. Found 0 with any negative
                    // offset gives entry 4.
                    int target = found + increment;
                    if (target >= size) {
                        activity.hasSupportedMedia = true;
                    } else if (target < 0) {
                        y = size - 1;
                    } else {
                        y = target;
                    }
                }
            } catch (Exception e) {
            }
            activity.playingPath = hosts.get(y);

        } catch (Exception E) {
            // An empty or null list makes the lookup throw, which leaves playingPath empty.
            activity.playingPath = "";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (activity.mediaPlayer != null) {
                    try {
                        if (activity.isLoading2) {
                            activity.playState = 3;
                            activity.playMedia();
                        } else if ((activity.hasSupportedMedia && activity.loopMode == 3)) {
                            activity.clearPlayingList();
                        } else {
                            activity.playState = 3;
                            activity.startLoading();
                        }
                    } catch (Exception e3) {
                    }
                }

                activity.fullscreen = false;
                activity.isLoading2 = false;
            }
        });
    }
}
