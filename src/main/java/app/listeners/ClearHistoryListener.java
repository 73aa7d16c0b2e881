/*
 * Clears browsing history when clicked. The popup is dismissed and activity.clearing is raised.
 * The file and list work then runs on a new thread, and the UI reset is posted back to the main
 * looper. Because every failure in the background step is swallowed, the post always happens and
 * clearing is always lowered again.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.R;

public class ClearHistoryListener implements View.OnClickListener {
    public final MainActivity activity;
    public final PopupWindow popupWindow;

    public ClearHistoryListener(MainActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @SuppressLint({"ObsoleteSdkInt", "ApplySharedPref"})
    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        activity.clearing = true;
        // The handler is bound to the main looper so the view changes below run on the UI thread
        // even though the caller is a worker thread.
        final Handler handler = new Handler(activity.getMainLooper());
        Runnable clearRunnable = new Runnable() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void run() {
                try {
                    // historyUrls and pageDates are cleared together so the two lists stay the
                    // same length.
                    activity.historyUrls.clear();
                    activity.pageDates.clear();
                    String visitedPath = activity.getFilesDir() + "/VisitedPath/";
                    File visitedDir = new File(visitedPath);
                    // The directory is only deleted if it exists and is a directory; a missing
                    // folder is skipped quietly.
                    if (visitedDir.exists() && visitedDir.isDirectory()) {
                        MainActivity.deleteRecursive(visitedDir, false);
                    }
                    activity.currentUrl = "";
                    String filesPath = activity.getFilesDir() + "/";
                    File filesDir = new File(filesPath);
                    // list() returns null when the path is not a readable directory, so the null
                    // check guards the loop.
                    String[] fileNames = filesDir.list();
                    if (fileNames != null) {
                        for (String name : fileNames) {
                            if (name != null) {
                                try {
                                    // Only top-level files whose names end in ".jpg" in any letter
                                    // case are deleted; subfolders and other files stay.
                                    if (name.toLowerCase().endsWith(".jpg")) {
                                        String path = filesPath + name;
                                        new File(path).delete();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.fileList.setVisibility(View.GONE);
                            TextView emptyText = activity.findViewById(R.id.norecords);
                            emptyText.setVisibility(View.VISIBLE);
                            emptyText.setText(activity.getString(R.string.empty));
                        } catch (Exception ignored) {
                        }
                        // Lowered outside the try, so the flag resets even if the views cannot be
                        // found.
                        activity.clearing = false;
                    }
                });
            }
        };
        new Thread(clearRunnable).start();
    }
}
