/*
 * Fills the progress bar to 100, then 100 milliseconds later, through the Handler, switches it to
 * determinate mode and empties it. This leaves a brief full state before the reset.
 */
package app.listeners;

import android.os.Handler;
import android.widget.ProgressBar;

import sites.google.com.hctandr.videodownloader.LinkList;

public class ProgressResetTask implements Runnable {
    public final ProgressBar bar;
    public final Handler handler;

    public ProgressResetTask(LinkList linkList, ProgressBar progressBar, Handler handler) {
        this.bar = progressBar;
        this.handler = handler;
    }

    @Override
    public void run() {
        bar.setProgress(100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bar.setIndeterminate(false);
                bar.setProgress(0);
            }
        }, 100);
    }
}
