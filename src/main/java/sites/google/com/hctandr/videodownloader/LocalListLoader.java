/*
 * Runs on a worker thread that SuggestTouchListener starts for an empty URL field. It copies
 * entries from pages.allEntries into the shared items list and updates suggestionCount and
 * hasSuggestions. It then posts a ListUiUpdater to the main-looper handler, which later clears
 * pages.suggesting.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

import app.listeners.LabelHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalListLoader implements Runnable {
    public final Handler handler;
    public final ArrayList items;
    public final SuggestTouchListener owner;

    public LocalListLoader(SuggestTouchListener suggestTouchListener, ArrayList arrayList, Handler handler) {
        this.owner = suggestTouchListener;
        this.items = arrayList;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.owner.listeners.pages.hasSuggestions = false;
        try {
            Iterator<LabelHolder> it = this.owner.listeners.pages.allEntries.iterator();
            while (true) {
                if (it.hasNext()) {
                    LabelHolder next = it.next();
                    if (!"".contains(next.text + "\n")) {
                        this.items.add(next);
                        this.owner.listeners.pages.hasSuggestions = true;
                        // The size check follows each add, so at most 13 entries are copied.
                        if (this.items.size() > 12) {
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
        } catch (Exception unused) {
        }
        // The count and flag are recomputed after the loop, so an exception partway through still
        // leaves them matching the items copied.
        this.owner.listeners.pages.suggestionCount = this.items.size();
        Pages pages = this.owner.listeners.pages;
        boolean z = false;
        if (pages.suggestionCount > 0) {
            z = true;
        }
        pages.hasSuggestions = z;
        // A run that finds either flag false sets it and then calls refreshList or
        // notifyDataChanged once. While both flags stay true, later runs skip both calls.
        if (!this.owner.listeners.pages.bookmarksReady || !this.owner.listeners.pages.pinnedReady) {
            if (!this.owner.listeners.pages.bookmarksReady) {
                this.owner.listeners.pages.bookmarksReady = true;
                this.owner.listeners.pages.refreshList();
            }
            if (!this.owner.listeners.pages.pinnedReady) {
                this.owner.listeners.pages.pinnedReady = true;
                this.owner.listeners.pages.notifyDataChanged();
            }
        }
        // Views must be touched on the main thread, so the UI step is posted to the main-looper
        // handler after 100 ms.
        this.handler.postDelayed(new ListUiUpdater(this), 100L);
    }
}
