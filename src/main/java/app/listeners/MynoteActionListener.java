/*
 * Click listener that calls closeReplace(true) on the mynote screen it was built with.
 */
package app.listeners;

import android.view.View;

import sites.google.com.hctandr.videodownloader.mynote;

public class MynoteActionListener implements View.OnClickListener {

    public final mynote noteActivity;

    public MynoteActionListener(mynote noteActivity) {
        this.noteActivity = noteActivity;
    }

    @Override
    public void onClick(View v) {
        int defaultIndex = mynote.DEFAULT_INDEX;
        noteActivity.closeReplace(true);
    }
}
