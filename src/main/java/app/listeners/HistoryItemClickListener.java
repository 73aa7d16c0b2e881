/*
 * Handles a tap on a history row: it takes a URL from the row's views, puts it into the activity's
 * URL bar and schedules a LoadPageTask on the main looper. The task keeps a reference back to this
 * listener and reaches the activity through it.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    public final MainActivity activity;

    @SuppressLint("SetTextI18n")
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            TextView urlTextView = view.findViewById(R.id.tvUrl);
            TextView tmpTextView = view.findViewById(R.id.tvtmp);
            if (urlTextView != null && tmpTextView != null) {
                String tmp = tmpTextView.getText().toString();
                // Same choice as the adapter's suggest icon: a second line starting with "http" is
                // preferred, otherwise the first line is used; an empty result loads nothing.
                String url = tmp.startsWith("http") ? tmp : urlTextView.getText().toString();
                if (!url.isEmpty()) {
                    activity.prepareForNewUrl();
                    try {
                        activity.homeMode = false;
                        activity.urlEditText.setText(url);

                        int length = url.length();
                        if (length > 0) {
                            activity.urlEditText.setSelection(length);
                        }
                        activity.pageLabel.setVisibility(View.GONE);
                        activity.bookmarkIcon.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }

                    // Posting with a 100 ms delay makes the load run after this click handler has
                    // returned and the URL bar has been filled.
                    Handler handler2 = new Handler(activity.getMainLooper());
                    handler2.postDelayed(new LoadPageTask(HistoryItemClickListener.this, url), 100);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public HistoryItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
