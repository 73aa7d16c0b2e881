/*
 * Drives MainActivity under Robolectric through its views and menus, seeding and reading the named
 * SharedPreferences files it keeps its bookmarks, speed-dial tiles, blocked hosts and page state
 * in. Several waits go through StartTest.waitFor, which polls a condition. Helpers open the
 * example page, find views inside the add dialog and pick entries from the latest popup. The tests
 * for the lists screen start LinkList from the intent the browser sent, or write the preferences
 * LinkList would leave. They then pause and resume the browser so it takes those changes over.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

/** The star (bookmarks, speed dial), the speed-dial grid's menu, the recent sites and the list screen, through the views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkListsTest {

    /**
     * Delegates so that every test class reads the same preference files the activity writes.
     */
    static SharedPreferences prefs(String name) {
        return BrowsingTest.prefs(name);
    }

    /** The started activity showing https://example.org/ after the URL bar opened it. */
    static MainActivity onExamplePage(ActivityController<MainActivity> controller) throws Exception {
        MainActivity activity = controller.get();
        // Waits until the grid holds more than the six built-in tiles, so the later checks on
        // pageItems at index 6 and 7 see a loaded grid.
        StartTest.waitFor(() -> activity.gridView != null && activity.gridView.getCount() > 6);
        BrowsingTest.enter(activity.urlField, "https://example.org/");
        return activity;
    }

    static View dialogView(MainActivity activity, int id) {
        // The dialog's views live in its own window, so they are looked up there rather than in
        // the activity.
        return activity.addHomeDialog.findViewById(id);
    }

    /** Picks the entry with this id in the popup menu shown last (a support MenuPopupHelper). */
    static void choose(int itemId) {
        // The popup's content is wrapped in ViewGroups; the loop descends by first child until it
        // reaches the ListView of entries, and a leaf that is no ViewGroup would throw
        // ClassCastException.
        View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        ListView items = (ListView) view;
        // Entries are matched by menu id, not by position, and clicked with no row view, using the
        // index as both position and id.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("the menu has no entry " + itemId);
    }

    @Test
    public void theStarBookmarksThePageAndPutsItOnTheSpeedDialWithItsIcon() throws Exception {
        MainActivity activity = onExamplePage(Robolectric.buildActivity(MainActivity.class).setup());
        activity.bookmarkIcon.performClick();
        assertTrue(activity.addHomeDialog.isShowing());
        ((EditText) dialogView(activity, R.id.edtite)).setText("Example");
        // off the speed dial is offered only for a page that is on it
        assertEquals(View.GONE, dialogView(activity, R.id.cbremoveSpeedDial).getVisibility());
        ((CheckBox) dialogView(activity, R.id.cbtoSpeedDial)).setChecked(true);
        dialogView(activity, R.id.btnok).performClick();
        StartTest.waitFor(() -> !activity.addHomeDialog.isShowing());

        // Bookmarks are stored as SIZE plus NameN and URLN; with one bookmark, "Example" at index
        // 0 is the whole list.
        assertEquals(1, prefs("URLLIST").getInt("SIZE", 0));
        assertEquals("Example", prefs("URLLIST").getString("Name0", ""));
        assertEquals("https://example.org/", prefs("URLLIST").getString("URL0", ""));
        // Index 6 is the first tile after the six built-ins; index 7 has an empty file name, the
        // trailing slot.
        assertEquals("Example", activity.pageItems.get(6).title);
        assertEquals("", activity.pageItems.get(7).fileName);
        // the tile and the empty last slot that LinkList fills
        assertEquals(2, prefs("URLHOMESHORTCUT").getInt("SIZE", 0));
        // The caption is the title's first letter: "Example" gives "E".
        assertEquals("E", prefs("URLHOMESHORTCUT").getString("Cap0", ""));
        assertFalse(activity.isAddDialogOpen);

        // the page's icon arrives: it becomes the tile's icon
        WebView web = activity.webView;
        // A 16×16 bitmap handed to the WebView's chrome client stands for the page's icon
        // arriving.
        shadowOf(web).getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        File icon = new File(activity.getFilesDir(), "example.org.jpg");
        // The icon is saved as the host name plus ".jpg" in the files folder; both the stored path
        // and the file are polled for, since they appear only after the callback.
        StartTest.waitFor(() -> icon.getPath().equals(prefs("URLHOMESHORTCUT").getString("Path0", "")) && icon.isFile());
        assertTrue(icon.isFile());

        // a second tap of the star takes the bookmark away again
        activity.bookmarkIcon.performClick();
        // The default of 1 keeps a missing SIZE key from passing as zero.
        StartTest.waitFor(() -> prefs("URLLIST").getInt("SIZE", 1) == 0 && !activity.isAddDialogOpen);
        assertEquals(0, prefs("URLLIST").getInt("SIZE", 1));
        // Entries in bookmarkText end with a newline, so including "\n" keeps a longer URL with
        // this prefix from matching.
        assertFalse(activity.bookmarkText.contains("https://example.org/\n"));
    }

    static int star(MainActivity activity) {
        // Reads back the resource the star's drawable was created from, so the icon state compares
        // against R.drawable constants.
        return shadowOf(activity.bookmarkIcon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theStarShowsWhetherEachPageOpenedIsBookmarkedOrBlocked() throws Exception {
        // One bookmark and one blocked host are stored before start, under the keys the activity
        // reads on launch.
        prefs("URLLIST").edit().putInt("SIZE", 1).putString("URL0", "https://example.org/").commit();
        prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "blocked.example").commit();
        MainActivity activity = HomeScreenTest.start();
        assertEquals(R.drawable.ic_bookmark, star(activity));
        BrowsingTest.enter(activity.urlField, "https://example.org/");
        assertEquals(R.drawable.ic_bookmarksolid, star(activity));
        // links followed in the page
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Calling onPageStarted directly stands for following a link; nothing is loaded.
        client.onPageStarted(activity.webView, "https://example.org/other", null);
        assertEquals(R.drawable.ic_bookmark, star(activity));
        client.onPageStarted(activity.webView, "https://blocked.example/", null);
        assertEquals(R.drawable.ic_block, star(activity));
        // the pages open from the page counter: the star stays as the page is
        BrowsingTest.enter(activity.urlField, "https://example.org/");
        // Opening the page counter starts another activity; the star must keep the solid icon of
        // the page still shown.
        activity.pageCounter.performClick();
        BrowsingTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(R.drawable.ic_bookmarksolid, star(activity));
    }

    @Test
    public void anEmptyTitleIsRefusedAndABlockedPageOffersToUnblockIt() throws Exception {
        prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "blocked.example").commit();
        MainActivity activity = onExamplePage(Robolectric.buildActivity(MainActivity.class).setup());
        activity.bookmarkIcon.performClick();
        EditText title = (EditText) dialogView(activity, R.id.edtite);
        title.setText("");
        dialogView(activity, R.id.btnok).performClick();
        // Running the posted main-looper tasks makes the refusal complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.addHomeDialog.isShowing());
        assertEquals("", title.getText().toString());
        // With an empty title the dialog stays open, focus returns to the title field and no
        // bookmark is written.
        assertTrue(title.hasFocus());
        assertEquals(0, prefs("URLLIST").getInt("SIZE", 0));
        dialogView(activity, R.id.btncancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.addHomeDialog.isShowing());
        assertFalse(activity.isAddDialogOpen);

        // the star of a blocked address names the entry that blocks it and can unblock it
        activity.updateUrlBar("https://blocked.example/page");
        activity.bookmarkIcon.performClick();
        // This star menu is a framework PopupMenu, unlike those picked with choose, so its first
        // item and click listener are taken from the shadow directly.
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem unblock = menu.getMenu().getItem(0);
        // The item's title names the blocking entry "blocked.example", not the full address.
        assertEquals(activity.getString(R.string.unblockentry, "blocked.example"), unblock.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(unblock);
        StartTest.waitFor(() -> prefs("AD_HOST1").getInt("Adhost1", 1) == 0);
        assertEquals(0, prefs("AD_HOST1").getInt("Adhost1", 1));
        assertTrue(activity.adHosts.isEmpty());
    }

    @Test
    public void aTileMenuStartsSelectionAndTheCheckedTilesAreDeleted() throws Exception {
        // Two user tiles are seeded, which gives grid positions 6 and 7.
        prefs("URLHOMESHORTCUT").edit().putInt("SIZE", 2)
                .putString("Name0", "Example").putString("URL0", "https://example.org/")
                .putString("Name1", "Other").putString("URL1", "https://other.example/").commit();
        MainActivity activity = HomeScreenTest.start();
        StartTest.picture(activity, "HomeScreen");
        // A long tap on the first user tile's caption opens its menu.
        activity.gridView.getChildAt(6).findViewById(R.id.icaption).performLongClick();
        choose(R.id.selectitem);
        assertTrue(activity.pageItems.get(6).selected);
        assertEquals(View.VISIBLE, activity.selectionBar.getVisibility());
        // While selecting, the clear-all button is hidden.
        assertEquals(View.GONE, activity.clearAllButton.getVisibility());

        activity.selectionBar.findViewById(R.id.cbselectall).performClick();
        // checkingAll is polled until it is false before the second tile is checked.
        StartTest.waitFor(() -> !activity.checkingAll);
        assertTrue(activity.pageItems.get(7).selected);
        activity.selectionBar.findViewById(R.id.btndeleteselected).performClick();
        // the six built-in tiles stay, the "+" tile ends the grid
        StartTest.waitFor(() -> prefs("URLHOMESHORTCUT").getInt("SIZE", 0) == 1);
        // Seven entries: the six built-in tiles and the ending "+" tile.
        assertEquals(7, activity.gridView.getCount());
        assertEquals(1, prefs("URLHOMESHORTCUT").getInt("SIZE", 0));
        assertEquals("", prefs("URLHOMESHORTCUT").getString("URL0", "x"));
        assertEquals(View.GONE, activity.selectionBar.getVisibility());

        // the menu of a built-in tile opens it in a new page
        activity.gridView.getChildAt(0).findViewById(R.id.item_image).performLongClick();
        choose(R.id.layopeninnew);
        assertEquals("https://www.google.com/", shadowOf(activity.webView).getLastLoadedUrl());
        // totalpage becomes 2 because the tile opened in a second page.
        assertEquals(2, prefs("BackPagerInfo").getInt("totalpage", 0));
    }

    @Test
    public void theRecentSitesListTheVisitedSitesAndTheirMenuAndClearButtonRemoveThem() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VisitedPath");
        folder.mkdirs();
        // Each line is one visited record, the URL after "IFBUrl", the title after "IFB_Title" and
        // a number after "IFB_DATE"; two lines share example.org.
        try (java.io.FileWriter out = new java.io.FileWriter(new File(folder, "pp0.txt"))) {
            out.write("IFBUrlhttps://example.org/IFB_TitleExampleIFB_DATE1000\n"
                    + "IFBUrlhttps://example.org/newsIFB_TitleNewsIFB_DATE2000\n"
                    + "IFBUrlhttps://other.example/IFB_TitleOtherIFB_DATE3000\n");
        }
        MainActivity activity = HomeScreenTest.start();
        // Waits for the adapter and for more than one row to be laid out before reading the rows.
        StartTest.waitFor(() -> activity.fileList.getAdapter() != null && activity.fileList.getChildCount() > 1);
        // a row for each site's home page, by site name
        assertEquals(2, activity.fileList.getAdapter().getCount());
        View first = activity.fileList.getChildAt(0);
        assertEquals("https://example.org/", ((android.widget.TextView) first.findViewById(R.id.murl)).getText().toString());
        assertEquals("Example", ((android.widget.TextView) first.findViewById(R.id.mtitle)).getText().toString());
        // a tap on a row opens its site
        activity.fileList.performItemClick(first, 0, 0);
        assertEquals("https://example.org/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.browserLayout.getVisibility());

        // The row's option button opens the menu from which the row is removed.
        first.findViewById(R.id.mvoption).performClick();
        choose(R.id.removelis);
        StartTest.waitFor(() -> !activity.checkingAll);
        assertEquals(1, activity.fileList.getAdapter().getCount());
        String left = MainActivity.readFileAsString(folder + "/pp0.txt");
        // The check covers the home record only; the /news line does not contain this substring.
        assertFalse(left, left.contains("IFBUrlhttps://example.org/IFB_Title"));
        assertTrue(left.contains("IFBUrlhttps://other.example/IFB_Title"));

        activity.clearAllButton.performClick();
        // Clicking the content of the popup that clear-all opens confirms the deletion of the
        // whole file.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        StartTest.waitFor(() -> !activity.clearing);
        assertFalse(new File(folder, "pp0.txt").exists());
        // With no records left the list is hidden and the empty notice shown.
        assertEquals(View.GONE, activity.fileList.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.norecords).getVisibility());
    }

    @Test
    public void aBookmarkRemovedInTheListsIsGoneFromTheBrowserAndItsStar() throws Exception {
        // Two bookmarks with added dates, which the lists screen shows.
        prefs("URLLIST").edit().putInt("SIZE", 2)
                .putString("Name0", "Example").putString("URL0", "https://example.org/").putLong("addedDate0", 1000)
                .putString("Name1", "News").putString("URL1", "https://news.example/").putLong("addedDate1", 2000).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = onExamplePage(controller);
        // The browser loaded the seeded bookmarks at start, so the star page is marked.
        assertTrue(activity.bookmarkText.contains("https://example.org/\n"));
        activity.menuButton2.performClick();
        // The lists entry of the controls popup starts another activity; the test waits for its
        // intent.
        activity.controlsPopup.getContentView().findViewById(R.id.laylists).performClick();
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // the bookmark's row menu alone removes it
        LinkList list = LinkListTest.start(shadowOf(activity).getNextStartedActivity());
        LinkListTest.click(list, list.bookmarksTab);
        LinkListTest.rowMenu(list, R.id.favorlistview, 1);
        LinkListTest.choose(list, R.id.removefromlist, () -> true);
        LinkListTest.click(list, list.findViewById(R.id.btnokL));
        list.onBackPressed();
        LinkListTest.waitFor(list::isFinishing);
        // Pausing and resuming makes the browser take over what LinkList changed.
        controller.pause().resume();
        StartTest.waitFor(() -> !activity.bookmarkText.contains("https://example.org/\n"));
        assertFalse(activity.bookmarkText.contains("https://example.org/\n"));
        // the star offers the dialog again
        activity.bookmarkIcon.performClick();
        assertTrue(activity.addHomeDialog.isShowing());
    }

    @Test
    public void theListsOpenFromTheMenuAndWhatChangedThereIsTakenOver() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = onExamplePage(controller);
        // the page finished loading: it joins the visited pages
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        StartTest.waitFor(() -> !activity.clearing);
        activity.menuButton2.performClick();
        activity.controlsPopup.getContentView().findViewById(R.id.laylists).performClick();
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkList.class.getName(), started.getComponent().getClassName());
        assertFalse(activity.controlsPopup.isShowing());
        String visited = MainActivity.readFileAsString(activity.getFilesDir() + "/VisitedPath/pp0.txt");
        // The visited record starts the first line of pp0.txt.
        assertTrue(visited, visited.startsWith("IFBUrlhttps://example.org/IFB_Title"));

        // LinkList added a bookmark and a tile and chose a link
        prefs("URLLIST").edit().putInt("SIZE", 1).putString("Name0", "News").putString("URL0", "https://news.example/").commit();
        prefs("URLHOMESHORTCUT").edit().putInt("SIZE", 2).putString("Name0", "Shop").putString("URL0", "https://shop.example/")
                .putString("Name1", "").putString("URL1", "").commit();
        prefs("CallfromList").edit().putBoolean("gridLoaded", false).commit();
        prefs("Settings").edit().putInt("isvaforuprequireupdte", 1).commit();
        // beingviewpager 2 and clickedlink carry the link chosen in the lists back to the browser.
        prefs("BackPagerInfo").edit().putInt("beingviewpager", 2).putString("clickedlink", "https://news.example/").commit();
        controller.pause().resume();
        // Eight entries are the six built-ins, "Shop" and the empty slot; the resume sets the
        // Settings flag back to 0.
        StartTest.waitFor(() -> activity.pageItems.size() == 8 && prefs("Settings").getInt("isvaforuprequireupdte", 1) == 0);
        assertEquals("https://news.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.bookmarkText.contains("https://news.example/\n"));
        assertEquals("Shop", activity.pageItems.get(6).title);
        assertTrue(activity.blockedUrls.contains("https://shop.example/\n"));
        // The chosen link is loaded and then cleared from BackPagerInfo.
        assertEquals("", prefs("BackPagerInfo").getString("clickedlink", ""));
        // the button opens the lists again
        assertFalse(activity.audioFocusLost);
    }
}
