/*
 * Handles the confirm button of a popup. It always dismisses the popup and resets itemsRemoved.
 * When selectedCount is between 1 and the size of items, it copies all items into allItems2, shows
 * a yellow indeterminate progress bar and spins the delete button. It then starts a
 * PlayingListScanner on a new thread, passing this listener, the item count, a main-looper Handler
 * and the stored path.
 */
package sites.google.com.hctandr.videodownloader;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import app.listeners.FadeOutAnimatorListener;
import app.listeners.PlayingListScanner;

public class SortConfirmClickListener implements View.OnClickListener {
    public final GallaryA gallery;
    public final PopupWindow popup;
    public final String path;
    public SortConfirmClickListener(GallaryA gallery, PopupWindow popup, String path) {
        this.gallery = gallery;
        this.popup = popup;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        popup.dismiss();
        String filePath = path;
        gallery.itemsRemoved = false;

        // The upper bound keeps the selection within the items available; with zero selected,
        // nothing beyond the dismissal and reset happens.
        if (gallery.selectedCount > 0 && gallery.selectedCount <= gallery.items.size()) {
            gallery.isRenaming = false;
            // Очищаем список, если там что-то есть
            gallery.allItems2.clear();
            // И добавляем все элементы в allItems2
            gallery.allItems2.addAll(gallery.items);
            // Bound to the main looper, so work the background thread posts through it runs on the
            // UI thread.
            Handler handler = new Handler(gallery.getMainLooper());

            // Counted after the copy, so it equals items.size() at this moment.
            int linkCount = gallery.allItems2.size();

            // 🔸 Подготовка UI
            try {
                // Each UI step has its own try, so a failure there does not stop the scanner from
                // starting.
                gallery.progressBar.setIndeterminate(true);
                gallery.progressBar.getIndeterminateDrawable().
                        setColorFilter(Color.parseColor("#FFEB3B"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception ignored) {
            }
            try {
                gallery.deleteButton.setVisibility(View.VISIBLE);
                // An existing animator is resumed only if paused and is otherwise left as it is. A
                // new one is built only when none exists, and it turns once every 2000 ms without
                // end.
                if (gallery.rotationAnimator != null &&
                        gallery.rotationAnimator.isPaused()) {
                    gallery.rotationAnimator.resume();
                } else if (gallery.rotationAnimator == null) {
                    gallery.rotationAnimator = ObjectAnimator.ofFloat(
                            gallery.deleteButton, View.ROTATION, 0f, 360f);
                    gallery.rotationAnimator.setDuration(2000);
                    gallery.rotationAnimator.setRepeatCount(
                            ObjectAnimator.INFINITE);

                    gallery.rotationAnimator.setInterpolator(
                            new LinearInterpolator());
                    gallery.rotationAnimator.addListener(
                            new FadeOutAnimatorListener(this));
                    gallery.rotationAnimator.start();
                }
            } catch (Exception ignored) {
            }

            // 🔸 Подготовка списка к заполнению
            gallery.selectedPaths3.clear();

            Runnable tempRun = new PlayingListScanner(this, linkCount, handler, filePath);

            // selectedPaths3 is emptied before the thread starts, so the clear cannot overlap the
            // scanner's work.
            new Thread(tempRun).start();
        }
    }
}
