/*
 * Runs on a worker thread that UrlSuggestWatcher starts when the URL field is emptied. It gathers
 * entries from pages.allEntries into the shared items list and sets suggestionCount and
 * hasSuggestions from that list. It then posts an AdapterUpdateTask to the main-looper handler
 * after 100 ms.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

import app.listeners.LabelHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalSuggestTask implements Runnable {
    public final Handler handler;
    public final ArrayList items;
    public final UrlSuggestWatcher owner;

    public LocalSuggestTask(UrlSuggestWatcher urlSuggestWatcher, ArrayList arrayList, Handler handler) {
        this.owner = urlSuggestWatcher;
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
                        // The size is checked after each add, so this list never grows past 13
                        // entries.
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
        // These are set after the loop from the final size, so a size of 0 leaves hasSuggestions
        // false even if the loop threw.
        this.owner.listeners.pages.suggestionCount = this.items.size();
        Pages pages = this.owner.listeners.pages;
        boolean z = false;
        if (pages.suggestionCount > 0) {
            z = true;
        }
        pages.hasSuggestions = z;
        // Each flag found false is set before its call, so refreshList and notifyDataChanged run
        // at most once per flag change.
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
        this.handler.postDelayed(new AdapterUpdateTask(this), 100L);
    }
}
