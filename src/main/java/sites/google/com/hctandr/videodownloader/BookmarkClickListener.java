/*
 * Handles clicks on the bookmark control of one browser tab. Only the tab being shown reacts, and
 * only when its URL field holds text. A direct URL goes to Pages.submitUrl. A URL that
 * StringHelper.containsEntry does not find in bookmarkUrls opens a full-screen dialog, wired to
 * helper listeners from app.listeners. A URL it does find leads to a SharedPreferences step, run
 * on a background thread or done inline. After any of these paths, saveRequested is set.
 */
package sites.google.com.hctandr.videodownloader;

import android.support.v7.app.AlertDialog;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.StringHelper;

import app.listeners.BookmarkRemoveTask2;
import app.listeners.CheckBoxEnableListener;
import app.listeners.CheckBoxEnabler;
import app.listeners.ClearTextTouchListener6;
import app.listeners.DialogDismissClick;
import app.listeners.PopupDismissListener3;
import app.listeners.SearchClickListener3;

public class BookmarkClickListener implements View.OnClickListener {
    public final RelativeLayout bookmarkLayout;
    public final ImageButton button;
    public final ImageView iconView;
    public final Pages.PagesListeners listeners;
    /**
     * Set false in the constructor and again just before BookmarkRemoveTask2 is started with this
     * instance; nothing here sets it true.
     */
    public boolean pending;
    /**
     * Fixed tab position used when useWebViewTag is off: the tab is current when tabIndex + 1
     * equals currentPage, e.g. tabIndex 2 with currentPage 3.
     */
    public final int tabIndex;
    public final EditText urlInput;
    public final WebView webView;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // In multi-tab mode the tab position comes from the web view's tag
        int index = this.tabIndex;
        boolean isCurrentTab;
        // The current tab is the page shown; in tag mode the tag is read so homeShown is indexed
        // by the tag value.
        if (this.listeners.pages.useWebViewTag || index + 1 != this.listeners.pages.currentPage) {
            if (this.listeners.pages.useWebViewTag) {
                // For example, tag 1 with currentPage 2 makes this tab current, while tag 0 does
                // not.
                index = (Integer) this.webView.getTag();
                isCurrentTab = index == this.listeners.pages.currentPage - 1;
            } else {
                isCurrentTab = false;
            }
        } else {
            isCurrentTab = true;
        }
        int i = 0;
        if (isCurrentTab) {
            String current = this.urlInput.getText().toString();
            // An empty URL field ends the click without setting saveRequested.
            if (current.isEmpty()) {
                return;
            }
            // isDirectUrl is tested first, so a direct URL never reaches the bookmark lookup; any
            // exception from submitUrl is swallowed.
            if (this.listeners.pages.isDirectUrl(current)) {
                try {
                    Pages.submitUrl(this.listeners.pages, v, this.webView, this.iconView, current);
                } catch (Exception ignored) {
                }
            } else if (!StringHelper.containsEntry(current, "\n", this.listeners.pages.bookmarkUrls)) {
                // The page title prefills the dialog's title field; when the title is null or
                // empty, the URL text is used instead.
                String urlspf = this.webView.getTitle();
                if (urlspf == null || urlspf.isEmpty()) {
                    urlspf = current;
                }
                // dialogOpen is set true before the dialog is shown, and nothing in this method
                // clears it. While it stays true, this branch only leads to saveRequested being
                // set.
                if (!this.listeners.pages.dialogOpen) {
                    try {
                        this.bookmarkLayout.setVisibility(View.VISIBLE);
                        this.button.setImageResource(R.drawable.ic_home_main);
                    } catch (Exception ignored) {
                    }
                    try {
                        // An index outside homeShown is ignored by the catch.
                        this.listeners.pages.homeShown.set(index, Boolean.TRUE);
                    } catch (Exception ignored) {
                    }
                    final Pages pages = this.listeners.pages;
                    final String tempUrl = current;
                    final String tempTitle = urlspf;
                    final ImageView tempIcon = this.iconView;
                    pages.dialogOpen = true;
                    // The dialog is cancelable, uses pages as its context with a full-screen
                    // no-title theme, and shows the bookmarklay layout.
                    AlertDialog.Builder builder = new AlertDialog.Builder(pages, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                    builder.setCancelable(true);
                    final View v2 = LayoutInflater.from(pages).inflate(R.layout.bookmarklay, null);
                    final EditText titleInput = (EditText) v2.findViewById(R.id.edtite);
                    final CheckBox speedDialCheckBox = (CheckBox) v2.findViewById(R.id.cbtoSpeedDial);
                    final CheckBox removeSDCheckBox = (CheckBox) v2.findViewById(R.id.cbremoveSpeedDial);
                    final CheckBox bookmarkCB = (CheckBox) v2.findViewById(R.id.cbtoBookmark);
                    final Button saveBtn = (Button) v2.findViewById(R.id.btnok);
                    builder.setView(v2);
                    pages.dialog = builder.create();
                    // The dismiss listener is attached before show, so each way of closing the
                    // dialog reaches PopupDismissListener3.
                    pages.dialog.setOnDismissListener(new PopupDismissListener3(pages));
                    pages.dialog.show();
                    // Both speed-dial boxes start hidden and unchecked. They appear only when
                    // speedDialEnabled is set and shortcuts holds more than 6 items. In that case
                    // exactly one shows, chosen by whether StringHelper.containsEntry finds
                    // tempUrl in shortcutUrls.
                    speedDialCheckBox.setVisibility(View.GONE);
                    removeSDCheckBox.setVisibility(View.GONE);
                    speedDialCheckBox.setChecked(false);
                    removeSDCheckBox.setChecked(false);
                    if (pages.speedDialEnabled && pages.shortcuts.size() > 6) {
                        if (StringHelper.containsEntry(tempUrl, "\n", pages.shortcutUrls)) {
                            removeSDCheckBox.setVisibility(View.VISIBLE);
                        } else {
                            speedDialCheckBox.setVisibility(View.VISIBLE);
                        }
                    }
                    // The cursor goes after the prefilled text; a 12-character title gives
                    // setSelection(12).
                    if (!tempTitle.isEmpty()) {
                        titleInput.setText(tempTitle);
                        i = tempTitle.length();
                    } else {
                        titleInput.setText(tempUrl);
                        i = tempUrl.length();
                    }
                    titleInput.setSelection(i);
                    // The bookmark box starts visible and checked. The checked-change listeners
                    // and SearchClickListener3 all receive the same checkbox and button views.
                    bookmarkCB.setVisibility(View.VISIBLE);
                    bookmarkCB.setChecked(true);
                    speedDialCheckBox.setOnCheckedChangeListener(new CheckBoxEnableListener(pages, speedDialCheckBox, bookmarkCB, removeSDCheckBox, saveBtn));
                    bookmarkCB.setOnCheckedChangeListener(new CheckBoxEnabler(pages, speedDialCheckBox, bookmarkCB, removeSDCheckBox, saveBtn));
                    v2.findViewById(R.id.btncancel).setOnClickListener(new DialogDismissClick(pages, titleInput));
                    saveBtn.setOnClickListener(new SearchClickListener3(pages, titleInput, tempUrl, bookmarkCB, removeSDCheckBox, speedDialCheckBox, tempIcon));
                    titleInput.setOnTouchListener(new ClearTextTouchListener6(pages, titleInput));
                }
            } else {
                // Reached when StringHelper.containsEntry found the URL in bookmarkUrls. The
                // URLLIST preferences are opened with mode 0 (private), and their SIZE entry,
                // defaulting to 0, decides the path.
                this.pending = false;
                SharedPreferences prefs = this.listeners.pages.getSharedPreferences("URLLIST", 0);
                SharedPreferences.Editor editor = prefs.edit();
                final int count = prefs.getInt("SIZE", 0);
                // With a positive count, the work runs on a new thread that receives the count,
                // prefs, URL, editor and a Handler on the main looper. With zero, the store is
                // cleared and committed synchronously, and the icon is set here.
                if (count > 0) {
                    Handler handler = new Handler(this.listeners.pages.getMainLooper());
                    Runnable r1 = new BookmarkRemoveTask2(this, count, prefs, current, editor, handler);
                    new Thread(r1).start();
                } else {
                    editor.clear();
                    editor.commit();
                    try {
                        this.iconView.setImageResource(R.drawable.ic_bookmark);
                    } catch (Exception ignored) {
                    }
                }
            }
            // Reached after every branch for the current tab, including when an open dialog blocks
            // a new one.
            this.listeners.pages.saveRequested = true;
        }
    }

    public BookmarkClickListener(Pages.PagesListeners pagesListeners, int i, WebView webView, EditText editText, ImageView imageView, RelativeLayout relativeLayout, ImageButton imageButton) {
        this.listeners = pagesListeners;
        this.tabIndex = i;
        this.webView = webView;
        this.urlInput = editText;
        this.iconView = imageView;
        this.bookmarkLayout = relativeLayout;
        this.button = imageButton;
        this.pending = false;
    }
}
