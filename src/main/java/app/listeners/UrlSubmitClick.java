package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;

import app.util.StringHelper;
import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

/**
 * Click handler that validates a title input and a URL input.
 *
 * <p>Requires a non-empty {@code titleInput} and a non-empty {@code urlInput}
 * holding a network URL. If the URL is not already saved, starts a background
 * thread to save it; otherwise shows a message. On a validation failure it sets
 * a hint and re-focuses the offending input.</p>
 *
 * <p>Once the inputs pass validation, the dialog is dismissed if it is showing.
 * Without a title input the dialog is simply dismissed.</p>
 */
public class UrlSubmitClick implements View.OnClickListener {

    public final Pages pages;
    public final EditText titleInput;
    public final EditText urlInput;

    public UrlSubmitClick(Pages pages, EditText titleInput, EditText urlInput) {
        this.pages = pages;
        this.titleInput = titleInput;
        this.urlInput = urlInput;
    }

    @Override
    public void onClick(View v) {
        if (titleInput != null) {
            // Title is checked before the url, so an empty title gets focus even when both are
            // empty.
            String title = StringHelper.textOf(titleInput);

            // Validate title
            if (title.length() == 0) {
                titleInput.setHint(pages.getString(R.string.caphint1a));
                titleInput.requestFocus();
                return;
            }

            String url = StringHelper.textOf(urlInput);

            // Validate URL
            if (url.isEmpty()) {
                urlInput.setHint(pages.getString(R.string.urlhin));
                urlInput.requestFocus();
                return;
            }

            // Only http and https urls pass; anything else is cleared and a hint is shown.
            if (!URLUtil.isNetworkUrl(url)) {
                urlInput.setText("");
                urlInput.setHint(pages.getString(R.string.invalidur));
                urlInput.requestFocus();
                return;
            }

            // Check for duplicates (also try trailing-slash variant)
            boolean savable = true;
            // savedUrls holds newline-terminated entries; "a.com" counts as saved if "a.com\n" or
            // "a.com/\n" is present.
            if (StringHelper.containsEntry(url, "\n", pages.shortcutUrls)
                    || (!url.endsWith("/") && StringHelper.containsEntry(url, "/\n", pages.shortcutUrls))) {
                savable = false;
            } else {
                try {
                    // The reverse case: "a.com/" counts as saved if "a.com\n" is present. A bare
                    // "/" is skipped because its stripped form is empty.
                    if (url.endsWith("/") && !url.substring(0, url.length() - 1).isEmpty()
                            && pages.shortcutUrls.contains(url.substring(0, url.length() - 1) + "\n")) {
                        savable = false;
                    }
                } catch (Exception ignored) {
                }
            }

            if (savable) {
                try {
                    InputMethodManager imm = (InputMethodManager) pages.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception ignored) {
                }

                Handler handler = new Handler(pages.getMainLooper());
                // Saving runs on a new thread; the handler is bound to the main looper for UI
                // results.
                new Thread(new ShortcutSaver(pages, title, url, handler)).start();
            } else {
                MainActivity.showToast(pages, 1, 5,
                        pages.getString(R.string.caphint1z), pages.toastColor);
            }

            // Cleared after a passed validation, whether saved or duplicate; a failed validation
            // returns earlier and leaves it unchanged.
            pages.submitting = false;

            Dialog dialog = pages.dialog;
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            pages.dialog.dismiss();
        } else if (pages.dialog == null || !pages.dialog.isShowing()) {
            return;
        } else {
            pages.dialog.dismiss();
            return;
        }
    }
}
