/*
 * Saves MainActivity's history state, then opens LinkList on the handler's thread. run records the
 * visited page, stores the page count and current page number, and writes backward and forward
 * history for the current page into its BkPage file. The posted step resets history lists and
 * flags and starts LinkList. It then either shows the recent panel or clears the selection and
 * closes search.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.LinkList;
import sites.google.com.hctandr.videodownloader.MainActivity;

public class HistorySaveTask2 implements Runnable {
    public final MainActivity activity;
    public final Handler handler;

    public HistorySaveTask2(MainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        activity.saveVisitedPage();
        try {
            activity.prefsEditor.putInt("totalpage", activity.totalPages);
            activity.prefsEditor.putInt("currpageNo", activity.currentPage);
            activity.prefsEditor.commit();
            // The index is currentPage minus one, the same file GridSetupTask reads for the saved
            // grid height.
            SharedPreferences prefN = activity.getSharedPreferences("BkPage" + (activity.currentPage - 1), 0);
            SharedPreferences.Editor editorx = prefN.edit();
            // Forward history joins contentBuffer with forwardHistory, and backward history joins
            // backwardBuffer with backwardHistory; both then pass through MainActivity.tailLines
            // before being stored.
            String bdata = activity.contentBuffer.toString() + activity.forwardHistory;
            String adata = activity.backwardBuffer.toString() + activity.backwardHistory;
            String cdata = MainActivity.tailLines(bdata);
            adata = MainActivity.tailLines(adata);
            editorx.putString("BackwardHistory", adata);
            editorx.putString("ForwardHistory", cdata);
            editorx.commit();
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // These resets run before startActivity, and a failure in any of them skips
                    // launching LinkList but not the panel update below.
                    activity.defaultEnabled = true;
                    activity.historyUrls.clear();
                    activity.pageDates.clear();
                    activity.audioFocusState = 2;
                    Intent intent = new Intent(activity, LinkList.class);
                    activity.startActivity(intent);
                } catch (Exception ignored) {
                }
                // This branch runs even if the launch failed. clearPending picks between showing
                // the recent panel and clearing the selection plus closing search.
                if (activity.clearPending) {
                    activity.showRecentPanel();
                } else {
                    activity.clearSelection();
                    activity.closeSearch(true);
                }
            }
        });
    }
}
