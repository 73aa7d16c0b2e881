/*
 * Closes the current page of the activity's page set and switches to a neighbouring page, keeping
 * each page's state in SharedPreferences. Page numbers are 1-based in currentPage and totalPages
 * but 0-based in storage. Page n keeps its back and forward history in the file "BkPage"+(n-1),
 * and its URL and title under "PageUrl" and "PageTitle"+(n-1) in pageListPrefs. run shifts and
 * clears this stored state in the calling thread, then posts UI work to the handler. That work
 * reloads or clears the page when one page is left, and otherwise opens Pages.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import sites.google.com.hctandr.videodownloader.MainActivity;
import sites.google.com.hctandr.videodownloader.Pages;
import sites.google.com.hctandr.videodownloader.R;

public class BackPageTask implements Runnable {
    public final int mode;
    final public Handler handler;
    public final MainActivity activity;

    public BackPageTask(MainActivity reference, Handler uiHandler, int modeMsg) {
        activity = reference;
        handler  = uiHandler;
        mode     = modeMsg;
    }
    @SuppressLint("ApplySharedPref")
    @Override
    public void run() {
        SharedPreferences.Editor editor;
        // Closing a page before the last: every later slot moves down one. With 4 pages and page 2
        // closed, slot 2 is copied to slot 1 and slot 3 to slot 2.
        if (activity.currentPage!=activity.totalPages) {
            // Shift every following page one slot down
            for (int j=activity.currentPage, k=activity.currentPage-1;j<activity.totalPages;j++,k++) {
                SharedPreferences prefs = activity.getSharedPreferences("BkPage"+j,0);
                String hist = prefs.getString("BackwardHistory", "");
                String histF = prefs.getString("ForwardHistory", "");
                String pageUrl = activity.pageListPrefs.getString("PageUrl"+j,"");
                String pageTitle = activity.pageListPrefs.getString("PageTitle"+j,"");
                SharedPreferences.Editor tmpEditor = activity.getSharedPreferences("BkPage"+k, 0).edit();
                tmpEditor.putString("BackwardHistory", hist);
                tmpEditor.putString("ForwardHistory", histF);
                tmpEditor.commit();
                activity.prefsEditor.putString("PageUrl"+k, pageUrl);
                activity.prefsEditor.putString("PageTitle"+k, pageTitle);
                activity.prefsEditor.commit();
            }
            // After the shift the last slot duplicates the one before it, so its history file and
            // URL and title keys are removed.
            editor = activity.getSharedPreferences("BkPage"+(activity.totalPages-1), 0).edit();
            editor.clear();
            editor.commit();
            activity.prefsEditor.remove("PageUrl"+(activity.totalPages-1));
            activity.prefsEditor.remove("PageTitle"+(activity.totalPages-1));
            activity.prefsEditor.commit();
        }
        else {
            // Closing the last page needs no shifting; only its own history slot is cleared.
            editor = activity.getSharedPreferences("BkPage"+(activity.currentPage-1), 0).edit();
            editor.clear();
            editor.commit();
        }
        try {
            // Both counts drop by one and are clamped to at least 1, with currentPage capped at
            // totalPages. Closing page 1 of 3 gives 2 pages with current 1; closing page 3 of 3
            // gives 2 pages with current 2.
            activity.totalPages-=1;
            if (activity.totalPages<1){activity.totalPages=1;}
            activity.currentPage-=1;
            if (activity.currentPage<1){activity.currentPage=1;}
            if (activity.currentPage>activity.totalPages){activity.currentPage=activity.totalPages;}
            // Loads the history, URL and title of the page that is now current, using its 0-based
            // slot.
            SharedPreferences prefs = activity.getSharedPreferences("BkPage"+(activity.currentPage-1),0);
            activity.backwardHistory = prefs.getString("BackwardHistory", "");
            activity.forwardHistory = prefs.getString("ForwardHistory", "");
            activity.currentPageUrl = activity.pageListPrefs.getString("PageUrl"+(activity.currentPage-1), "");
            activity.pageTitle = activity.pageListPrefs.getString("PageTitle"+(activity.currentPage-1), "");
            activity.currentUrl2 = activity.currentUrl4 = activity.currentPageUrl;
            // Back-navigation buffers are emptied, because they belonged to the closed page.
            activity.canGoBack = false;
            activity.backwardBuffer2 = new StringBuilder();
            activity.backStackBuilder = new StringBuilder();
            // The new counts are persisted so a later start sees the reduced page set.
            activity.prefsEditor.putInt("totalpage", activity.totalPages);
            activity.prefsEditor.putInt("currpageNo", activity.currentPage);
            activity.prefsEditor.commit();
        }
        catch (Exception ignored) {}
        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // isPaused stays true for the whole UI step and is cleared at its end.
                activity.isPaused = true;
                if (activity.totalPages == 1) {
                    // With one page left, mode 1 clears browsing data; any other mode reloads the
                    // remaining page's URL.
                    if (mode == 1) { MainActivity.clearBrowsingData(activity); }
                    else {
                        // The URL being closed is captured before the load replaces it, so
                        // clearHistoryWhenOn gets the old address.
                        String closedUrl = activity.webView.getUrl();
                        activity.setSearchText(activity.currentPageUrl);
                        activity.loadUrlWithCache(activity.currentPageUrl);
                        activity.clearHistoryWhenOn(closedUrl);
                        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                        activity.pageCounter.startAnimation(fadeIn);
                        // Inside this branch totalPages is 1, so the ternary drops the "current/"
                        // prefix and the counter reads just "1".
                        activity.pageCounter.setText((activity.totalPages == 1 ? "" : activity.currentPage + "/") + activity.totalPages);
                        activity.flashBar();
                    }
                }
                else {
                    try {
                        // Several pages remain, so the Pages activity is started with the new
                        // counts and the activity's user agent and timeout settings as extras.
                        activity.audioFocusState = 1;
                        Intent i = new Intent(activity, Pages.class);
                        i.putExtra("totalpage", activity.totalPages);
                        i.putExtra("currpageNo", activity.currentPage);
                        i.putExtra("MobileUserAgent", activity.mobileUserAgent);
                        i.putExtra("Ieng", activity.ieng);
                        i.putExtra("TimeoutA", activity.timeoutA);
                        i.putExtra("TimeoutB", activity.timeoutB);
                        i.putExtra("TimeoutC", activity.timeoutC);
                        i.putExtra("tikMode", activity.maxRecent);
                        activity.startActivity(i);
                    }
                    catch (Exception ignored) {}
                }
                // Reset whichever branch ran, including when starting Pages failed.
                activity.historySaving = false;
                activity.isPaused = false;
            }
        });
    }
}
