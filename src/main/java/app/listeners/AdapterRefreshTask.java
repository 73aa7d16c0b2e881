/*
 * Builds the suggestion list from the activity's media history and then shows it. Up to a capped
 * number of HistoryEntry items are copied into the given list, the activity's suggestion count and
 * flag are updated, and two one-time initialisations run. After a 100 ms delay on the handler, the
 * list is copied into suggestionItems and bound to a fresh HistoryAdapter, or else the suggestion
 * panel is hidden.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class AdapterRefreshTask implements Runnable{

    public final MainActivity activity;
    public final ArrayList list;
    public final Handler handler;

    public AdapterRefreshTask(final MainActivity activity, final ArrayList list, final Handler handler){
        this.activity = activity;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public void run() {

        activity.hasSuggestions = false;
        try {
            // The list is appended to, not cleared, so items already in it count toward the cap.
            // Starting from empty, the loop stops after the 13th item because the check is size >
            // 12. An exception ends the loop early but keeps what was already collected.
            for (HistoryEntry mi : activity.mediaItems) {
                if ("".contains(mi.key + "\n")) continue;
                list.add(mi);
                activity.hasSuggestions = true;
                if (list.size() > 12) break;
            }
        } catch (Exception ignore) {}

        activity.suggestionCount = list.size();
        // The flag is recomputed from the final size, so it matches the count whatever happened in
        // the loop.
        activity.hasSuggestions = activity.suggestionCount > 0;

        // Run each deferred initialisation only once
        if (!activity.primaryInitDone || !activity.secondaryInitDone) {
            if (!activity.primaryInitDone) {
                // Each flag is set before its init call, so a call that throws is still not
                // repeated on a later run.
                activity.primaryInitDone = true;
                activity.initPrimary();
            }
            if (!activity.secondaryInitDone) {
                activity.secondaryInitDone = true;
                activity.initSecondary();
            }
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    activity.suggestionsPending = false;
                    // When there is no list view or suggestions are disabled, the panel is hidden
                    // instead. A new adapter is built each time over the shared suggestionItems
                    // list.
                    if (activity.suggestionList != null && list.size() >= 0 && activity.suggestionsEnabled) {
                        activity.suggestionItems.clear();
                        activity.suggestionItems.addAll(list);
                        activity.suggestionPanel.setVisibility(View.VISIBLE);
                        activity.suggestionAdapter = new HistoryAdapter(activity, activity.suggestionItems, activity.urlField);
                        activity.suggestionList.setAdapter(activity.suggestionAdapter);
                    } else {
                        activity.suggestionPanel.setVisibility(View.GONE);
                    }
                } catch (Exception ignore) {}
            }
        }, 100);
    }
}
