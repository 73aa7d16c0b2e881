/*
 * Robolectric tests that drive the Pages activity's menu and check results through shared
 * preferences, started intents and web view shadows. open() stores one page with
 * PagesTest.savePages before starting Pages, so the activity starts on that page, and it waits
 * until that page has been loaded. menu() taps the menu button and then a row of menuPopup.
 * popup() finds views in popupWindow, which the rows open. note() reads the stored My Note text. A
 * test that saves page text must answer the page's script through script(), because Robolectric's
 * web view runs no JavaScript.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Pages' menu: page content to My Note, desktop mode, the other screens, saving the page, page tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesMenuTest {

    /**
     * The single page open() stores; the page shown once Pages starts.
     */
    static final String PAGE = "https://example.org/page";
    /**
     * A second address, used as another page or as a history entry.
     */
    static final String PREV = "https://example.org/prev";

    /**
     * savePages must run before startPages, because Pages reads the stored page list when it is
     * created.
     */
    static Pages open() throws InterruptedException {
        PagesTest.savePages(PAGE);
        Pages pages = PagesTest.startPages();
        BrowsingTest.waitFor(() -> PAGE.equals(PagesTest.loaded(pages.currentItem())));
        return pages;
    }

    /** Opens the menu and taps its row. */
    static void menu(Pages pages, int row) {
        // menuPopup is read after the click, so the button must be clicked first for the row to be
        // found.
        pages.menuButton.performClick();
        pages.menuPopup.getContentView().findViewById(row).performClick();
    }

    /**
     * Views of whichever popup a menu row put in popupWindow, such as the note, the desktop
     * warning or the page tools.
     */
    static View popup(Pages pages, int id) {
        return pages.popupWindow.getContentView().findViewById(id);
    }

    static String note() {
        // Empty text when no note has been saved yet.
        return BrowsingTest.prefs("ifbroswerpad").getString("content1", "");
    }

    /** What the script of a page in the web view can call under the name. */
    static java.util.List<String> scriptMethods(android.webkit.WebView view, String name) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // getMethods lists only public methods, Object's included, so the annotation filter keeps
        // just the ones a page script may call; the test below expects exactly processContent.
        for (java.lang.reflect.Method method : shadowOf(view).getJavascriptInterface(name).getClass().getMethods()) {
            if (method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                names.add(method.getName());
            }
        }
        return names;
    }

    /** The page's script hands text over, as window.INTERFACE.processContent(text); the engine calls a bridge whatever its class's access. */
    static void script(android.webkit.WebView view, String text) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("INTERFACE");
        java.lang.reflect.Method method = bridge.getClass().getMethod("processContent", String.class);
        method.setAccessible(true);
        method.invoke(bridge, text);
    }

    /** Chosen pieces (the link long-pressed too) go into My Note; with the page text they wait for the page's bridge; none chosen saves nothing. */
    @Test
    public void pageContentGoesToMyNote() throws Exception {
        Pages pages = open();
        // the link long-pressed in the page is the note's Link
        String link = "https://example.org/link";
        // PagesPopupsTest.press simulates a long-press that reports an anchor hit with this link.
        PagesPopupsTest.press(pages.currentItem(), android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        // popupWindow is dismissed first, so the note popup the menu opens next is the one popup()
        // reads.
        pages.popupWindow.dismiss();
        menu(pages, R.id.layaddnote);
        ((EditText) popup(pages, R.id.ednotetitle)).setText("My title");
        // The Link box can be ticked because a link was long-pressed before.
        assertTrue(popup(pages, R.id.chknotelink).isEnabled());
        popup(pages, R.id.chknotelink).performClick();
        popup(pages, R.id.btnnotesave).performClick();
        // Title and URL start ticked, so with Link added the note is "My title", the page address
        // and the link, each followed by a newline.
        assertEquals("My title\n" + PAGE + "\n" + link + "\n", note());
        assertFalse(pages.popupWindow.isShowing());

        menu(pages, R.id.layaddnote);
        CheckBox title = (CheckBox) popup(pages, R.id.chknotetitle);
        CheckBox url = (CheckBox) popup(pages, R.id.chknoteurl);
        // Unticking both title and URL leaves nothing chosen for the save that follows.
        title.performClick();
        url.performClick();
        popup(pages, R.id.btnnotesave).performClick();
        // With nothing chosen, the save marks the URL box in this colour and keeps the popup open
        // instead of writing.
        assertEquals(Color.parseColor("#E68080"), url.getCurrentTextColor());
        assertTrue(pages.popupWindow.isShowing());
        url.performClick();
        // Ticking a box again returns the marked text to black.
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        popup(pages, R.id.chknotebody).performClick();
        popup(pages, R.id.btnnotesave).performClick();
        // The body is not written at once: the web view is sent a javascript: URL, and the note is
        // only written when the page answers through its bridge.
        assertTrue(PagesTest.loaded(pages.currentItem()).startsWith("javascript:window.INTERFACE.processContent"));
        script(pages.currentItem().webView, "Body text");
        BrowsingTest.waitFor(() -> note().startsWith(PAGE + "\nBody text"));
        // The new entry, "PAGE\nBody text\n", is put before the older note with one blank line
        // between them.
        assertEquals(PAGE + "\nBody text\n\nMy title\n" + PAGE + "\n" + link + "\n", note());

        // The address alone, from the popup's second part.
        menu(pages, R.id.layaddnote);
        popup(pages, R.id.chkpageurl).performClick();
        popup(pages, R.id.btnpagesave).performClick();
        // The address-only entry "PAGE\n" is again placed before the older text, separated by an
        // empty line.
        assertTrue(note().startsWith(PAGE + "\n\n" + PAGE + "\nBody text"));
    }

    /** A page's script reaches processContent alone, and its text counts only while its page is the one shown. */
    @Test
    public void onlyThePageShownAnswersThroughItsBridge() throws Exception {
        // Two pages are stored and PAGE, the last of them, is shown; waiting for record 0 makes
        // sure the other page has a web view with its own bridge.
        PagesTest.savePages(PREV, PAGE);
        Pages pages = PagesTest.startPages();
        BrowsingTest.waitFor(() -> pages.pageRecords.get(0) != null);
        assertEquals(java.util.List.of("processContent"), scriptMethods(pages.currentItem().webView, "INTERFACE"));
        menu(pages, R.id.layaddnote);
        popup(pages, R.id.chknotebody).performClick();
        popup(pages, R.id.btnnotesave).performClick();
        // An answer from the page that is not shown; the short idle gives it time to reach the
        // note if it were going to.
        script(pages.pageRecords.get(0).webView, "Other page");
        BrowsingTest.idle(100);
        script(pages.currentItem().webView, "Body text");
        BrowsingTest.waitFor(() -> note().contains("Body text"));
        assertFalse(note().contains("Other page"));
    }

    /** Desktop mode after the warning, then without it once "don't show again" was ticked. */
    @Test
    public void desktopModeTogglesUserAgent() throws Exception {
        Pages pages = open();
        android.webkit.WebSettings settings = pages.currentItem().webView.getSettings();
        menu(pages, R.id.laydesktop);
        ((CheckBox) popup(pages, R.id.chkdontshow)).setChecked(true);
        popup(pages, R.id.btndesktopok).performClick();
        assertTrue(settings.getUserAgentString().contains("Windows"));
        // The desktop flag is stored per page, under the preferences of page 0.
        assertTrue(BrowsingTest.prefs("BkPage0").getBoolean("Enabledesktop", false));
        assertTrue(BrowsingTest.prefs("Settings").getBoolean("dontshowdesktopwarn", false));
        assertFalse(pages.popupWindow.isShowing());
        // The page is still the one first loaded.
        assertEquals(PAGE, PagesTest.loaded(pages.currentItem()));

        menu(pages, R.id.laydesktop);
        assertFalse(pages.popupWindow.isShowing());
        // String.valueOf makes a null user agent into the text "null", so contains cannot throw.
        assertFalse(String.valueOf(settings.getUserAgentString()).contains("Windows"));
        assertFalse(BrowsingTest.prefs("BkPage0").getBoolean("Enabledesktop", true));
    }

    static Intent started(Pages pages) throws InterruptedException {
        // peek waits without taking the intent from the queue; getNextStartedActivity then takes
        // it, so each call returns the next activity started.
        BrowsingTest.waitFor(() -> shadowOf(pages).peekNextStartedActivity() != null);
        return shadowOf(pages).getNextStartedActivity();
    }

    /** The gallery, My Note and the lists open from the menu, and this app's pages. */
    @Test
    public void menuOpensOtherScreens() throws Exception {
        Pages pages = open();
        menu(pages, R.id.laygallery);
        Intent gallery = started(pages);
        assertEquals(GallaryA.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBundleExtra("BottomPixA").getInt("BottomPix") > 0);
        // The gallery row stores -1 under Istatus and the note row stores 1.
        assertEquals(-1, BrowsingTest.prefs("RECENTLIST").getInt("Istatus", 0));

        menu(pages, R.id.laynote);
        assertEquals(mynote.class.getName(), started(pages).getComponent().getClassName());
        assertEquals(1, BrowsingTest.prefs("RECENTLIST").getInt("Istatus", 0));

        menu(pages, R.id.laylists);
        Intent lists = started(pages);
        assertEquals(LinkList.class.getName(), lists.getComponent().getClassName());
        assertTrue(lists.getBundleExtra("Gotopager").getBoolean("CallformPager"));

        menu(pages, R.id.layrate);
        // The rate row opens the store's market URI for this package.
        assertEquals("market://details?id=" + pages.getPackageName(), started(pages).getDataString());
        menu(pages, R.id.laypagetools);
        // App info sits in the page tools popup, which must be opened first.
        popup(pages, R.id.layappinfo).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(pages).getAction());
    }

    /** Save the page under its title (its address, as Robolectric's web view gives it). */
    @Test
    public void savePageUnderItsTitle() throws Exception {
        Pages pages = open();
        menu(pages, R.id.laysaveas);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's EditText is the first child of the appcompat custom frame.
        EditText name = (EditText) ((android.widget.FrameLayout) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        assertEquals("https example org page.mht", name.getText().toString());
        name.setText("kept");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle lets the save finish, so the name typed is kept in fileTitle and the dialog
        // flag is cleared.
        BrowsingTest.idle(100);
        assertEquals("kept", pages.fileTitle);
        assertFalse(pages.dialogOpen);
    }

    /** The page tools: the text read in the page; the pages it went through, a row opens in a new page. */
    @Test
    public void pageToolsReadAndList() throws Exception {
        // Page 0's saved history, one address per line, with the current page first.
        BrowsingTest.prefs("BkPage0").edit().putString("BackwardHistory", PAGE + "\n" + PREV + "\n").commit();
        Pages pages = open();
        menu(pages, R.id.laypagetools);
        popup(pages, R.id.layread).performClick();
        assertFalse(pages.popupWindow.isShowing());
        // The reply a page script would give for the read action is called directly on the
        // activity.
        pages.processContent("Plain <text>");
        BrowsingTest.idle(100);
        // The text is HTML-escaped before it is loaded as data, so "<text>" shows as
        // "&lt;text&gt;".
        assertTrue(shadowOf(pages.currentItem().webView).getLastLoadDataWithBaseURL().data.contains("Plain &lt;text&gt;"));

        menu(pages, R.id.laypagecontent);
        // The history row is in extractPopup, which opens from the page content row.
        pages.extractPopup.getContentView().findViewById(R.id.layhistory).performClick();
        ListView list = (ListView) popup(pages, R.id.itemslist);
        // There is one row for each of the two saved history entries.
        assertEquals(2, list.getAdapter().getCount());
        // The new-page button of row 1 (PREV) opens it as a second page, which becomes page 2 of
        // 2, counted from 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.itemrownew).performClick();
        BrowsingTest.waitFor(() -> pages.pageUrls.size() == 2);
        assertEquals(PREV, pages.pageUrls.get(1));
        assertEquals(2, pages.currentPage);
    }
}
