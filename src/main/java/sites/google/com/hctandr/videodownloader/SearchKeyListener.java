/*
 * Handles key presses in the search box of one page panel. On a back or enter key-down for the
 * current page, it first re-shows the play button if needed. Outside search mode, back is passed
 * to pages.handleBack and nothing else happens. In search mode it leaves search, restores the page
 * area and grid, and on enter posts a DelayedReloadTask 100 ms later. When no recording is marked
 * in flight, it also starts a SearchTask thread to record the query. Every path returns false, so
 * the event is never marked consumed.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Random;

public class SearchKeyListener implements android.view.View.OnKeyListener {
    public final Pages.PageItem item;
    public final int position;
    public final WebView webView;
    public final RelativeLayout searchLayout;
    public final RelativeLayout backLayout;
    public final ImageView searchIcon;
    public final RelativeLayout mainLayout;
    public final ImageButton homeButton;
    public final GridView gridView;
    public final LinearLayout gridLayout;
    public final EditText urlInput;
    public final EditText searchInput;
    public final ImageView iconView;

    public SearchKeyListener(Pages.PageItem pageItem, int i, WebView webView, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, ImageView imageView, RelativeLayout relativeLayout3, ImageButton imageButton, GridView gridView, LinearLayout linearLayout, EditText editText, EditText editText2, ImageView imageView2) {
        this.item = pageItem;
        this.position = i;
        this.webView = webView;
        this.searchLayout = relativeLayout;
        this.backLayout = relativeLayout2;
        this.searchIcon = imageView;
        this.mainLayout = relativeLayout3;
        this.homeButton = imageButton;
        this.gridView = gridView;
        this.gridLayout = linearLayout;
        this.urlInput = editText;
        this.searchInput = editText2;
        this.iconView = imageView2;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // position is zero-based and currentPage one-based: index 0 is current when currentPage is
        // 1. In tag mode the tag's index replaces position and is the one passed to
        // DelayedReloadTask.
        int position = this.position;
        boolean isCurrent;
        if (this.item.pages.useWebViewTag || position + 1 != this.item.pages.currentPage) {
            isCurrent = false;
            if (this.item.pages.useWebViewTag) {
                // The WebView tag holds the page index in this mode
                position = (int) this.webView.getTag();
                if (position == this.item.pages.currentPage - 1) {
                    isCurrent = true;
                }
            }
        } else {
            isCurrent = true;
        }
        // Other key codes, key-up events, and keys on a page that is not current, fall through and return false.
        if (isCurrent && (i == KeyEvent.KEYCODE_BACK || i == KeyEvent.KEYCODE_ENTER) && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                // Shows the same random play-button icon as PanelToggleClickListener, on back as
                // well as on enter.
                if (this.item.pages.isPlaying && this.item.pages.playButton != null) {
                    this.item.pages.playButton.setVisibility(View.VISIBLE);
                    // Show one of four icons at random
                    int nextInt = new Random().nextInt(4);
                    if (nextInt == 0) {
                        this.item.pages.playButton.setImageResource(R.drawable.ic_ms);
                    } else if (nextInt == 1) {
                        this.item.pages.playButton.setImageResource(R.drawable.ic_mt);
                    } else if (nextInt == 2) {
                        this.item.pages.playButton.setImageResource(R.drawable.ic_mv);
                    } else if (nextInt == 3) {
                        this.item.pages.playButton.setImageResource(R.drawable.ic_mg);
                    }
                }
            } catch (Exception ignored) {
            }
            // Outside search mode only back has an effect here. Enter returns false, so the key is
            // left to other handling.
            if (!this.item.pages.searchMode) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    this.item.pages.handleBack(this.webView, this.searchLayout, this.backLayout, this.searchIcon);
                }
                return false;
            }
            try {
                // Leaving search shows the page area, with the home icon in its page-shown state,
                // and the grid is made visible too.
                this.mainLayout.setVisibility(View.VISIBLE);
                this.homeButton.setImageResource(R.drawable.ic_home_main);
            } catch (Exception ignored) {
            }
            // Turned back on here. UrlEntryKeyListener turns it off on enter, and
            // AdapterUpdateTask reads it to decide whether to show suggestions.
            this.item.pages.suggestEnabled = true;
            try {
                // An empty filter string is applied to the grid adapter. A null gridAdapter throws
                // here, and the step is skipped.
                this.item.pages.gridAdapter.filterItems("");
            } catch (Exception ignored) {
            }
            try {
                this.searchLayout.setVisibility(View.GONE);
                this.searchIcon.setVisibility(View.VISIBLE);
                this.backLayout.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
            this.webView.requestFocus();
            this.item.pages.hideKeyboard();
            // The grid goes back to pages.gridHeight, and requestLayout applies the new height.
            this.gridView.getLayoutParams().height = this.item.pages.gridHeight;
            this.gridView.requestLayout();
            this.gridLayout.setVisibility(View.VISIBLE);
            // Cleared only after the unguarded view calls above. If one of them throws, the
            // exception leaves onKey and search mode stays set.
            this.item.pages.searchMode = false;
            if (i == KeyEvent.KEYCODE_ENTER) {
                try {
                    // The text is read from urlInput and trimmed. Text that is all spaces counts
                    // as empty and loads nothing, though the current load is still stopped.
                    String trim = this.urlInput.getText().toString().trim();
                    this.webView.stopLoading();
                    if (!trim.isEmpty()) {
                        // The reload waits 100 ms on the main looper, after the layout changes
                        // above have been made.
                        new Handler(this.item.pages.getMainLooper()).postDelayed(new DelayedReloadTask(this, position), 100);
                        // Recording is skipped while one is marked in flight, and
                        // ResetLoadingFlagTask clears the mark. The delayed reload is already
                        // posted either way.
                        if (!this.item.pages.queryRecording) {
                            new Thread(new SearchTask(this, trim)).start();
                            return false;
                        }
                        return false;
                    }
                    return false;
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }
}
