/*
 * Sets the activity's fadeDone flag and clears animating2; it changes no views and makes no other
 * calls.
 */
package app.listeners;

import android.annotation.SuppressLint;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class FlagResetRunnable implements Runnable
{
    public final MainActivity activity;

    public FlagResetRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void run()
    {
        activity.fadeDone = true;
        activity.animating2 = false;
    }
}
