/*
 * Starts a find-and-replace run in mynote. It reads the lowercased search term and the replacement
 * text into the activity. Unless a run is already busy or the term is empty, it marks the activity
 * busy, shows the progress bar and starts FindReplaceTask on a new thread with a Handler on the
 * main looper.
 */
package app.listeners;

import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.mynote;

public class StartLoadClick implements View.OnClickListener {
    public final mynote activity;

    public StartLoadClick(mynote activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Lowercased, as FindReplaceTask compares it with the lowercased text.
        activity.searchQuery = activity.findEdit.getText().toString().toLowerCase();
        activity.placeholderText = activity.replaceEdit.getText().toString();
        // Both fields are overwritten even when the run is skipped because busy is true.
        if (activity.busy || activity.searchQuery.isEmpty()) {
        } else {
            // busy is set before the thread starts, so a second tap during a run is ignored. The
            // main-looper Handler gives the worker a way back to the UI thread.
            activity.busy = true;
            Handler handler = new Handler(activity.getMainLooper());
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.VISIBLE);
            }
            new Thread(new FindReplaceTask(activity, handler)).start();
        }
    }
}
