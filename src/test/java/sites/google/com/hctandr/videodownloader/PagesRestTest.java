/*
 * Checks further parts of the Pages activity under Robolectric: single starts from the menu's
 * gallery row, the desktop row's confirmation popup, the mini-player driven from stored
 * PlayingList preferences, and next-result loading for search pages. It also checks how Pages
 * picks up lists changed in LinkList once it is paused and resumed. Tests share the start-up
 * helpers of PagesTest, PagesMenuTest and BrowsingTest, and they read public fields of Pages to
 * see state such as taskRunning, playState and pageUrls.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Pages: the menu's gallery and desktop rows, the mini-player's next and close, search results, lists after LinkList. */
@RunWith(RobolectricTestRunner.class)
public class PagesRestTest {

    /** The gallery opens once however often its row is tapped meanwhile; desktop mode asks first. */
    @Test
    public void galleryAndDesktopRowsOfTheMenu() throws Exception {
        Pages pages = PagesMenuTest.open();
        pages.menuButton.performClick();
        View gallery = pages.menuPopup.getContentView().findViewById(R.id.laygallery);
        // The first tap closes the menu and starts the gallery; the second tap comes while that
        // start is pending.
        gallery.performClick();
        assertFalse(pages.menuPopup.isShowing());
        gallery.performClick();
        // Exactly one gallery intent was started.
        assertEquals(GallaryA.class.getName(), PagesMenuTest.started(pages).getComponent().getClassName());
        BrowsingTest.idle(500);
        // After half a second no second start has appeared, and the running flag is reset.
        assertNull(shadowOf(pages).getNextStartedActivity());
        assertFalse(pages.taskRunning);

        // The desktop row does not switch at once: it closes the menu and shows a popup with a
        // don't-show-again box.
        PagesMenuTest.menu(pages, R.id.laydesktop);
        assertFalse(pages.menuPopup.isShowing());
        assertTrue(pages.popupWindow.isShowing());
        assertTrue(PagesMenuTest.popup(pages, R.id.chkdontshow) != null);
    }

    /** Next plays the next file; closing the mini-player keeps the bar's button for the list. */
    @Test
    public void miniPlayerNextAndClose() throws Exception {
        String a = PagesMediaTest.track("a.mp3");
        String b = PagesMediaTest.track("b.mp3");
        // Stored player state: a list of two files, with the first one playing.
        BrowsingTest.prefs("PlayingList").edit().putInt("beingviewpager", 3).putBoolean("isplaying", true)
                .putString("playingpath", a).putInt("Nfile", 2).putString("ppath0", a).putString("ppath1", b)
                .putBoolean("mispause", false).putInt("islooping", 2).commit();
        PagesTest.savePages("");
        Pages pages = PagesTest.startPages();
        // Pages resumes playback from these preferences at start; the test waits for it before
        // pressing anything.
        BrowsingTest.waitFor(() -> pages.playState == 1);
        // The play button opens the mini-player panel.
        pages.playButton.performClick();
        assertTrue(pages.panelActive);
        // The panel's list reaches the two stored files.
        BrowsingTest.waitFor(() -> pages.itemCount == 2);
        // Next moves to b and playback runs again.
        pages.playerDialog.getContentView().findViewById(R.id.ppnext).performClick();
        BrowsingTest.waitFor(() -> b.equals(pages.playingPath) && pages.playState == 1);
        assertFalse(pages.altModeRequested);

        // A second press closes the panel and collapses it, but the button stays visible.
        pages.playButton.performClick();
        assertFalse(pages.playerDialog.isShowing());
        assertFalse(pages.panelActive || pages.panelExpanded);
        assertEquals(View.VISIBLE, pages.playButton.getVisibility());
    }

    /**
     * Opens the page popup, checks that its next-results row is shown, taps it and returns the
     * confirmation dialog.
     */
    static AlertDialog nextResults(Pages.PageItem item, Pages pages) {
        assertTrue(item.starIcon.performLongClick());
        View row = pages.popup.getContentView().findViewById(R.id.ppnextresults);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        assertFalse(pages.popup.isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A short idle lets work posted by the click run before the caller checks the result.
     */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        BrowsingTest.idle(50);
    }

    /** A search page's popup loads the results that come next; Cancel loads nothing; other pages have no such row. */
    @Test
    public void nextResultsOfASearch() throws Exception {
        String search = "https://www.google.com/search?q=cats";
        PagesTest.savePages(search);
        Pages pages = PagesTest.startPages();
        Pages.PageItem item = pages.currentItem();
        BrowsingTest.waitFor(() -> search.equals(PagesTest.loaded(item)));

        AlertDialog dialog = nextResults(item, pages);
        // The message is built from the query and the next offset: offset 10 shows results 11 to
        // 20.
        assertEquals("Results 11 to 20 for \"cats\"",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The offset is appended as &start=10 and also becomes the stored address of page 0.
        assertEquals(search + "&start=10", PagesTest.loaded(item));
        assertEquals(search + "&start=10", pages.pageUrls.get(0));
        press(nextResults(item, pages), DialogInterface.BUTTON_POSITIVE);
        // The next round replaces the offset rather than adding a second one: &start=20.
        assertEquals(search + "&start=20", PagesTest.loaded(item));
        AlertDialog cancelled = nextResults(item, pages);
        // Cancel closes the dialog and loads nothing, so the page stays at &start=20.
        press(cancelled, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cancelled.isShowing());
        assertEquals(search + "&start=20", PagesTest.loaded(item));

        // Bing counts from one with first=: offset 10 gives &first=11.
        assertEquals(search.replace("google", "bing") + "&first=11", Pages.resultsPage(search.replace("google", "bing"), 10));
        // On a page that is not a search, the popup hides the next-results row.
        PagesTest.enter(item.urlInput, "https://example.org/");
        BrowsingTest.waitFor(() -> "https://example.org/".equals(pages.pageUrls.get(0)));
        item.starIcon.performLongClick();
        assertEquals(View.GONE, pages.popup.getContentView().findViewById(R.id.ppnextresults).getVisibility());
    }

    /** A link chosen in LinkList, opened from the menu, loads in the page that opened it. */
    @Test
    public void aLinkChosenInLinkListLoadsInThePage() throws Exception {
        LinkListTest.saveLists();
        PagesTest.savePages(PagesMenuTest.PAGE);
        // Built directly with an empty intent, so Pages starts from the stored page list.
        ActivityController<Pages> controller = Robolectric.buildActivity(Pages.class, new Intent()).setup();
        Pages pages = controller.get();
        BrowsingTest.waitFor(() -> pages.currentItem() != null && PagesTest.loaded(pages.currentItem()) != null);
        // The lists row starts LinkList; the helper builds LinkList from that intent.
        PagesMenuTest.menu(pages, R.id.laylists);
        LinkList list = LinkListTest.start(PagesMenuTest.started(pages));
        LinkListTest.click(list, list.bookmarksTab);
        android.widget.AdapterView<?> bookmarks = LinkListTest.shown(list, R.id.favorlistview);
        bookmarks.performItemClick(bookmarks.getChildAt(1), 1, 0);
        // LinkList finishes once a link is chosen.
        LinkListTest.waitFor(list::isFinishing);
        // Pages picks up the choice when it resumes; without this cycle nothing is loaded.
        controller.pause().resume();
        BrowsingTest.waitFor(() -> "https://example.org/".equals(PagesTest.loaded(pages.currentItem())));
        assertEquals("https://example.org/", PagesTest.loaded(pages.currentItem()));
        assertEquals("https://example.org/", pages.currentItem().urlInput.getText().toString());
    }

    /** Back from LinkList, changed bookmarks are read again (blank entries skipped) and the home's recent sites are rebuilt. */
    @Test
    public void listsChangedElsewhereAreReadAgain() throws Exception {
        PagesTest.savePages("");
        ActivityController<Pages> controller = Robolectric.buildActivity(Pages.class, new Intent()).setup();
        Pages pages = controller.get();
        BrowsingTest.waitFor(() -> pages.currentItem() != null);
        Pages.PageItem item = pages.currentItem();
        BrowsingTest.waitFor(() -> item.emptyText.getVisibility() == View.VISIBLE);

        // SIZE 3 with URL1 absent gives one blank entry, which must be skipped.
        BrowsingTest.prefs("URLLIST").edit().putInt("SIZE", 3).putString("URL0", "https://a.org/")
                .putString("URL2", "https://c.org/").commit();
        BrowsingTest.prefs("Settings").edit().putInt("isvaforuprequireupdte", 3).commit();
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VisitedPath");
        folder.mkdirs();
        // Two visited records, oldest first; the second has an empty title.
        try (FileWriter log = new FileWriter(new File(folder, "pp0.txt"))) {
            log.write("IFBUrlhttps://old.org/IFB_TitleOldIFB_DATE1\nIFBUrlhttps://new.org/IFB_TitleIFB_DATE2\n");
        }
        // Resuming makes Pages read the bookmarks and the visited log again.
        controller.pause().resume();
        BrowsingTest.waitFor(() -> item.recentList.getVisibility() == View.VISIBLE && pages.bookmarkUrls.length() > 0);
        // The bookmarks are kept as one string, each address followed by a newline.
        assertEquals("https://a.org/\nhttps://c.org/\n", pages.bookmarkUrls);
        // With recent sites present, the empty-home text is hidden.
        assertEquals(View.GONE, item.emptyText.getVisibility());
        assertEquals(2, item.recentList.getAdapter().getCount());
        // The newest record comes first; with no title its address also serves as its extra text.
        assertEquals("https://new.org/", pages.historyList.get(0).label);
        assertEquals("https://new.org/", pages.historyList.get(0).extra);
        assertEquals("Old", pages.historyList.get(1).extra);
    }
}
