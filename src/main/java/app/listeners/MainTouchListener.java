/*
 * Touch handler for the activity's web view area that tracks vertical drags from the down
 * position. A move of more than 10 pixels either way sets animating. With fadeDone set and no
 * clearPending, it calls flashBar on tiktok.com URLs, or on other pages when the web view is at
 * its top. On down and up it records the touch point, refocuses the web view, refills an empty URL
 * bar and hides the bottom bar and the menu overlay. A lift far enough below the start at the top
 * of the page starts pull-to-refresh.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import sites.google.com.hctandr.videodownloader.MainActivity;

public class MainTouchListener implements View.OnTouchListener{
    public final MainActivity activity;
    public MainTouchListener(MainActivity act){
        activity = act;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Every path returns false, so the event still reaches the web view for scrolling and
        // clicks.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                try {
                    activity.scaleFactor = event.getY();

                    // diff is the vertical distance from the down position, e.g. start 200 and
                    // current 215 give 15, which counts as a drag, while 205 gives 5, which does
                    // not.
                    int diff = (int) ( activity.scaleFactor - activity.touchStartY );
                    activity.animating = diff > 10 || diff < -10;
                }catch (Exception e){

                }
                if( activity.animating && activity.fadeDone && !activity.clearPending) {
                    try {

                        // On tiktok.com pages the bar flashes on any drag, without the top-of-page
                        // check used for other pages.
                        if (activity.urlField.getText().toString().contains("tiktok.com")) {
                            activity.flashBar();
                        } else {
                            if (!activity.webView.canScrollVertically(-1)) { // Check if WebView is at the top
                                activity.flashBar();
                            }
                        }
                    }catch (Exception e){

                    }
                }

                // Moves return here and skip the shared code below, which only down and up reach.
                return false;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN: {
                try {
                    activity.animating = false;
                    activity.touchStartY = event.getY();
                }catch (Exception e){
                }
                break;
            }
            default:
                return false;
        }
        activity.suppressUrlRestore = false;
        try {
            // popupYOffset is compared with touchStartY by the pull-to-refresh check below.
            activity.popupXOffset = (int)event.getX();
            activity.popupYOffset = (int)event.getY();
        }catch (Exception e){}

        try{
            activity.webView.requestFocus();
        }catch (Exception e){

        }
        try {
                // An empty URL bar is refilled with currentPageUrl, or with currentUrl2 when the
                // first is null or empty.
                if(!activity.suppressUrlRestore && activity.urlField.getText().toString().isEmpty()) {
                    if (activity.currentPageUrl != null && !activity.currentPageUrl.isEmpty()) {
                        activity.updateUrlBar(activity.currentPageUrl);
                    }else{
                        if(activity.currentUrl2 != null && !activity.currentUrl2.isEmpty()){
                            activity.updateUrlBar(activity.currentUrl2);
                        }
                    }
                }
                if( activity.bottomBar != null) activity.bottomBar.setVisibility(View.GONE);

                if( activity.isOverlayVisible && activity.menuLayout != null){

                    activity.isOverlayVisible = false;
                    activity.menuLayout.setVisibility(View.GONE);
                }
                activity.gridLoaded = true;
                activity.allowNavigation = false;
        }catch (Exception ignored){}
        // On a down event popupYOffset equals touchStartY, so only a lift more than 500 pixels
        // below the start triggers a refresh, e.g. down at 100 and up at 650.
        if (!activity.webView.canScrollVertically(-1) && activity.webView.canScrollVertically(1)) {
            // WebView cannot scroll up but can scroll down, meaning we're at the top
            if( activity.popupYOffset - activity.touchStartY > 500.0F){
                // Loading is stopped before the refresh starts.
                activity.webView.stopLoading();
                MainActivity.pullToRefresh(activity);
            }
        }
        return false;
    }
}
