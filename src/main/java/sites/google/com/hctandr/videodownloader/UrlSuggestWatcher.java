/*
 * Watches the URL field of one tab and starts suggestion lookups as its text changes. An emptied
 * field starts a LocalSuggestTask. Other text, once past scheme or www fragments and with a
 * non-null result from MainActivity.stripHostPrefix, starts a RemoteSuggestTask unless a lookup is
 * still running. Both starters set pages.suggesting and give the worker thread a Handler on the
 * main looper; after a remote lookup, SuggestUiUpdater clears the flag.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.listeners.LabelHolder;

import java.util.ArrayList;

public class UrlSuggestWatcher implements TextWatcher {
    public final Pages.PagesListeners listeners;
    public final ListView listview;
    public final RelativeLayout suggestLayout;
    public final EditText urlInput;
    public final WebView webView;
    /**
     * Tab position used when useWebViewTag is off; it is compared as windowNumber + 1 against
     * currentPage.
     */
    public final int windowNumber;

    public UrlSuggestWatcher(Pages.PagesListeners pagesListeners, int i, WebView webView, ListView listView, RelativeLayout relativeLayout, EditText editText) {
        this.listeners = pagesListeners;
        this.windowNumber = i;
        this.webView = webView;
        this.listview = listView;
        this.suggestLayout = relativeLayout;
        this.urlInput = editText;
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        boolean z = true;
        // The window must be the page shown: its number, or in tag mode the web view's Integer
        // tag, must equal currentPage - 1. Any other tab never triggers suggestions.
        if (!this.listeners.pages.useWebViewTag ? this.windowNumber + 1 != this.listeners.pages.currentPage : (int) this.webView.getTag() != this.listeners.pages.currentPage - 1) {
            z = false;
        }
        // Private mode or disabled suggestions stop every change here, including the empty-field
        // case.
        if (this.listeners.pages.isPrivate || !this.listeners.pages.suggestEnabled || !z) {
            return;
        }
        try {
            String strValueOf = String.valueOf(charSequence);
            // An empty field starts a local lookup without checking suggesting.
            if (strValueOf.length() == 0) {
                startLocalSuggest();
                return;
            }
            // Skip partial scheme or "www" prefixes while the user is still typing them
            if (strValueOf.isEmpty() || strValueOf.equals("h") || strValueOf.equals("ht") || strValueOf.equals("htt") || strValueOf.equals("http") || strValueOf.equals("http:") || strValueOf.equals("http:/") || strValueOf.equals("https") || strValueOf.equals("https:") || strValueOf.equals("https:/") || strValueOf.equals("w") || strValueOf.equals("ww") || strValueOf.equals("www")) {
                return;
            }
            String strStripHostPrefix = MainActivity.stripHostPrefix(strValueOf);
            // A running lookup causes this change to be dropped, not queued. If one keystroke's
            // text is still being looked up when the next arrives, the newer text gets no lookup
            // until a later change comes after suggesting is cleared.
            if (this.listeners.pages.suggesting || strStripHostPrefix == null) {
                return;
            }
            startRemoteSuggest(strStripHostPrefix);
        } catch (Exception unused) {
        }
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
    }

    /**
     * A fresh items list is created for each lookup, so every task fills its own list.
     */
    public final void startRemoteSuggest(String str) {
        this.listeners.pages.suggesting = true;
        Handler handler = new Handler(this.listeners.pages.getMainLooper());
        ArrayList<LabelHolder> items = new ArrayList<>();
        new Thread(new RemoteSuggestTask(this, str, items, handler)).start();
    }

    public final void startLocalSuggest() {
        this.listeners.pages.suggesting = true;
        Handler handler = new Handler(this.listeners.pages.getMainLooper());
        ArrayList<LabelHolder> items = new ArrayList<>();
        new Thread(new LocalSuggestTask(this, items, handler)).start();
    }
}
