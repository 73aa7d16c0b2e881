package sites.google.com.hctandr.videodownloader;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Handles taps on a page list row; only a tap on the last page schedules a page load.
 */
public class PageItemClickListener implements AdapterView.OnItemClickListener {
    public final Pages.PageItem pageItem;
    public final int index;
    public final WebView webView;
    public final LinearLayout progressLayout;
    public final EditText urlInput;
    public final RelativeLayout searchLayout;
    public final RelativeLayout urlLayout;
    public final ImageView clearButton;
    public final RelativeLayout suggestionLayout;
    public final RelativeLayout historyLayout;
    public final ImageView historyIcon;

    public PageItemClickListener(Pages.PageItem pageItem, int index, WebView webView, LinearLayout progressLayout,
                          EditText urlInput, RelativeLayout searchLayout, RelativeLayout urlLayout,
                          ImageView clearButton, RelativeLayout suggestionLayout,
                          RelativeLayout historyLayout, ImageView historyIcon) {
        this.pageItem = pageItem;
        this.index = index;
        this.webView = webView;
        this.progressLayout = progressLayout;
        this.urlInput = urlInput;
        this.searchLayout = searchLayout;
        this.urlLayout = urlLayout;
        this.clearButton = clearButton;
        this.suggestionLayout = suggestionLayout;
        this.historyLayout = historyLayout;
        this.historyIcon = historyIcon;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        int index = this.index;
        boolean newPage = false;
        // Without tags the stored index decides; with tags the web view's current tag replaces it
        // and must hold an Integer, or the cast throws.
        if (!pageItem.pages.useTags && (index + 1) == pageItem.pages.lastPage) {
            newPage = true;
        } else
        if (pageItem.pages.useTags) {
            index = (Integer) webView.getTag();
            // The last page is lastPage - 1, so index 4 with lastPage 5 counts as a new page.
            newPage = index == pageItem.pages.lastPage - 1;
        }
        if (newPage) {
            try {
                TextView textSource = view.findViewById(R.id.tvUrl);
                TextView textURL = view.findViewById(R.id.tvtmp);
                if (textSource != null && textURL != null) {
                    String url = textURL.getText().toString();
                    // The hidden tvtmp text is used only when it starts with "http"; otherwise the
                    // visible tvUrl text is used instead.
                    if (url == null || !url.startsWith("http")) {
                        url = textSource.getText().toString();
                    }
                    // An empty URL schedules nothing, leaving the current page unchanged.
                    if (!url.isEmpty()) {
                        Handler handler = new Handler(pageItem.pages.getMainLooper());
                        // The load is posted 100 ms later on the main looper rather than run
                        // inside the click callback.
                        handler.postDelayed(new DelayedPageLoad(this, url, index), 100);
                    }
                }
            } catch (Exception ignore) {}
        }
    }
}
