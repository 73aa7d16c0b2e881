/*
 * Robolectric tests drive MainActivity and DownloadPr against a local HttpServer that is started
 * before each test and builds every page and file body from the request path, so names and sizes
 * can be predicted. The tests call the web view's client callbacks by hand through Robolectric
 * shadows. They then pump the main looper with waitFor until background work has posted its
 * results, and check views, started intents, shared preferences and files in the Ifbrowser folder.
 * The release latch holds /slow/ responses so that a running download can be observed, and
 * stopServer opens it so no handler thread stays blocked.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Media found on pages and downloads, served by a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MediaDownloadTest {
    /**
     * Created anew for each test in startServer and stopped in stopServer.
     */
    HttpServer server;
    /**
     * Assigned only after the server starts, yet the handler reads it while answering a request,
     * which only comes once setup has finished.
     */
    String base;
    /** Files under /slow/ are sent once it is released. */
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * Where the tests expect finished downloads to be written, under Robolectric's external
     * storage directory.
     */
    final File downloads = new File(Environment.getExternalStorageDirectory(), "Ifbrowser");

    /**
     * Pages under /www.tiktok.com/ hold a sound with its title, under /www.snapchat.com/ a video;
     * a link with efg= is refused; any other path ending in digits.ext gives that many KB.
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool of threads, so a /slow/ request held on the latch does not stop other requests
        // from being answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] data;
            if (path.startsWith("/slow/")) {
                try {
                    // Waits at most 10 seconds and then serves the file anyway; an interrupt is
                    // ignored so a response is still sent.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            if (path.startsWith("/www.tiktok.com/")) {
                data = ("<html>\n<script>{\"id\":\"1\",\"title\":\"Theme: song\",\"playUrl\":\"https"
                        + base.substring(4) + "/a/theme.mp3\",\"x\":1}</script>\n</html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/www.snapchat.com/")) {
                // The slashes are escaped as JSON writes them, while the test expects base +
                // "/v/snap6.mp4", so the activity has to unescape them.
                data = ("{\"snapId\":\"abc123\",\"mediaUrl\":\"" + base + "\\/v\\/snap6.mp4\"}").getBytes(StandardCharsets.UTF_8);
            } else {
                // The pattern matches only at the end of the path, never the query:
                // "/v/first2.mp4" gives 2 * 1024 = 2048 bytes, and "/page.html" has no digits and
                // gives 100 bytes.
                Matcher digits = Pattern.compile("(\\d+)\\.\\w+$").matcher(path);
                data = new byte[digits.find() ? Integer.parseInt(digits.group(1)) * 1024 : 100];
            }
            // Only the status depends on the query: "efg=" gives 403, but the same body of
            // data.length bytes is still sent.
            exchange.sendResponseHeaders(query != null && query.contains("efg=") ? 403 : 200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opens the latch before stopping, so any handler still waiting returns at once; stop(0)
        // waits for nothing.
        release.countDown();
        server.stop(0);
    }

    static void idle(long millis) {
        // Moves Robolectric's main-looper clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, its clock moving on, until the workers have posted what they do. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms looper time plus 25 ms real sleep, about 5 s of real time,
        // which lets worker threads move on; if the condition never holds it returns silently and
        // the later assertions fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(25);
        }
        // One more pass runs whatever was posted right after the condition became true.
        idle(50);
    }

    static ActivityController<MainActivity> start() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        waitFor(() -> a.statusText2 != null && a.gridView != null && a.gridView.getCount() > 6);
        return controller;
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static String text(View box, int id) {
        return ((TextView) box.findViewById(id)).getText().toString();
    }

    /** Waits until the download of the named file is over, and returns the file. */
    File downloaded(MainActivity a, String name) throws InterruptedException {
        File file = new File(downloads, name);
        // Existence alone is not enough, since the file appears while it is still being written;
        // isRunning must also be false.
        waitFor(() -> file.exists() && !a.isRunning);
        return file;
    }

    @Test
    public void mediaFoundOnAPageAreOfferedInDownloadPr() throws Exception {
        MainActivity a = start().get();
        WebView web = a.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = base + "/www.tiktok.com/music/theme-77";
        web.loadUrl(page);
        client.onPageStarted(web, page, null);
        // An image load does not show the close button; the mp4 load below does.
        client.onLoadResource(web, base + "/i/logo.png");
        assertEquals(View.GONE, a.closeButton.getVisibility());
        client.onLoadResource(web, base + "/v/clip3.mp4?s=1");
        assertEquals(View.VISIBLE, a.closeButton.getVisibility());
        // The page is complete: PageHistoryTask takes its sounds and their titles.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        waitFor(() -> !a.clearing);
        assertEquals(View.VISIBLE, a.closeButton.getVisibility());

        a.closeButton.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        String sound = "https" + base.substring(4) + "/a/theme.mp3";
        // One URL per line, each ending with a newline: the video seen in onLoadResource comes
        // first, then the sound read from the page's script.
        assertEquals(base + "/v/clip3.mp4?s=1\n" + sound + "\n", next.getStringExtra("VideoreceivedStr"));
        assertEquals("IFEmpty\nIFEmpty.mp3\n", next.getStringExtra("Results"));
        DownloadPr pr = Robolectric.buildActivity(DownloadPr.class, next).setup().get();
        StartTest.waitFor(() -> !pr.loading);
        assertEquals("clip3.mp4", pr.allItems.get(0).path);
        // The title "Theme: song" loses its colon in the file name.
        assertEquals("Theme song.mp3", pr.allItems.get(1).path);

        // A Snapchat page names its video only in its HTML (ResolveMediaUrlTask).
        page = base + "/www.snapchat.com/spotlight/abc123";
        // Starting a new page hides the button again until media is found.
        client.onPageStarted(web, page, null);
        assertEquals(View.GONE, a.closeButton.getVisibility());
        client.onPageFinished(web, page);
        waitFor(() -> a.downloadVisible);
        // The escaped "\/" in the page's JSON comes back as plain slashes.
        assertEquals(base + "/v/snap6.mp4", a.pendingUrl2);
        assertEquals(View.VISIBLE, a.closeButton.getVisibility());
        // the sounds of the page before are not offered again
        a.closeButton.performClick();
        assertEquals(base + "/v/snap6.mp4\n", shadowOf(a).getNextStartedActivity().getStringExtra("VideoreceivedStr"));
    }

    @Test
    public void theMediaChosenInDownloadPrAreDownloadedOnReturn() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity a = controller.get();
        // As DownloadPr leaves its queue (SaveQueryUrlsTask); the efg tag is refused by the server.
        prefs("QtmUrls").edit().putInt("totalUrl", 2)
                .putString("QueryUrl1", base + "/v/first2.mp4").putString("QueryName1", "first2.mp4")
                .putString("QueryUrl2", base + "/slow/second3.mp4?efg=eyJ2&s=1").putString("QueryName2", "second3.mp4")
                .commit();
        // Pausing and resuming makes the activity read the queue that was just committed.
        controller.pause().resume();
        // The last one chosen runs first, the other waits; the caption shows both.
        waitFor(() -> a.isRunning);
        a.statusText2.performClick();
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // second3 runs first and is held by the latch on the server, so first2 is still listed as
        // waiting.
        assertTrue(shown, shown.startsWith("second3.mp4") && shown.contains("Waiting: 1\n - first2.mp4"));
        release.countDown();
        File first = downloaded(a, "first2.mp4");

        // Served as 3 * 1024 bytes even though its query carried efg, which drew a 403 status.
        assertEquals(3 * 1024, new File(downloads, "second3.mp4").length());
        assertEquals(2 * 1024, first.length());
        // Once both downloads are done, the queue preferences are emptied.
        assertTrue(prefs("QtmUrls").getAll().isEmpty());
        SharedPreferences list = prefs("VideoLIST");
        assertEquals(2, list.getInt("Ntotalnum", 0));
        // Index 0 is second3, the one that finished first.
        assertEquals("second3.mp4", list.getString("Filename0", ""));
        assertEquals(first.getAbsolutePath(), list.getString("FilePath1", ""));
        // Equals the 2 * 1024 bytes served for first2.mp4.
        assertEquals(2048, list.getLong("FileSize1", 0));
        assertEquals(11, list.getInt("FileType1", 0));
        assertEquals(2, prefs("VideoTobeAdded").getInt("numtobeadded", 0));
        assertTrue(prefs("SORTLIST").getBoolean("downloaded", false));
        // The status line keeps the name of the last download to finish.
        assertEquals("first2.mp4", a.statusText2.getText().toString());
    }

    @Test
    public void aDownloadThePageOffersIsSavedUnderTheNameChosen() throws Exception {
        MainActivity a = start().get();
        // The name comes from the Content-Disposition header, not the URL, and the colon in
        // "report: 4.pdf" is dropped; 4096 bytes show as 4096 / 1024 = "4.00 KB".
        shadowOf(a.webView).getDownloadListener().onDownloadStart(base + "/v/get4.bin?id=9", "",
                "attachment; filename=\"report: 4.pdf\"", "application/pdf", 4096);
        View box = a.saveAsPopup.getContentView();
        assertEquals("report 4.pdf", text(box, R.id.saveasname));
        assertTrue(text(box, R.id.saveasinfo).contains("4.00 KB"));

        box.findViewById(R.id.saveasrename).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // A blank name is not taken: the dialog stays, with the field focused.
        input.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertTrue(input.hasFocus());
        // The Save-As popup stays hidden while the rename dialog is open.
        assertFalse(a.saveAsPopup.isShowing());
        // A name without extension keeps the file's.
        input.setText("Q3 report");
        // "Q3 report" has no extension, so ".pdf" from the current name is added.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        box = a.saveAsPopup.getContentView();
        assertEquals("Q3 report.pdf", text(box, R.id.saveasname));

        box.findViewById(R.id.saveasok).performClick();
        // The server sizes the body from the path "get4.bin" as 4 * 1024 bytes; the query id=9
        // plays no part.
        assertEquals(4096, downloaded(a, "Q3 report.pdf").length());
        assertEquals(1, prefs("VideoLIST").getInt("Ntotalnum", 0));
    }

    @Test
    public void aTikTokVideoWithoutWatermarkThroughTheConverterSites() throws Exception {
        // Mode 5 makes the activity start with the converter site loaded below.
        prefs("Settings").edit().putInt("tikMode", 5).commit();
        MainActivity a = start().get();
        a.urlField.setText("https://www.tiktok.com/@some.one/video/7123?lang=en");
        shadowOf(a.webView).getWebViewClient().onLoadResource(a.webView, base + "/v/tt1.mp4");
        a.closeButton.performClick();
        WebView hidden = a.hiddenWebView;
        assertEquals("https://tiksave.io/", shadowOf(hidden).getLastLoadedUrl());
        // The name is built from the URL: "@some.one" becomes "some one" and the video id 7123
        // follows an underscore.
        assertEquals("some one_7123.mp4", a.baseUrl);
        // The activity registers itself as the page's HTMLOUT interface, so calling it plays the
        // page's script handing back its HTML.
        MainActivity htmlOut = (MainActivity) shadowOf(hidden).getJavascriptInterface("HTMLOUT");

        // Site 5 loads: its form is filled in and sent, then its page is read; it has no link.
        sendForm(hidden);
        assertTrue(shadowOf(hidden).getLastLoadedUrl().contains("getElementById('submiturl')"));
        // The script that reads the page runs only after scriptDelay.
        idle(a.scriptDelay);
        assertTrue(shadowOf(hidden).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.getNonWater("));
        // A page with no link makes the activity show a retry toast, move to mode 6, save it in
        // Settings and load the next site.
        htmlOut.getNonWater("<html><body>Please wait</body></html>");
        waitFor(() -> a.maxRecent == 6);
        assertEquals(a.getString(R.string.retrying), ShadowToast.getTextOfLatestToast());
        assertEquals("https://en.savefrom.net/", shadowOf(hidden).getLastLoadedUrl());
        assertEquals(6, prefs("Settings").getInt("tikMode", 0));

        // Site 6 gives the link: it is offered in the Save-As popup under the video's name.
        sendForm(hidden);
        assertTrue(shadowOf(hidden).getLastLoadedUrl().contains("sf_submit"));
        // The href holds "&amp;" as HTML writes it.
        htmlOut.getNonWater("<html><a href=\"https://sf-converter.com/get?v=7123&amp;t=1\">MP4</a></html>");
        waitFor(() -> a.saveAsPopup != null && a.saveAsPopup.isShowing());
        assertEquals("some one_7123.mp4", text(a.saveAsPopup.getContentView(), R.id.saveasname));
        assertEquals(2, a.downloadMode);
        assertFalse(a.cacheCleared);
    }

    /** The converter page reports it is loaded; the form is filled in, then sent. */
    static void sendForm(WebView hidden) {
        // Progress 100 tells the activity the converter page is loaded, and after about 200 ms it
        // loads a script that fills in the form.
        WebChromeClient chrome = shadowOf(hidden).getWebChromeClient();
        chrome.onProgressChanged(hidden, 100);
        idle(200);
        // The URL is put in the form without its "?lang=en" query.
        assertTrue(shadowOf(hidden).getLastLoadedUrl().contains("'https://www.tiktok.com/@some.one/video/7123'"));
        // The submit script runs only after initialDelay has passed.
        idle(((MainActivity) shadowOf(hidden).getJavascriptInterface("HTMLOUT")).initialDelay);
    }

    @Test
    public void aLinkLongPressedIsCopiedOrDownloaded() throws Exception {
        MainActivity a = start().get();
        a.openLoadedUrl(base + "/page.html");
        String link = base + "/v/doc5.pdf";
        // An anchor hit-test result makes the long press be handled as a link.
        shadowOf(a.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        // Robolectric's web view has no provider to pass a long press on, so it is given as the
        // web view gives it to its listener.
        View.OnLongClickListener press = shadowOf(a.webView).getOnLongClickListener();
        // Returning true means the long press was consumed and the link menu shown.
        assertTrue(press.onLongClick(a.webView));
        View menu = a.controlsPopup.getContentView();
        assertEquals(link, text(menu, R.id.linkheader));
        // Copying puts the link on the clipboard and closes the menu.
        menu.findViewById(R.id.linkcopy).performClick();
        assertFalse(a.controlsPopup.isShowing());
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A second long press opens the menu again for the download choice.
        press.onLongClick(a.webView);
        a.controlsPopup.getContentView().findViewById(R.id.linkdownload).performClick();
        // doc5.pdf is served as 5 * 1024 bytes.
        assertEquals(5 * 1024, downloaded(a, "doc5.pdf").length());
        assertFalse(a.controlsPopup.isShowing());
    }
}
