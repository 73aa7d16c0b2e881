/*
 * Robolectric tests of what MainActivity shows at start from shared preferences: the speed dial
 * grid built from URLHOMESHORTCUT, or a page left open in BackPagerInfo. The helper start builds
 * and sets up the activity, then polls through StartTest.waitFor until either the grid holds more
 * than six cells or the web view has loaded some URL, so the first two tests write their
 * preferences before calling it. The third test instead writes BackPagerInfo after setup and
 * replays a pause and resume through its controller, the way a return from Pages arrives.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the start builds from the saved preferences. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Returns once either start outcome is visible: more than six grid cells (the six built-in
     * tiles plus at least one saved) or any URL loaded into the web view; callers save a tile or a
     * page first, since a bare home grid with no loaded URL meets neither condition.
     */
    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.waitFor(() -> activity.gridView != null && activity.gridView.getCount() > 6
                || activity.webView != null && shadowOf(activity.webView).getLastLoadedUrl() != null);
        return activity;
    }

    @Test
    public void savedSpeedDialTilesFollowTheBuiltInOnes() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("URLHOMESHORTCUT", Context.MODE_PRIVATE).edit()
                .putInt("SIZE", 2)
                .putString("Name0", "Example").putString("URL0", "https://example.org/")
                // the same URL twice is one tile
                .putString("Name1", "Again").putString("URL1", "https://example.org/")
                .commit();
        MainActivity activity = start();
        // Six built-in tiles plus both saved slots give 8 cells; slot 6 carries the saved name
        // with its first letter as source, and slot 7 has an empty title, so the duplicate URL
        // adds no second named tile.
        assertEquals(8, activity.gridView.getCount());
        assertEquals("Example", activity.pageItems.get(6).title);
        assertEquals("E", activity.pageItems.get(6).source);
        assertEquals("", activity.pageItems.get(7).title);
    }

    @Test
    public void aPageLeftOpenIsShownInsteadOfHome() throws Exception {
        // Page 2 of 2 is stored under PageUrl1, one below its page number; the screen opens on the
        // browser layout with that URL and the counter reading 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("BackPagerInfo", Context.MODE_PRIVATE).edit()
                .putInt("currpageNo", 2).putInt("totalpage", 2)
                .putString("PageUrl1", "https://example.org/page").commit();
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.browserLayout.getVisibility());
        assertEquals(View.GONE, activity.homeLayout.getVisibility());
        assertEquals("https://example.org/page", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals("2", activity.pageCounter.getText().toString());
    }

    @Test
    public void thePageChosenInPagesIsReloadedOnReturn() throws Exception {
        // The controller is kept so the same activity can be paused and resumed after the
        // preferences change.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StartTest.waitFor(() -> activity.gridView != null && activity.gridView.getCount() > 6);
        // as SaveStateTask leaves it when Pages opens, and SavePagerStateTask when it returns
        activity.audioFocusState = 1;
        // Written only after setup, so the start has already shown home; beingviewpager 1 with
        // page 2 of 2 makes the resume, not the start, load PageUrl1.
        RuntimeEnvironment.getApplication().getSharedPreferences("BackPagerInfo", Context.MODE_PRIVATE).edit()
                .putInt("beingviewpager", 1).putInt("currpageNo", 2).putInt("totalpage", 2)
                .putString("PageUrl1", "https://example.org/two").commit();
        // The reload may arrive after resume returns, so the test polls for the URL before
        // asserting that the browser layout is visible.
        controller.pause().resume();
        StartTest.waitFor(() -> "https://example.org/two".equals(shadowOf(activity.webView).getLastLoadedUrl()));
        assertEquals("https://example.org/two", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.browserLayout.getVisibility());
    }
}
