/*
 * Handles a tap on the home toggle of one page panel. Only the current page reacts. The tap either
 * leaves grid selection mode, closes an open search layout, or switches between the web content
 * (mainLayout) and the shortcut grid (gridLayout). Opening the grid stops the WebView, sizes the
 * grid from a stored or screen-derived height and starts a PageLoadTask, which refreshes the list
 * on the main looper. Closing the grid shows the page again and can re-show the play button. State
 * is shared through item.pages: currentPage, selectionMode, homeShown, gridAdapter and the loading
 * flags.
 */
package sites.google.com.hctandr.videodownloader;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.PageListAdapter;

import java.util.Random;

/**
 * Holds the panel's views as they were when the listener was built, so the click acts on them
 * directly. position is the zero-based page index the panel was built for.
 */
public class PanelToggleClickListener implements android.view.View.OnClickListener {
    public final Pages.PageItem item;
    public final int position;
    public final WebView webView;
    public final CheckBox checkBox;
    public final ImageButton clearButton;
    public final RelativeLayout searchLayout;
    public final LinearLayout urlLayout;
    public final EditText urlInput;
    public final ImageView iconView;
    public final RelativeLayout mainLayout;
    public final ImageButton homeButton;
    public final LinearLayout gridLayout;
    public final GridView gridView;
    public final ListView listView;
    public final TextView emptyText;

    public PanelToggleClickListener(Pages.PageItem pageItem, int i, WebView webView, CheckBox checkBox, ImageButton imageButton, RelativeLayout relativeLayout, LinearLayout linearLayout, EditText editText, ImageView imageView, RelativeLayout relativeLayout2, ImageButton imageButton2, LinearLayout linearLayout2, GridView gridView, ListView listView, TextView textView) {
        this.item = pageItem;
        this.position = i;
        this.webView = webView;
        this.checkBox = checkBox;
        this.clearButton = imageButton;
        this.searchLayout = relativeLayout;
        this.urlLayout = linearLayout;
        this.urlInput = editText;
        this.iconView = imageView;
        this.mainLayout = relativeLayout2;
        this.homeButton = imageButton2;
        this.gridLayout = linearLayout2;
        this.gridView = gridView;
        this.listView = listView;
        this.emptyText = textView;
    }

    @Override
    public void onClick(View view) {
        boolean z;
        // position is zero-based and currentPage is one-based: index 2 is the current page when
        // currentPage is 3.
        int position = this.position;
        // Outside tag mode the stored index decides. In tag mode the index read from the WebView
        // tag replaces position for the rest of the method, including the homeShown update.
        if (this.item.pages.useWebViewTag || position + 1 != this.item.pages.currentPage) {
            z = false;
            if (this.item.pages.useWebViewTag) {
                // The WebView tag holds the page index in this mode
                position = (int) this.webView.getTag();
                if (position == this.item.pages.currentPage - 1) {
                    z = true;
                }
            }
        } else {
            z = true;
        }
        // A tap on a panel that is not the current page does nothing.
        if (z) {
            // In selection mode (2) the click leaves it: every grid item is deselected and the
            // checkbox gives way to the clear button.
            if (this.item.pages.selectionMode == 2) {
                // Set to -1 before the reset, so the mode is left even if resetting throws. It is
                // set again at the end of the method.
                this.item.pages.selectionMode = -1;
                try {
                    int size = this.item.pages.shortcuts.size();
                    // The reset runs whenever the grid holds at least one item.
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            this.item.pages.shortcuts.get(i).selected = false;
                        }
                        // View failures are caught separately here, so the adapter is still told
                        // to redraw.
                        try {
                            this.checkBox.setChecked(false);
                            this.checkBox.setVisibility(View.GONE);
                            this.clearButton.setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {
                        }
                        // gridAdapter may be null. In that case only the item flags change and
                        // nothing is redrawn.
                        ArrayAdapter arrayAdapter = this.item.pages.gridAdapter;
                        if (arrayAdapter != null) {
                            arrayAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ignored) {
                }
            } else {
                RelativeLayout relativeLayout = this.searchLayout;
                // An open search layout takes priority and the tap only hides it. With no search
                // layout, or a hidden one, the tap switches between page and grid.
                if (relativeLayout == null || relativeLayout.getVisibility() != View.VISIBLE) {
                    // Stopping the load and clearing both flags happens before either switch, so
                    // the page is no longer marked as loading or loaded.
                    this.webView.stopLoading();
                    this.item.pages.pageLoading = false;
                    this.item.pages.pageLoaded = false;
                    LinearLayout linearLayout = this.urlLayout;
                    // The URL bar is closed only when it exists and is showing.
                    if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
                        Pages.hideUrlBar(this.item.pages, this.urlLayout, this.searchLayout, this.urlInput, this.iconView);
                    }
                    // A visible mainLayout means the web page is showing, so this branch switches
                    // to the grid. The else branch switches back to the page.
                    if (this.mainLayout.getVisibility() == View.VISIBLE) {
                        this.mainLayout.setVisibility(View.GONE);
                        try {
                            this.homeButton.setImageResource(R.drawable.ic_homemenu);
                        } catch (Exception ignored) {
                        }
                        this.gridLayout.setVisibility(View.VISIBLE);
                        try {
                            // The first opening calls prepareGrid. Later openings, once
                            // gridPrepared is true, resize the grid, rebuild its adapter and
                            // reload entries.
                            if (!this.item.pages.gridPrepared) {
                                Pages.prepareGrid(this.item.pages, view.getContext(), this.gridView);
                            } else {
                                try {
                                    // The height is read from the preferences file BkPage<n>,
                                    // where n = currentPage - 1, under the key RecentP. For
                                    // example, page 1 reads BkPage0.
                                    int i2 = this.item.pages.getSharedPreferences("BkPage" + (this.item.pages.currentPage - 1), 0).getInt("RecentP", 100);
                                    // 100 is the default when no height was stored; fall back to half the screen
                                    if (i2 == 100) {
                                        // screenHeight is cached on pages and measured only while
                                        // it is 0. If measuring fails it stays 0 and the grid
                                        // keeps the height 100. On a 1920-pixel screen the grid
                                        // gets 960.
                                        if (this.item.pages.screenHeight == 0) {
                                            try {
                                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                                this.item.pages.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                                this.item.pages.screenHeight = displayMetrics.heightPixels;
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        if (this.item.pages.screenHeight > 0) {
                                            i2 = this.item.pages.screenHeight / 2;
                                        }
                                    }
                                    // Changing the height on the existing LayoutParams takes
                                    // effect only after requestLayout.
                                    this.gridView.getLayoutParams().height = i2;
                                    this.gridView.requestLayout();
                                } catch (Exception ignored) {
                                }
                                // The new PageListAdapter over shortcuts replaces
                                // pages.gridAdapter, which the selection reset above and
                                // SearchKeyListener also use.
                                this.item.pages.gridAdapter = new PageListAdapter(view.getContext(), R.layout.row_grid, this.item.pages.shortcuts);
                                this.gridView.setAdapter(this.item.pages.gridAdapter);
                                if (this.gridLayout.getVisibility() == View.VISIBLE) {
                                    // The worker is given a Handler on the main looper, so its
                                    // PageListRefresher touches views on the UI thread.
                                    Handler handler = new Handler(this.item.pages.getMainLooper());
                                    new Thread(new PageLoadTask(this, handler)).start();
                                }
                            }
                            // homeShown records, per page index, whether the web content rather
                            // than the grid is showing. It is false here and true in the else
                            // branch.
                            this.item.pages.homeShown.set(position, false);
                        } catch (Exception ignored) {
                        }
                    } else {
                        this.mainLayout.setVisibility(View.VISIBLE);
                        this.gridLayout.setVisibility(View.GONE);
                        try {
                            this.homeButton.setImageResource(R.drawable.ic_home_main);
                        } catch (Exception ignored) {
                        }
                        this.item.pages.homeShown.set(position, true);
                        try {
                            // The play button reappears only while something is playing and the
                            // button exists.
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
                    }
                    try {
                        // Runs after either switch: focus moves to the WebView and the keyboard is
                        // hidden.
                        this.webView.requestFocus();
                        this.item.pages.hideKeyboard();
                    } catch (Exception ignored) {
                    }
                } else {
                    this.searchLayout.setVisibility(View.GONE);
                }
            }
            // Every tap on the current panel ends with selection mode at -1, whichever branch ran.
            this.item.pages.selectionMode = -1;
        }
    }
}
