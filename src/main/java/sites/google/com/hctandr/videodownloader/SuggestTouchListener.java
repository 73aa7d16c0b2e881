/*
 * Reacts when a finger lifts off the URL field of the tab being shown. It resumes suggestions and,
 * outside private mode, turns them on and shows the bottom bar and cursor. For an empty field it
 * also starts a LocalListLoader thread. onTouch always returns false, so the field still handles
 * the touch itself.
 */
package sites.google.com.hctandr.videodownloader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.listeners.LabelHolder;

import java.util.ArrayList;

public class SuggestTouchListener implements View.OnTouchListener {
    public final LinearLayout bottomLayout;
    public final Pages.PagesListeners listeners;
    public final ListView suggestList;
    public final RelativeLayout suggestLayout;
    public final int tabIndex;
    public final EditText urlInput;
    public final WebView webView;

    @Override // android.view.View.OnTouchListener
    @SuppressLint("SetTextI18n")
    public boolean onTouch(View v, MotionEvent m) {
        boolean isCurrentTab = true;
        // Uses the same current-tab rule as UrlSuggestWatcher: the page shown, or the tag equal
        // to currentPage - 1 in tag mode.
        if (!this.listeners.pages.useWebViewTag ? this.tabIndex + 1 != this.listeners.pages.currentPage : (int) this.webView.getTag() != this.listeners.pages.currentPage - 1) {
            isCurrentTab = false;
        }
        // Action 1 is MotionEvent.ACTION_UP, so down and move events change nothing.
        if (isCurrentTab && m.getAction() == 1) {
            this.listeners.pages.suggestPaused = false;
            if (!this.listeners.pages.isPrivate) {
                this.listeners.pages.suggestEnabled = true;
                this.bottomLayout.setVisibility(View.VISIBLE);
                this.urlInput.setCursorVisible(true);
                try {
                    if (this.urlInput.getText().toString().length() == 0) {
                        startLocalSuggest();
                    }
                } catch (Exception unused) {
                }
            }
            // inputFocused is set even in private mode, where the other steps are skipped.
            this.listeners.pages.inputFocused = true;
        }
        return false;
    }

    public SuggestTouchListener(Pages.PagesListeners pagesListeners, ListView listView, RelativeLayout relativeLayout, EditText editText, int i, WebView webView, LinearLayout linearLayout) {
        this.listeners = pagesListeners;
        this.suggestList = listView;
        this.suggestLayout = relativeLayout;
        this.urlInput = editText;
        this.tabIndex = i;
        this.webView = webView;
        this.bottomLayout = linearLayout;
    }

    /**
     * suggesting is set before the thread starts and is cleared by the ListUiUpdater the loader
     * posts. The Handler is bound to the main looper so that updater runs on the UI thread.
     */
    public final void startLocalSuggest() {
        this.listeners.pages.suggesting = true;
        Handler handler = new Handler(this.listeners.pages.getMainLooper());
        ArrayList<LabelHolder> items = new ArrayList<>();
        new Thread(new LocalListLoader(this, items, handler)).start();
    }
}
