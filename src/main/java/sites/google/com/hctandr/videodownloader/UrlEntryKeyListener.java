/*
 * Handles key releases in the URL entry box of one page panel. Enter turns suggestions off, closes
 * the URL bar and keyboard and stops the WebView. For non-empty text it then schedules a
 * UrlLoadTask 120 ms later on the main looper. Back, unless backKeyLocked is set, closes a showing
 * URL bar or else calls Pages.navigateBack. Every path returns false.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.StringHelper;

public class UrlEntryKeyListener implements android.view.View.OnKeyListener {
    public final Pages.PageItem item;
    public final int position;
    public final WebView webView;
    public final LinearLayout urlLayout;
    public final EditText urlInput;
    public final RelativeLayout searchLayout;
    public final RelativeLayout toolbarLayout;
    public final ImageView iconView;
    public final CheckBox checkBox;
    public final ImageButton clearButton;
    public final ImageButton homeButton;
    public final ImageButton menuButton;

    public UrlEntryKeyListener(Pages.PageItem pageItem, int i, WebView webView, LinearLayout linearLayout, EditText editText, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, ImageView imageView, CheckBox checkBox, ImageButton imageButton, ImageButton imageButton2, ImageButton imageButton3) {
        this.item = pageItem;
        this.position = i;
        this.webView = webView;
        this.urlLayout = linearLayout;
        this.urlInput = editText;
        this.searchLayout = relativeLayout;
        this.toolbarLayout = relativeLayout2;
        this.iconView = imageView;
        this.checkBox = checkBox;
        this.clearButton = imageButton;
        this.homeButton = imageButton2;
        this.menuButton = imageButton3;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Zero-based position is compared with one-based currentPage. In tag mode the tag's index
        // is used instead, and it is passed on to UrlLoadTask and navigateBack.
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
        // Acts only on key-up, so each press is handled once.
        if (isCurrent && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (i == KeyEvent.KEYCODE_ENTER) {
                // With suggestions off, AdapterUpdateTask hides the suggestion layout instead of
                // showing results.
                this.item.pages.suggestEnabled = false;
                // The three view steps share one try. If hiding the keyboard throws, the bar stays
                // open, but the text is still read and loaded.
                try {
                    this.item.pages.hideKeyboard();
                    this.urlLayout.setVisibility(View.GONE);
                    this.urlInput.clearFocus();
                } catch (Exception ignored) {
                }
                String obj = StringHelper.textOf(this.urlInput);
                // stopLoading runs even when the entered text is empty.
                this.webView.stopLoading();
                if (!obj.isEmpty()) {
                    // Both Handlers use the main looper. One delays the task by 120 ms. The other
                    // is kept by UrlLoadTask and later used to post ResetFlagTask.
                    new Handler(this.item.pages.getMainLooper()).postDelayed(new UrlLoadTask(this, position, obj, new Handler(this.item.pages.getMainLooper())), 120);
                }
            } else if (i == KeyEvent.KEYCODE_BACK && !this.item.pages.backKeyLocked) {
                // A visible URL bar is closed first. Back navigates the page only when the bar is
                // hidden.
                if (this.urlLayout.getVisibility() == View.VISIBLE) {
                    try {
                        this.item.pages.hideKeyboard();
                        Pages.hideUrlBar(this.item.pages, this.urlLayout, this.searchLayout, this.urlInput, this.iconView);
                        this.urlInput.clearFocus();
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        this.item.pages.hideKeyboard();
                        Pages.navigateBack(this.item.pages, this.urlInput, this.checkBox, this.clearButton, this.toolbarLayout, this.webView, this.iconView, this.homeButton, this.menuButton, position);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return false;
    }
}
