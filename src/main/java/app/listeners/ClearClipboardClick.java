/*
 * Empties the system clipboard, then hides the activity's menu layout, clears its overlay flag and
 * resets its search text. Any exception is swallowed, so a failure partway through silently skips
 * the remaining steps.
 */
package app.listeners;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class ClearClipboardClick implements View.OnClickListener {

    public final MainActivity activity;

    public ClearClipboardClick(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // clearPrimaryClip is only available from API 28 (P), so older versions overwrite the
            // clip with empty text instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                clipboardManager.clearPrimaryClip();
            } else {
                clipboardManager.setText("");
            }
            activity.menuLayout.setVisibility(View.GONE);
            activity.isOverlayVisible = false;
            activity.setSearchText("");
        } catch (Exception ignored) {
        }
    }
}
