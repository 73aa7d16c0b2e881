/*
 * On cancellation of an animation, starts a one-second fade of the owner gallery's delete button
 * to fully transparent; other animation events keep the adapter's empty defaults.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import sites.google.com.hctandr.videodownloader.SortConfirmClickListener;

public class FadeOutAnimatorListener extends AnimatorListenerAdapter {
    public final SortConfirmClickListener owner;

    public FadeOutAnimatorListener(SortConfirmClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.gallery.deleteButton.animate().alpha(0f).setDuration(1000);
    }
}
