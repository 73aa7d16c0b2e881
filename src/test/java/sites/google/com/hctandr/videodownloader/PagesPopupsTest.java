/*
 * Drives the Pages activity under Robolectric through the long-press popups of a page. It covers
 * links, media links and the page itself. Each test starts from one stored page showing ONE. It
 * fakes a long press by setting the shadow web view's hit-test result and calling its long-click
 * listener directly. It then clicks rows of whatever popup or dialog Pages put in its fields
 * (popupWindow, optionsPopup, dialog, urlDialog, popup) and checks loads, started intents, files
 * on disk and stored preferences. Downloads are served by a local HttpServer, and blocking is
 * checked through the web view client's shouldInterceptRequest.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Pages: the popups of a page's links and of the page itself, blocking and unblocking a page. */
@RunWith(RobolectricTestRunner.class)
public class PagesPopupsTest {

    /**
     * Shares PagesTest's address so the page stored by PagesTest.savePages and the one checked
     * here are the same string.
     */
    static final String ONE = PagesTest.ONE;

    /** Pages with one page showing ONE. */
    static Pages.PageItem page(Pages[] out) throws Exception {
        // Stores a single page, so the activity opens on page 1 of 1 with ONE.
        PagesTest.savePages(ONE);
        Pages pages = PagesTest.startPages();
        // The array is a second return value: callers need the activity as well as its page item.
        out[0] = pages;
        Pages.PageItem item = pages.currentItem();
        // Returns only once the web view has loaded ONE, so later presses act on a loaded page.
        BrowsingTest.waitFor(() -> ONE.equals(PagesTest.loaded(item)));
        return item;
    }

    /** A long press in the page's web view on something of the given hit type. */
    static boolean press(Pages.PageItem item, int type, String extra) {
        // The listener reads the hit-test result, so the type and extra set here decide which
        // popup it builds.
        shadowOf(item.webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // Robolectric's web view passes no long press on: it is given as the web view gives it.
        return shadowOf(item.webView).getOnLongClickListener().onLongClick(item.webView);
    }

    /**
     * The view with that id must be a TextView, or the cast throws.
     */
    static String text(View box, int id) {
        return ((TextView) box.findViewById(id)).getText().toString();
    }

    /**
     * Media links and image links show urlDialog rather than popupWindow, so their rows are looked
     * up there.
     */
    static View mediaRow(Pages pages, int id) {
        return pages.urlDialog.findViewById(id);
    }

    /** A link opens in the page or a new page, downloads; a media link previews in DownloadPreview. */
    @Test
    public void linkPopupOpensDownloadsAndPreviews() throws Exception {
        Pages[] holder = new Pages[1];
        Pages.PageItem item = page(holder);
        Pages pages = holder[0];
        // The listener returns true for a link, and the popup's header is the pressed address.
        assertTrue(press(item, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/a"));
        assertEquals("https://example.org/a", text(pages.popupWindow.getContentView(), R.id.plheader));
        // Open loads the link in the same page and closes the popup.
        pages.popupWindow.getContentView().findViewById(R.id.plopen).performClick();
        assertFalse(pages.popupWindow.isShowing());
        assertEquals("https://example.org/a", PagesTest.loaded(item));

        // A second press on another link; its popup is reached through optionsPopup here.
        press(item, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/b");
        pages.optionsPopup.getContentView().findViewById(R.id.plopennew).performClick();
        // Open in new page adds a second page and makes it current, so the counter reads "2/2".
        BrowsingTest.waitFor(() -> pages.currentPage == 2 && pages.currentItem() != null);
        assertEquals("2/2", pages.pageCounter.getText().toString());
        Pages.PageItem second = pages.currentItem();
        BrowsingTest.waitFor(() -> "https://example.org/b".equals(PagesTest.loaded(second)));
        // The first page keeps the link it opened before.
        assertEquals("https://example.org/a", PagesTest.loaded(item));

        // Port 0 lets the system pick a free loopback port, read back when the address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A fixed length of 3000 with 3000 zero bytes lets the file size alone show the whole
            // body arrived.
            exchange.sendResponseHeaders(200, 3000);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[3000]);
            }
        });
        server.start();
        try {
            String doc = "http://127.0.0.1:" + server.getAddress().getPort() + "/f/report.pdf";
            press(second, WebView.HitTestResult.SRC_ANCHOR_TYPE, doc);
            pages.popupWindow.getContentView().findViewById(R.id.pldownload).performClick();
            // Downloads land in the Ifbrowser folder of external storage, named by the link's last
            // path segment.
            File file = new File(Environment.getExternalStorageDirectory(), "Ifbrowser/report.pdf");
            // The download runs in the background, so the test polls until the file reaches full
            // size.
            BrowsingTest.waitFor(() -> file.length() == 3000);
            assertEquals(3000, file.length());
            // download as: the name typed, the link's extension kept
            press(second, WebView.HitTestResult.SRC_ANCHOR_TYPE, doc);
            pages.popupWindow.getContentView().findViewById(R.id.pldownloadas).performClick();
            // Download as first proposes the link's file name, "report.pdf".
            EditText name = (EditText) pages.dialog.findViewById(R.id.psname);
            assertEquals("report.pdf", name.getText().toString());
            name.setText("notes");
            pages.dialog.findViewById(R.id.psok).performClick();
            assertFalse(pages.dialog.isShowing());
            // The typed "notes" plus the link's ".pdf" gives "notes.pdf", written next to the
            // first download.
            File named = new File(file.getParentFile(), "notes.pdf");
            BrowsingTest.waitFor(() -> named.length() == 3000);
            assertEquals(3000, named.length());
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }

        // a link to a video: the media dialog, whose preview starts DownloadPreview
        String video = "https://cdn.example.org/v/clip.mp4?s=1";
        // An address ending in .mp4 (query ignored) opens the media dialog, not the link popup.
        press(second, WebView.HitTestResult.SRC_ANCHOR_TYPE, video);
        assertTrue(pages.urlDialog.isShowing());
        assertEquals(video, ((TextView) mediaRow(pages, R.id.pmheader)).getText().toString());
        // For a plain video link there is no surrounding link to open, so that row is hidden.
        assertEquals(View.GONE, mediaRow(pages, R.id.pmopenlink).getVisibility());
        mediaRow(pages, R.id.pmpreview).performClick();
        assertFalse(pages.urlDialog.isShowing());
        // The preview row starts an activity; the shadow hands back its intent.
        Intent preview = shadowOf(pages).getNextStartedActivity();
        assertEquals(DownloadPreview.class.getName(), preview.getComponent().getClassName());
        Bundle bundle = preview.getBundleExtra("VIDEOURL");
        assertEquals(video, bundle.getString("URL"));
        // TITLEURL is the last path segment without the query: ".../v/clip.mp4?s=1" gives
        // "clip.mp4".
        assertEquals("clip.mp4", bundle.getString("TITLEURL"));
        assertEquals(pages.downloadDir, bundle.getString("Path"));
    }

    /** A press on no address shows nothing; an image link whose address is not known only closes; no file name. */
    @Test
    public void emptyAddressesOpenNothing() throws Exception {
        Pages[] holder = new Pages[1];
        Pages.PageItem item = page(holder);
        Pages pages = holder[0];
        // With an empty address the listener returns false, and no link popup is ever created.
        assertFalse(press(item, WebView.HitTestResult.SRC_ANCHOR_TYPE, ""));
        assertNull(pages.popupWindow);
        // An image link is handled, but through the media dialog.
        assertTrue(press(item, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://img.example.org/p.png"));
        // the web view has not given the link around the image (requestFocusNodeHref)
        assertEquals(View.VISIBLE, mediaRow(pages, R.id.pmopenlink).getVisibility());
        // With no known surrounding link the row only closes the dialog: the page and its URL bar
        // stay at ONE.
        mediaRow(pages, R.id.pmopenlink).performClick();
        assertFalse(pages.urlDialog.isShowing());
        assertEquals(ONE, PagesTest.loaded(item));
        assertEquals(ONE, item.urlInput.getText().toString());
        // download as with no name: the dialog stays for one; Cancel closes it
        press(item, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.org/f/a.pdf");
        pages.popupWindow.getContentView().findViewById(R.id.pldownloadas).performClick();
        EditText name = (EditText) pages.dialog.findViewById(R.id.psname);
        // A name of only a space counts as none after trimming.
        name.setText(" ");
        pages.dialog.findViewById(R.id.psok).performClick();
        // The dialog stays open and the field is emptied, ready for a name.
        assertTrue(pages.dialog.isShowing());
        assertEquals("", name.getText().toString());
        pages.dialog.findViewById(R.id.pscancel).performClick();
        assertFalse(pages.dialog.isShowing());
        // Cancel also clears the flag Pages keeps while this dialog is up.
        assertFalse(pages.dialogShown);
    }

    /**
     * Asks the page's web view client for the answer to a request; null means the request is not
     * intercepted.
     */
    static String answer(Pages.PageItem item, String url) {
        WebResourceResponse response = shadowOf(item.webView).getWebViewClient().shouldInterceptRequest(item.webView, url);
        if (response == null) {
            return null;
        }
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole body
        // at once.
        String body = new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
        try {
            // Closing errors are ignored; the body has already been read.
            response.getData().close();
        } catch (Exception ignored) {
        }
        return body;
    }

    /** The page popup blocks the page (its requests get the blocked answer) and unblocks it. */
    @Test
    public void pagePopupBlocksAndUnblocks() throws Exception {
        Pages[] holder = new Pages[1];
        Pages.PageItem item = page(holder);
        Pages pages = holder[0];
        // Before blocking, requests of the page pass through.
        assertNull(answer(item, ONE + "/ad.js"));
        // A long press on the star opens the page popup, headed by the page's address.
        assertTrue(item.starIcon.performLongClick());
        View box = pages.popup.getContentView();
        assertEquals(ONE, text(box, R.id.ppheader));
        assertEquals(pages.getString(R.string.blockthis), text(box, R.id.ppblock));
        // Blocking replaces the page with loaded data that names ONE and closes the popup.
        box.findViewById(R.id.ppblock).performClick();
        BrowsingTest.waitFor(() -> shadowOf(item.webView).getLastLoadData() != null);
        assertFalse(pages.popup.isShowing());
        assertTrue(shadowOf(item.webView).getLastLoadData().data.contains(ONE));
        // The block list is stored in AD_HOST1 as entry Ads0 with count Adhost1.
        assertEquals(ONE, BrowsingTest.prefs("AD_HOST1").getString("Ads0", ""));
        assertEquals(1, BrowsingTest.prefs("AD_HOST1").getInt("Adhost1", 0));
        assertTrue(answer(item, ONE + "/ad.js").contains(pages.getString(R.string.pageblocked)));
        // The block is also recorded in historyData, in the IFBUrl...IFB_Title record form.
        assertTrue(pages.historyData.startsWith("IFBUrl" + ONE + "IFB_Title"));

        // A second long press shows the unblock label filled with the blocked address.
        item.starIcon.performLongClick();
        TextView unblock = (TextView) pages.popup.getContentView().findViewById(R.id.ppblock);
        assertEquals(pages.getString(R.string.unblockentry, ONE), unblock.getText().toString());
        unblock.performClick();
        // The status view shows while unblocking runs and is hidden when it ends.
        assertEquals(View.VISIBLE, pages.findViewById(R.id.statusView).getVisibility());
        BrowsingTest.waitFor(() -> pages.findViewById(R.id.statusView).getVisibility() == View.GONE);
        // The in-memory list and the stored count are both emptied, so requests pass again.
        assertTrue(pages.adHosts.isEmpty());
        assertEquals(0, BrowsingTest.prefs("AD_HOST1").getInt("Adhost1", 0));
        assertNull(answer(item, ONE + "/ad.js"));
        // the page shown is loaded again (AdHostCleaner sets its cache mode first: online, the default)
        assertEquals(WebSettings.LOAD_DEFAULT, item.webView.getSettings().getCacheMode());
        assertEquals(ONE, PagesTest.loaded(item));
    }
}
