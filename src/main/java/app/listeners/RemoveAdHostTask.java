/*
 * Removes one host from the activity's adHosts list and rewrites the "AD_HOST1" preferences file
 * to match. It then posts to the handler a step that can update the bookmark icon and reload the
 * host, and that shows a toast. The in-memory list is the source: after a removal the whole file
 * is cleared and rewritten from it. The storage work runs on the thread calling run, with
 * synchronous commits, and the UI step is posted even if that work threw.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class RemoveAdHostTask implements Runnable {
    public final MainActivity activity;
    public final String host;
    public final Handler handler;
    public final boolean updateBookmark;

    public RemoveAdHostTask(MainActivity activity, String host, Handler handler, boolean updateBookmark) {
        this.activity = activity;
        this.host = host;
        this.handler = handler;
        this.updateBookmark = updateBookmark;
    }

    @Override
    @android.annotation.SuppressLint("ApplySharedPref")
    public void run() {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("AD_HOST1", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The file is wiped and rebuilt from the in-memory list, so keys Ads0..AdsN-1
            // always stay contiguous with Adhost1 as the count.
            int size = activity.adHosts.size();
            // An empty list still clears the file, so no leftover keys remain.
            if (size <= 0) {
                editor.clear();
                editor.commit();
                activity.adHosts.clear();
            } else {
                for (int index = 0; index < size; index++) {
                    String value = activity.adHosts.get(index);
                    // Only the first match is removed; if the host is absent the file and
                    // adHosts are left untouched.
                    if (host.equals(value)) {
                        activity.adHosts.remove(index);
                        editor.clear();
                        int newSize = activity.adHosts.size();
                        // Example: removing "b" from [a, b, c] writes Ads0=a, Ads1=c and
                        // Adhost1=2.
                        for (int j = 0; j < newSize; j++) {
                            editor.putString("Ads" + j, activity.adHosts.get(j));
                        }
                        editor.putInt("Adhost1", newSize);
                        editor.commit();
                        // The loop must stop here, since size and the indices no longer match the
                        // shortened list.
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (updateBookmark) {
                    try {
                        if (activity.webView != null) {
                            try {
                                // A host counts as bookmarked when bookmarkText contains it
                                // directly followed by a newline.
                                boolean inBookmark = activity.bookmarkText.contains(host + "\n");
                                if (inBookmark) {
                                    activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmarksolid);
                                } else {
                                    activity.bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
                                }
                            } catch (Exception ignored) {
                            }
                            // The reload happens only when webView exists, and a failure while
                            // setting the icon does not prevent it.
                            activity.loadUrlWithCache(host);
                        }
                    } catch (Exception ignored2) {
                    }
                }
                // The toast is shown whether or not updateBookmark is set.
                MainActivity.showToast(activity, "");
            }
        });
    }
}
