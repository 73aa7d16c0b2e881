/*
 * Clears browsing leftovers when a popup button is tapped. The popup closes, and a new thread
 * deletes the cache directory and every name ending in .jpg at the top of the files directory.
 * When the checkbox is ticked, the thread also wipes the VisitedPage preferences and the
 * VisitedPath folder. A Handler on the main looper then brings control back to show a toast and,
 * in the ticked case, refresh the navigation buttons.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import java.io.File;
import java.util.Objects;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ClearDataListener implements View.OnClickListener {
    public final MainActivity activity;
    public final CheckBox checkBox;
    public final PopupWindow window;

    public ClearDataListener(MainActivity activity, PopupWindow window, CheckBox checkBox) {
        this.activity = activity;
        this.window = window;
        this.checkBox = checkBox;
    }

    @SuppressLint({"ObsoleteSdkInt", "ApplySharedPref"})
    @Override
    public void onClick(View v) {
        window.dismiss();
        // Bound to the main looper so the final post runs on the UI thread, even though the
        // clearing runs on a worker thread.
        Handler handler = new Handler(activity.getMainLooper());

        Runnable clearTask = new Runnable() {
            @SuppressLint({"ApplySharedPref"})
            @Override
            public void run() {

                // Kept in its own try so a failure while deleting the cache still lets the rest of
                // the clearing run.
                try {
                    MainActivity.deleteRecursive(Objects.requireNonNull(activity).getCacheDir(), true);
                } catch (Exception ignored) {
                }

                try {
                    if (checkBox.isChecked()) {
                        try {

                            SharedPreferences.Editor editor1;
                            editor1 = activity.getSharedPreferences("VisitedPage", Context.MODE_PRIVATE).edit();
                            editor1.clear();
                            editor1.commit();
                            String pathVisited = (activity.getFilesDir()) + "/VisitedPath/";
                            File dVisited1 = new File(pathVisited);
                            if (dVisited1.exists())
                                MainActivity.deleteRecursive(dVisited1, false);
                        } catch (Exception ignored) {
                        }
                    }

                    activity.currentUrl = "";

                    String dirPath2 = (activity.getFilesDir()) + "/";
                    File ddir = new File(dirPath2);
                    for (String children : ddir.list()) {
                        try {
                            // Matched case-insensitively, so both photo.jpg and PHOTO.JPG are
                            // removed. Only direct children of the files directory are checked,
                            // and each delete has its own try so one failure doesn't end the loop.
                            if (children.toLowerCase().endsWith(".jpg")) {
                                new File(dirPath2 + children).delete();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception ignored) {
                }

                handler.post(new Runnable() {
                    @SuppressLint({"ApplySharedPref"})
                    @Override
                    public void run() {
                        MainActivity.showToast(activity, "");

                        if (checkBox.isChecked()) {
                            activity.updateNavButtons();
                        }
                    }
                });
            }
        };

        // onClick returns at once, and all the clearing above runs on this new thread.
        new Thread(clearTask).start();
    }
}
