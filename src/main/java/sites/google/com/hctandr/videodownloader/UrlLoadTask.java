/*
 * Loads a typed address into one page after UrlEntryKeyListener's delay, running on the main
 * looper. It hides the search layout, marks a load as requested and empties the page's buffer. It
 * then adjusts the address to the page's desktop setting, stores it and calls Pages.loadPage. When
 * no recording is marked in flight, a new thread records the query through UrlLoadCompleteTask.
 */
package sites.google.com.hctandr.videodownloader;

import android.view.View;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.widget.RelativeLayout;

public class UrlLoadTask implements Runnable {
    public final UrlEntryKeyListener listener;
    public final int position;
    public final String text;
    public final Handler handler;

    public UrlLoadTask(UrlEntryKeyListener urlEntryKeyListener, int i, String str, Handler handler) {
        this.listener = urlEntryKeyListener;
        this.position = i;
        this.text = str;
        this.handler = handler;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void run() {
        try {
            RelativeLayout relativeLayout = this.listener.searchLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
        this.listener.item.pages.loadRequested = true;
        try {
            // An index outside pageBuffers makes set throw. That is ignored and loading continues.
            this.listener.item.pages.pageBuffers.set(this.position, new StringBuilder());
        } catch (Exception ignored) {
        }
        String str = this.text;
        try {
            // A page in desktop mode (BkPage<n>.Enabledesktop, loadWithMode) opens the desktop
            // host of a mobile address.
            if (this.listener.item.pages.getSharedPreferences("BkPage" + this.position, 0).getBoolean("Enabledesktop", false)) {
                if (str.startsWith("https://m.")) {
                    str = this.text.replace("https://m.", "https://www.");
                    this.listener.urlInput.setText(str);
                }
            } else if (str.contains("?app=desktop")) {
                // Outside desktop mode the desktop marker is removed, e.g. "a.com/v?app=desktop"
                // becomes "a.com/v".
                str = str.replace("?app=desktop", "");
                this.listener.urlInput.setText(str);
            }
        } catch (Exception ignored) {
        }
        // storeUrl gets the adjusted address. loadPage is handed urlInput, which was updated above
        // whenever the address changed.
        Pages.storeUrl(this.listener.item.pages, str);
        Pages.loadPage(this.listener.item.pages, this.position, false, this.listener.urlInput, this.listener.webView, this.listener.toolbarLayout, this.listener.iconView);
        // Read here on the main thread. ResetFlagTask clears it later.
        if (!this.listener.item.pages.queryRecording) {
            new Thread(new UrlLoadCompleteTask(this)).start();
        }
    }
}
