/*
 * Moves pages.currentQueueUrl by offset places within pages.urlQueue, wrapping at both ends. It
 * then posts to the handler, which plays the new entry, plays in alternate mode, or calls
 * onQueueEnd. pages.navigating and altModeRequested are reset on the handler's thread afterwards.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;

import java.util.ArrayList;

import sites.google.com.hctandr.videodownloader.Pages;

public class HistoryNavigateTask implements Runnable {
    private final Pages pages;
    private final int offset;
    private final Handler handler;

    public HistoryNavigateTask(Pages pages, int offset, Handler handler) {
        this.pages = pages;
        this.offset = offset;
        this.handler = handler;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        try {
            // find the next url in queue
            ArrayList<String> arrayList = pages.urlQueue;
            int index = offset;
            // If currentQueueUrl is not found in the queue, idx stays 0 and the first entry is
            // chosen.
            int idx = 0;
            try {
                int s = pages.urlQueue.size();
                pages.queueEndReached = false;
                for (int i = 0; i < s; i++) {
                    if (pages.urlQueue.get(i).equals(pages.currentQueueUrl)) {
                        idx = i;
                        idx = idx + index;
                        // Stepping past the end wraps to 0 and sets queueEndReached, and stepping
                        // below 0 goes to the last entry. For example, with size 5, position 4 and
                        // offset 1 give idx 5, which becomes 0 with the flag set; position 0 and
                        // offset -1 give 4.
                        if (idx >= s) {
                            idx = 0;
                            pages.queueEndReached = true;
                        } else if (idx < 0)
                            idx = (s - 1);
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
            // With an empty queue, get(0) throws and the outer catch keeps the previous
            // currentQueueUrl.
            pages.currentQueueUrl = arrayList.get(idx);
        } catch (Exception ignored) {
        }
        // Ensures the posted step never sees a null URL.
        if (pages.currentQueueUrl == null)
            pages.currentQueueUrl = "";
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An alternate-mode request takes priority over the end-of-queue check.
                    if (pages.altModeRequested) {
                        pages.playState = 3;
                        pages.playInAltMode();
                    } else if (pages.queueEndReached && pages.loopMode == 3)
                        // end of the queue reached
                        pages.onQueueEnd();
                    else {
                        pages.playState = 3;
                        pages.playSelected();
                    }
                } catch (Exception ignored) {
                }
                // Both flags are reset even when playback throws, because the catch above swallows
                // the exception.
                pages.navigating = false;
                pages.altModeRequested = false;
            }
        });
    }
}
