/*
 * Runs on the handler's thread after an icon save. When shouldSave and pages.clearPending are both
 * set, it may start ShortcutSaver2 on a new thread with the host and file path.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;

import app.listeners.ShortcutSaver2;

public class PageIconSaverUi implements Runnable {

    public final PageIconSaver saver;
    public final boolean shouldSave;
    public final String host;
    public final String filePath;

    public PageIconSaverUi(PageIconSaver saver, boolean shouldSave, String host, String filePath) {
        this.saver = saver;
        this.shouldSave = shouldSave;
        this.host = host;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        // Resetting clearPending here means a later icon does not start a second save, because
        // onReceivedIcon checks the same flag before saving.
        if (shouldSave && saver.task.item.pages.clearPending) {
            saver.task.item.pages.clearPending = false;
            Handler mHandler = new Handler(saver.task.item.pages.getMainLooper());
            int pageCountS = saver.task.item.pages.shortcuts.size();
            // ShortcutSaver2 is started only when more than 6 shortcuts exist; with 6 or fewer
            // nothing starts, but clearPending has already been reset.
            if (pageCountS > 6) {
                try {
                    new Thread(new ShortcutSaver2(saver.task.item.pages, pageCountS, host, filePath, mHandler)).start();
                } catch (Exception error) {
                }
            }
        }
    }

}
