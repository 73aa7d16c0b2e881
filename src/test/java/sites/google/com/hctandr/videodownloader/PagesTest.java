/*
 * Robolectric tests for the Pages activity and its round trip with MainActivity. State passes
 * through shared preferences: the page list in BackPagerInfo, speed dial tiles in URLHOMESHORTCUT,
 * bookmarks in URLLIST, typed history in Histories and the block list in AD_HOST1. Tests seed
 * these files before the activity starts and read them back afterwards. Helpers such as savePages,
 * startPages, loaded, addTile and tileMenu are shared with other test classes. Work that Pages
 * does off the test thread is awaited with BrowsingTest.waitFor, often on a flag the activity
 * clears when it is done.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pages: its pages, their URL bars, suggestions, history, home grids, bookmarks and icons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

    static final String ONE = "https://example.org/one";
    static final String TWO = "https://example.org/two";

    /** The page list of the browser: the addresses of its pages, the last one shown. */
    static void savePages(String... urls) {
        // The page keys are PageUrl0 to PageUrl(n-1); savePages(ONE, TWO) gives PageUrl0=ONE,
        // PageUrl1=TWO, totalpage 2 and currpageNo 2, so the second page is shown as "2/2".
        android.content.SharedPreferences.Editor info = BrowsingTest.prefs("BackPagerInfo").edit();
        for (int i = 0; i < urls.length; i++) {
            info.putString("PageUrl" + i, urls[i]);
        }
        // currpageNo counts from 1, so setting it to the count shows the last page; commit writes
        // synchronously, before the activity reads the file.
        info.putInt("totalpage", urls.length).putInt("currpageNo", urls.length).commit();
    }

    static Pages startPages() throws InterruptedException {
        // setup() brings the activity to resumed, but the current page item is only filled in
        // afterwards, hence the wait.
        Pages pages = Robolectric.buildActivity(Pages.class, new Intent()).setup().get();
        BrowsingTest.waitFor(() -> pages.currentItem() != null);
        return pages;
    }

    static String loaded(Pages.PageItem item) {
        // Null until loadUrl has been called on the page's web view.
        return shadowOf(item.webView).getLastLoadedUrl();
    }

    static void enter(EditText field, String text) {
        field.setText(text);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP Enter event is sent, with no DOWN before it, so the URL bar must act
        // on the key-up.
        field.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (5, 5) inside the view, as used to make the URL bar list its
        // suggestions.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The page counter opens Pages, pages switch and close, the browser gets the page chosen and what was changed there. */
    @Test
    public void pagesOpenSwitchCloseAndReturn() throws Exception {
        savePages(ONE, TWO);
        // The controller is kept so the browser can later be paused, stopped and handed Pages'
        // intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        BrowsingTest.waitFor(() -> TWO.equals(shadowOf(activity.webView).getLastLoadedUrl()));
        activity.pageCounter.performClick();
        BrowsingTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Pages.class.getName(), open.getComponent().getClassName());
        // The intent carries the number of stored pages.
        assertEquals(2, open.getIntExtra("totalpage", 0));

        Pages pages = Robolectric.buildActivity(Pages.class, open).setup().get();
        BrowsingTest.waitFor(() -> pages.currentItem() != null);
        // the page shown in the browser goes on from its web view's state, it is not loaded again
        assertEquals(TWO, pages.currentItem().urlInput.getText().toString());
        // The page the browser was showing is not loaded again, so the shadow has recorded no URL.
        assertEquals(null, loaded(pages.currentItem()));
        assertEquals("2/2", pages.pageCounter.getText().toString());
        // the star puts the page in the bookmarks and the speed dial (its box shows once the
        // grid was built), a tile is added with "+"; each keeps its slot
        Pages.PageItem two = pages.currentItem();
        // the page is on in its web view: the browser gets its state back
        shadowOf(two.webView).pushEntryToHistory(TWO);
        // The first home tap builds the grid; after the wait, the second tap hides it again before
        // the star is used.
        two.homeButton.performClick();
        BrowsingTest.waitFor(() -> two.gridView.getAdapter() != null);
        two.homeButton.performClick();
        two.starIcon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cbtoSpeedDial).performClick();
        dialog.findViewById(R.id.btnok).performClick();
        // SIZE 1 in URLLIST means one bookmark was stored; the dialog must also have closed.
        BrowsingTest.waitFor(() -> BrowsingTest.prefs("URLLIST").getInt("SIZE", 0) == 1 && !dialog.isShowing());
        two.homeButton.performClick();
        addTile(pages, two, "Net", "https://example.net/");
        // The starred page went into the speed dial's first slot, and the tile added afterwards
        // took the next one.
        assertEquals(TWO, BrowsingTest.prefs("URLHOMESHORTCUT").getString("URL0", ""));
        assertEquals("https://example.net/", BrowsingTest.prefs("URLHOMESHORTCUT").getString("URL1", ""));

        // Page numbers count from 1, so going back from page 2 gives currentPage 1.
        pages.findViewById(R.id.btnprevpage).performClick();
        BrowsingTest.waitFor(() -> pages.currentPage == 1);
        assertEquals("1/2", pages.pageCounter.getText().toString());
        assertEquals(ONE, pages.currentUrl);
        // Page 0 is only loaded once it is switched to.
        BrowsingTest.waitFor(() -> ONE.equals(loaded(pages.pageRecords.get(0))));
        // page 1 is blocked from its popup
        Pages.PageItem one = pages.pageRecords.get(0);
        // A long-press on the star opens the popup that holds the block row.
        one.starIcon.performLongClick();
        pages.popup.getContentView().findViewById(R.id.ppblock).performClick();
        // Blocking counts one host in AD_HOST1, and the page is then loaded from data rather than
        // a URL.
        BrowsingTest.waitFor(() -> shadowOf(one.webView).getLastLoadData() != null
                && BrowsingTest.prefs("AD_HOST1").getInt("Adhost1", 0) == 1);

        pages.findViewById(R.id.btnclosepage).performClick();
        // Closing page 1 leaves TWO alone; navigationPending must clear before the pager is
        // checked.
        BrowsingTest.waitFor(() -> pages.pageUrls.size() == 1 && !pages.navigationPending);
        assertEquals(TWO, pages.pageUrls.get(0));
        assertEquals("1/1", pages.pageCounter.getText().toString());
        assertEquals(1, pages.pager.getAdapter().getCount());

        pages.findViewById(R.id.btnbackmain).performClick();
        BrowsingTest.waitFor(() -> shadowOf(pages).peekNextStartedActivity() != null);
        Intent back = shadowOf(pages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The "state" bundle carries the page's web view state back to the browser.
        assertNotNull(back.getBundleExtra("state"));
        assertTrue(pages.isFinishing());
        assertEquals(1, BrowsingTest.prefs("BackPagerInfo").getInt("totalpage", 0));
        assertEquals(TWO, BrowsingTest.prefs("BackPagerInfo").getString("PageUrl0", ""));

        // singleTask: the browser comes back to the front with the intent
        main.pause().stop();
        // The browser receives the intent through newIntent, after it was paused and stopped, and
        // is then restarted.
        main.newIntent(back).restart().resume();
        BrowsingTest.waitFor(() -> activity.totalPages == 1);
        assertEquals("1", activity.pageCounter.getText().toString());
        assertEquals(TWO, activity.currentUrl2);
        // what Pages changed reaches the browser: the block list, the tiles, the bookmarks, the star
        assertNotNull(shadowOf(activity.webView).getWebViewClient().shouldInterceptRequest(activity.webView, ONE + "/ad.js"));
        // Nine items are six built-in tiles, the two stored tiles (TWO and example.net) and the
        // trailing "+" tile, so the stored ones sit at 6 and 7.
        BrowsingTest.waitFor(() -> activity.pageItems.size() == 9);
        assertEquals(TWO, activity.pageItems.get(6).fileName);
        assertEquals("https://example.net/", activity.pageItems.get(7).fileName);
        assertTrue(activity.bookmarkText.contains(TWO + "\n"));
        // A solid star means the page shown is bookmarked.
        assertEquals(R.drawable.ic_bookmarksolid, shadowOf(activity.bookmarkIcon.getDrawable()).getCreatedFromResId());
    }

    /** A history list and a suggestion list whose rows grow under the adapter they show lay out again. */
    @Test
    public void listsLayOutAgainWhenTheirRowsGrow() throws Exception {
        Pages pages = startPages();
        java.util.ArrayList<app.listeners.LinkItem> history = new java.util.ArrayList<>();
        java.util.ArrayList<app.listeners.LabelHolder> suggestions = new java.util.ArrayList<>();
        ListView historyList = new ListView(pages);
        ListView suggestList = new ListView(pages);
        // rows takes the values 2 and then 6; the second round adds four items to the same lists.
        for (int rows = 2; rows <= 6; rows += 4) {
            while (history.size() < rows) {
                app.listeners.LinkItem item = new app.listeners.LinkItem();
                item.label = item.extra = item.link = ONE + history.size();
                history.add(item);
                suggestions.add(new app.listeners.LabelHolder(ONE + suggestions.size()));
            }
            // The adapters are set only in the first round, so the second round checks that they
            // pick up items added to the lists they already hold.
            if (historyList.getAdapter() == null) {
                historyList.setAdapter(new app.listeners.ItemListAdapter(pages, history, 1));
                suggestList.setAdapter(new app.listeners.HistoryAdapter2(pages, suggestions, pages.currentItem().urlInput, null));
            }
            for (ListView list : new ListView[]{historyList, suggestList}) {
                // Each round notifies the adapter and lays out twice, and every row must then have
                // a child view.
                for (int pass = 0; pass < 2; pass++) {
                    ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                    // A height of 4000 leaves room for all the rows, so the child count equals the
                    // item count.
                    list.layout(0, 0, 480, 4000);
                }
                assertEquals(rows, list.getChildCount());
            }
        }
    }

    /** Adds a tile with the "+" tile of the page's speed dial. */
    static void addTile(Pages pages, Pages.PageItem page, String title, String url) throws InterruptedException {
        // SIZE is read before the tile is added, so the wait below ends once the stored size has
        // grown.
        int stored = BrowsingTest.prefs("URLHOMESHORTCUT").getInt("SIZE", 0);
        BrowsingTest.waitFor(() -> page.gridView.getAdapter() != null);
        // The last shortcut is the "+" tile; it is clicked by position, with no view.
        page.gridView.performItemClick(null, pages.shortcuts.size() - 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edhometitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.edhomeurl)).setText(url);
        dialog.findViewById(R.id.btnhomeok).performClick();
        BrowsingTest.waitFor(() -> BrowsingTest.prefs("URLHOMESHORTCUT").getInt("SIZE", 0) > stored);
    }

    /** From the browser's home, Pages shows page 1's speed dial; the tiles added there are stored in order. */
    @Test
    public void fromTheBrowsersHomePagesShowsTheSpeedDial() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        activity.pageCounter.performClick();
        BrowsingTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Pages pages = Robolectric.buildActivity(Pages.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Pages opened from the browser's home only counts as ready once the speed dial has an
        // adapter.
        BrowsingTest.waitFor(() -> pages.currentItem() != null && pages.currentItem().gridView.getAdapter() != null);
        Pages.PageItem page = pages.currentItem();
        // Page 1 shows its grid, not its web view.
        assertEquals(View.VISIBLE, page.gridLayout.getVisibility());
        assertEquals(View.GONE, page.webLayout.getVisibility());
        addTile(pages, page, "Net", "https://example.net/");
        addTile(pages, page, "Org", "https://example.org/");
        android.content.SharedPreferences store = BrowsingTest.prefs("URLHOMESHORTCUT");
        assertEquals("https://example.net/", store.getString("URL0", ""));
        assertEquals("https://example.org/", store.getString("URL1", ""));
        // After the two tiles are added, the stored SIZE reads 3.
        assertEquals(3, store.getInt("SIZE", 0));
    }

    /** The browser's menu closes its page; the page left is shown there. */
    @Test
    public void browserClosesItsPage() throws Exception {
        savePages(ONE, TWO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BrowsingTest.waitFor(() -> TWO.equals(shadowOf(activity.webView).getLastLoadedUrl()));
        activity.menuButton2.performClick();
        // The close row sits in the browser's controls popup, which the second menu button opens.
        activity.controlsPopup.getContentView().findViewById(R.id.layclosepage).performClick();
        // Closing TWO, the page shown, makes the browser load ONE, the page left.
        BrowsingTest.waitFor(() -> ONE.equals(shadowOf(activity.webView).getLastLoadedUrl()));
        assertEquals("1", activity.pageCounter.getText().toString());
        assertEquals(1, BrowsingTest.prefs("BackPagerInfo").getInt("totalpage", 0));
    }

    /** All pages closed from the menu; the browser is left with one empty page. */
    @Test
    public void closingAllPagesLeavesOneEmptyPage() throws Exception {
        savePages(ONE, TWO);
        Pages pages = startPages();
        pages.menuButton.performClick();
        pages.menuPopup.getContentView().findViewById(R.id.laycloseall).performClick();
        // Closing all pages finishes Pages, so waiting for that means the preferences are written.
        BrowsingTest.waitFor(pages::isFinishing);
        android.content.SharedPreferences info = BrowsingTest.prefs("BackPagerInfo");
        assertEquals(1, info.getInt("beingviewpager", 0));
        assertEquals(1, info.getInt("totalpage", 0));
        // One page with an empty address is left, and the second page's key is removed.
        assertEquals("", info.getString("PageUrl0", "x"));
        assertFalse(info.contains("PageUrl1"));
    }

    /** Enter in a page's URL bar opens the address and records it; an empty entry opens nothing. */
    @Test
    public void urlBarOpensWhatIsTyped() throws Exception {
        savePages("");
        Pages pages = startPages();
        Pages.PageItem page = pages.currentItem();
        enter(page.urlInput, "");
        // The idle gives an empty entry time to load something; nothing is loaded.
        BrowsingTest.idle(500);
        assertEquals(null, loaded(page));
        enter(page.urlInput, "example.net");
        BrowsingTest.waitFor(() -> loaded(page) != null && !pages.queryRecording);
        assertEquals("https://example.net", loaded(page));
        assertEquals(View.VISIBLE, page.webLayout.getVisibility());
        // The history keeps the text as typed, not the address that was opened; queryRecording has
        // to clear first.
        assertEquals("example.net", BrowsingTest.prefs("Histories").getString("HURL0", ""));
    }

    /** Typed text lists the typed history (the suggestion server cannot be reached); a row opens. */
    @Test
    public void suggestionsListHistoryAndOpen() throws Exception {
        // Two typed entries are seeded, and HSize gives their count.
        BrowsingTest.prefs("Histories").edit().putInt("HSize", 2)
                .putString("HURL0", "https://example.com/news").putString("HURL1", "other.org").commit();
        savePages("");
        Pages pages = startPages();
        Pages.PageItem page = pages.currentItem();
        touch(page.urlInput);
        BrowsingTest.waitFor(() -> page.suggestList.getAdapter() != null && !pages.suggesting);
        // Touching the empty bar lists the whole typed history.
        assertEquals(2, page.suggestList.getAdapter().getCount());
        page.urlInput.setText("exam");
        BrowsingTest.waitFor(() -> page.suggestList.getAdapter().getCount() == 1 && !pages.suggesting);
        ListView list = page.suggestList;
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        BrowsingTest.waitFor(() -> loaded(page) != null);
        assertEquals("https://example.com/news", loaded(page));
    }

    /** Back and forward walk the page's saved history, to its end; a blocked address is refused. */
    @Test
    public void savedHistoryBackAndForward() throws Exception {
        savePages("https://example.org/cur");
        // The saved back list has the current page first and then prev; forward holds a single
        // address on a blocked host.
        BrowsingTest.prefs("BkPage0").edit().putString("BackwardHistory", "https://example.org/cur\nhttps://example.org/prev\n")
                .putString("ForwardHistory", "https://blocked.example/x\n").commit();
        // One blocked host is stored, with its count under Adhost1 and its name under Ads0.
        BrowsingTest.prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "blocked.example").commit();
        Pages pages = startPages();
        Pages.PageItem page = pages.currentItem();
        BrowsingTest.waitFor(() -> loaded(page) != null);
        PagesMediaTest.loaded(page, "https://example.org/cur");
        page.forwardButton.performClick();
        BrowsingTest.waitFor(() -> !pages.isFetching);
        // Going forward to the blocked host is refused with a toast, and the page stays on cur.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("net::URL_BLOCKED"));
        assertEquals("https://example.org/cur", loaded(page));
        page.backButton.performClick();
        // Back waits for the URL task, then shows prev both in the web view and in the bar.
        BrowsingTest.waitFor(() -> !pages.urlTaskRunning);
        assertEquals("https://example.org/prev", loaded(page));
        assertEquals("https://example.org/prev", page.urlInput.getText().toString());
        // there, Back goes on along the saved list (at its end: the browser), not back to cur
        PagesMediaTest.loaded(page, "https://example.org/prev");
        page.backButton.performClick();
        BrowsingTest.waitFor(() -> shadowOf(pages).peekNextStartedActivity() != null);
        // Past the end of the saved back list, Back starts the browser.
        assertEquals(MainActivity.class.getName(), shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
    }

    /** Long-presses the tile at position and picks the row of its menu (menugridv) with that text. */
    static void tileMenu(Pages.PageItem page, int position, String row) {
        // The tile is found by child position, so the grid must already be laid out.
        page.gridView.getChildAt(position).performLongClick();
        // The tile menu is the application's latest popup window, whose content is a ListView.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are compared as text, and every row that matches is clicked.
            if (row.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, 0);
            }
        }
    }

    /** The home button shows the speed dial and recent sites; tiles are selected, deleted, opened. */
    @Test
    public void homeGridSelectsDeletesAndOpensTiles() throws Exception {
        BrowsingTest.prefs("URLHOMESHORTCUT").edit().putInt("SIZE", 2).putString("Name0", "Net")
                .putString("URL0", "https://example.net/").putString("Name1", "Org").putString("URL1", TWO).commit();
        File visited = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VisitedPath");
        visited.mkdirs();
        // One visited record is written, which the recent list then shows as one row.
        Pages.writeText(visited + "/pp0.txt", "IFBUrlhttps://example.com/aIFB_TitleAIFB_DATE1\n");
        savePages(ONE);
        Pages pages = startPages();
        Pages.PageItem page = pages.currentItem();
        page.homeButton.performClick();
        // Nine tiles are six built-ins, two stored and the "+" tile.
        BrowsingTest.waitFor(() -> page.gridView.getChildCount() == 9 && page.recentList.getAdapter() != null);
        assertEquals(View.VISIBLE, page.gridLayout.getVisibility());
        assertEquals(1, page.recentList.getAdapter().getCount());
        StartTest.picture(pages, "Pages");
        // the home button again: the page shows alone, then the grid once more
        page.homeButton.performClick();
        assertEquals(View.GONE, page.gridLayout.getVisibility());
        assertEquals(View.VISIBLE, page.webLayout.getVisibility());
        page.homeButton.performClick();
        BrowsingTest.waitFor(() -> page.gridView.getChildCount() == 9 && !pages.selectionRunning);
        // Position 6 is the first stored tile, Net.
        tileMenu(page, 6, pages.getString(R.string.select));
        assertEquals(View.VISIBLE, page.selectAll.getVisibility());
        assertTrue(pages.shortcuts.get(6).selected);
        // in selection mode the last tile deletes the checked ones
        page.gridView.performItemClick(null, 8, 0);
        BrowsingTest.waitFor(() -> page.clearButton.getVisibility() == View.VISIBLE);
        assertEquals(8, pages.shortcuts.size());
        // With Net deleted, TWO moves up to the first stored slot and the grid drops to 8.
        assertEquals(TWO, BrowsingTest.prefs("URLHOMESHORTCUT").getString("URL0", ""));
        // After clear, select all marks the tiles again, so tile 6 (now TWO) is selected.
        page.clearButton.performClick();
        page.selectAll.performClick();
        BrowsingTest.waitFor(() -> !pages.selectionRunning);
        assertTrue(pages.shortcuts.get(6).selected);
        page.homeButton.performClick();
        // The home button leaves selection mode and unmarks the tiles.
        assertFalse(pages.shortcuts.get(6).selected);
        tileMenu(page, 6, pages.getString(R.string.openinnew));
        // Opening a tile in a new page adds page 2 and switches to it.
        BrowsingTest.waitFor(() -> pages.currentItem() != null && pages.currentPage == 2);
        assertEquals(TWO, loaded(pages.currentItem()));
        assertEquals("2/2", pages.pageCounter.getText().toString());
    }

    /** The "+" tile refuses a tile without a title or with an address that is not http(s). */
    @Test
    public void addTileRefusesBadEntries() throws Exception {
        savePages("");
        Pages pages = startPages();
        Pages.PageItem page = pages.currentItem();
        BrowsingTest.waitFor(() -> page.gridView.getAdapter() != null);
        // With no stored tiles, position 6 right after the six built-ins is the "+" tile.
        page.gridView.performItemClick(null, 6, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText title = dialog.findViewById(R.id.edhometitle);
        EditText url = dialog.findViewById(R.id.edhomeurl);
        title.setText("");
        dialog.findViewById(R.id.btnhomeok).performClick();
        // An empty title is refused, and the field's hint says why.
        assertEquals(pages.getString(R.string.caphint1a), title.getHint().toString());
        title.setText("Files");
        url.setText("ftp://example.net/");
        dialog.findViewById(R.id.btnhomeok).performClick();
        // An ftp address is refused: the field is cleared, gets the invalid hint, and the dialog
        // stays open.
        assertEquals("", url.getText().toString());
        assertEquals(pages.getString(R.string.invalidur), url.getHint().toString());
        assertTrue(dialog.isShowing());
        url.setText("https://example.net/");
        dialog.findViewById(R.id.btnhomeok).performClick();
        // The new tile goes to position 6, before the "+", so there are now 8 shortcuts.
        BrowsingTest.waitFor(() -> pages.shortcuts.size() == 8);
        assertEquals("https://example.net/", pages.shortcuts.get(6).fileName);
        assertFalse(dialog.isShowing());
    }

    /** The star bookmarks the page, and removes the bookmark the next time. */
    @Test
    public void starBookmarksAndUnbookmarks() throws Exception {
        savePages(ONE);
        Pages pages = startPages();
        Pages.PageItem page = pages.currentItem();
        BrowsingTest.waitFor(() -> loaded(page) != null);
        page.starIcon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtite)).setText("One");
        dialog.findViewById(R.id.btnok).performClick();
        BrowsingTest.waitFor(() -> BrowsingTest.prefs("URLLIST").getInt("SIZE", 0) == 1 && !dialog.isShowing());
        assertEquals(ONE, BrowsingTest.prefs("URLLIST").getString("URL0", ""));
        assertEquals("One", BrowsingTest.prefs("URLLIST").getString("Name0", ""));
        // A second tap on a bookmarked page removes the bookmark without a dialog.
        page.starIcon.performClick();
        BrowsingTest.waitFor(() -> BrowsingTest.prefs("URLLIST").getInt("SIZE", 1) == 0);
        assertFalse(BrowsingTest.prefs("URLLIST").contains("URL0"));
    }

    /** The icon of a site opened from a tile without one is saved for the tile. */
    @Test
    public void siteIconIsSavedForItsTile() throws Exception {
        BrowsingTest.prefs("URLHOMESHORTCUT").edit().putInt("SIZE", 2).putString("Name0", "Net")
                .putString("URL0", "https://example.net/").putString("Name1", "").putString("URL1", "").commit();
        savePages("");
        Pages pages = startPages();
        Pages.PageItem page = pages.currentItem();
        BrowsingTest.waitFor(() -> page.gridView.getAdapter() != null);
        // Position 6 is the first stored tile, which opens its address in the page.
        page.gridView.performItemClick(null, 6, 0);
        assertEquals("https://example.net/", loaded(page));
        // the page arrived: it is the current entry of the web view's history
        shadowOf(page.webView).pushEntryToHistory("https://example.net/");
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The icon arrives through the chrome client, as a loaded page would deliver it.
        shadowOf(page.webView).getWebChromeClient().onReceivedIcon(page.webView, icon);
        // The icon is saved under the site's host with ".jpg", in the app's files directory.
        File saved = new File(pages.getFilesDir(), "example.net.jpg");
        BrowsingTest.waitFor(() -> saved.exists() && !pages.clearPending
                && saved.getPath().equals(BrowsingTest.prefs("URLHOMESHORTCUT").getString("Path0", "")));
        assertTrue(saved.exists());
        // the built-in tiles are never stored: the tile keeps its slot, the trailing one follows
        assertEquals("https://example.net/", BrowsingTest.prefs("URLHOMESHORTCUT").getString("URL0", ""));
        // Storing the icon keeps the stored size at 2.
        assertEquals(2, BrowsingTest.prefs("URLHOMESHORTCUT").getInt("SIZE", 0));
    }
}
