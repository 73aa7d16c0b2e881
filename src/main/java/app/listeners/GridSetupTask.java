/*
 * Prepares page shortcuts on the thread executing run, then builds the grid on the handler's
 * thread. run calls Pages.prepareGrid, then posts a step with three parts. It unlocks pager
 * swiping. It binds a PageListAdapter over pages.shortcuts, hides the placeholder and clears
 * isLoading. Finally it restores the grid height stored for the current page.
 */
package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class GridSetupTask implements Runnable {
    public final Pages pages;
    public final Handler handler;
    public final Context context;
    public final GridView gridView;

    public GridSetupTask(Pages pages, Handler handler, Context context, GridView gridView3) {
        this.pages = pages;
        this.handler = handler;
        this.context = context;
        this.gridView = gridView3;
    }

    @Override
    public void run() {
        Pages.prepareGrid(pages);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Swiping is unlocked before the adapter is built, so it is re-enabled even if
                // building the adapter fails.
                pages.pager.setSwipeLocked(false);
                try {
                    pages.gridAdapter = new PageListAdapter(context, R.layout.row_grid, pages.shortcuts);
                    gridView.setAdapter(pages.gridAdapter);
                    pages.placeholder.setVisibility(View.GONE);
                    pages.isLoading = false;
                } catch (Exception ignored) {
                    // isLoading is cleared on both paths; after a failure the return skips the
                    // height restore.
                    pages.isLoading = false;
                    return;
                }
                try {
                    int saveHeight;
                    // The file index is currentPage minus one, so currentPage 3 reads BkPage2.
                    SharedPreferences prefs = pages.getSharedPreferences("BkPage" + (pages.currentPage - 1), Context.MODE_PRIVATE);
                    // 100 is both the default and the marker for no stored height, so a stored
                    // value of exactly 100 is also replaced below.
                    saveHeight = prefs.getInt("RecentP", 100);
                    // No saved height: fall back to half the screen height
                    if (saveHeight == 100) {
                        // screenHeight is measured once and cached on pages, and later runs reuse
                        // it.
                        if (pages.screenHeight == 0) {
                            try {
                                DisplayMetrics displayMetrics = new DisplayMetrics();
                                pages.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                                pages.screenHeight = displayMetrics.heightPixels;
                            } catch (Exception ignored) {
                            }
                        }
                        if (pages.screenHeight > 0) {
                            // For example, a 1920-pixel-high display gives a grid height of 960;
                            // if measuring failed and screenHeight stays 0, the height remains
                            // 100.
                            saveHeight = pages.screenHeight / 2;
                        }
                    }
                    gridView.getLayoutParams().height = saveHeight;
                    // Changing the params field alone does not re-measure the grid, so a layout
                    // pass is requested.
                    gridView.requestLayout();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
