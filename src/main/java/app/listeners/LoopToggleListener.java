/*
 * Cycles the gallery's loop mode when the loop button is pressed. A worker thread first calls
 * startLoading(false) when nothing is playing, or when items exist but none is selected. It then
 * posts to the main thread, which advances loopMode based on the current selection count, updates
 * the button icon, saves the mode under "islooping" and sets the media player to loop only in mode
 * 1.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import sites.google.com.hctandr.videodownloader.GallaryA;
import sites.google.com.hctandr.videodownloader.R;

public class LoopToggleListener implements View.OnClickListener {
    public final GallaryA activity;

    public LoopToggleListener(GallaryA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // Bound to the main looper, so the block posted below runs on the UI thread after the
            // worker's check.
            final Handler handler = new Handler(activity.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                @SuppressLint("ApplySharedPref")
                public void run() {

                    // The reload runs on the worker thread before the post, and only when no path
                    // is playing, or when items exist but none is selected.
                    if (activity.playingPath == null || activity.playingPath.isEmpty() || (activity.selectedPaths2.size() == 0 && activity.items.size() > 0)) {
                        activity.startLoading(false);
                    }

                    handler.post(new Runnable() {
                        @Override
                        @SuppressLint("ApplySharedPref")
                        public void run() {

                            // The selection count is read on the UI thread at the moment the
                            // posted block runs.
                            activity.checkedCount = activity.selectedPaths2.size();

                            try {
                                // With one or no path selected, the mode toggles between 0 and 1,
                                // and any non-zero mode, including 2 or 3, drops to 0.
                                if (activity.checkedCount <= 1) {
                                    if (activity.loopMode != 0) {
                                        activity.loopMode = 0;
                                        activity.cancelButton.setImageResource(R.drawable.ic_loopnone);
                                    } else {
                                        activity.loopMode = 1;
                                        activity.cancelButton.setImageResource(R.drawable.ic_loop);
                                    }
                                } else {
                                    // With several paths selected, the mode cycles 0, 1, 2, 3 and
                                    // back to 0. For example, mode 1 with three paths selected
                                    // becomes 2 and shows the multiple-loop icon.
                                    if (activity.loopMode != 0) {
                                        if (activity.loopMode == 1) {
                                            activity.loopMode = 2;
                                            activity.cancelButton.setImageResource(R.drawable.ic_loopmultiple);
                                        } else if (activity.loopMode == 2) {
                                            activity.loopMode = 3;
                                            activity.cancelButton.setImageResource(R.drawable.ic_oneway);
                                        } else if (activity.loopMode == 3) {
                                            activity.loopMode = 0;
                                            activity.cancelButton.setImageResource(R.drawable.ic_loopnone);
                                        }
                                    } else {
                                        activity.loopMode = 1;
                                        activity.cancelButton.setImageResource(R.drawable.ic_loop);
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // commit writes the mode synchronously before the player is
                                // updated.
                                SharedPreferences.Editor editor = activity.getSharedPreferences("UpdateLoadList", Context.MODE_PRIVATE).edit();
                                editor.putInt("islooping", activity.loopMode);
                                editor.commit();

                                // Only mode 1 makes the player itself loop; modes 0, 2 and 3 all
                                // turn its looping off.
                                if (activity.mediaPlayer != null) {
                                    if (activity.loopMode == 1) {
                                        activity.mediaPlayer.setLooping(true);
                                    } else {
                                        activity.mediaPlayer.setLooping(false);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } catch (Exception e) {
        }
    }
}
