/*
 * Sets the selected flag of every page item to one value. Then, on the Handler's thread, it
 * refreshes the adapter and clears the activity's checkingAll flag, which the recent-list removal
 * also checks.
 */
package app.listeners;

import android.os.Handler;


import sites.google.com.hctandr.videodownloader.MainActivity;

public class SelectionUpdateTask implements Runnable {
    public final MainActivity activity;
    public final boolean selectAll;
    public final Handler handler;

    public SelectionUpdateTask(MainActivity activity, boolean selectAll, Handler handler) {
        this.activity = activity;
        this.selectAll = selectAll;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            int x1 = activity.pageItems.size();
            // Lists of 6 or fewer items are left as they are, but the refresh and flag reset below
            // still run.
            if (x1 > 6) {

                for (int i = 0; i < x1; i++) {
                    if (selectAll) activity.pageItems.get(i).selected = Boolean.TRUE;
                    else activity.pageItems.get(i).selected = Boolean.FALSE;
                }
            }
        } catch (Exception ignored) {
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }

                activity.checkingAll = false;
            }
        });
    }
}
