/*
 * On click hides firstLayout (GONE, so it gives up its space) and shows secondLayout; a second
 * click repeats the same change rather than swapping back.
 */
package app.listeners;

import android.view.View;
import android.widget.RelativeLayout;

import sites.google.com.hctandr.videodownloader.MainActivity;

/**
 * Swaps between two layouts: hides firstLayout, shows secondLayout.
 */
public class LayoutSwapClickListener implements View.OnClickListener {

    private final RelativeLayout firstLayout;
    private final RelativeLayout secondLayout;

    public LayoutSwapClickListener(MainActivity activity, RelativeLayout firstLayout, RelativeLayout secondLayout) {
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
    }

    @Override
    public void onClick(View v) {
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.VISIBLE);
    }
}
