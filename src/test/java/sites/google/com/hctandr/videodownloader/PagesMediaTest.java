/*
 * Drives the Pages activity under Robolectric against a local HTTPS server that is started before
 * each test and stopped after it. The tests check that media found on a loaded page opens
 * DownloadPr, that a queue left in the QtmUrls preferences is downloaded into the Ifbrowser
 * folder, that the converter flow moves to a second site and downloads the link it reads there,
 * and that the mini-player, file chooser, full-screen view and alerts behave. The server picks
 * each response by request path, so a test chooses file sizes and failures through the URLs it
 * writes into preferences. The app does its work on its own threads, so tests poll with
 * BrowsingTest.waitFor, and the slow latch holds /slow/ requests until a test or stopServer
 * releases it.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Pages: media found on a page, DownloadPr's queue, the TikTok converter, the mini-player, the
 * gallery and the page's chrome. The converter sites give https links, so
 * the server is an HTTPS one on 127.0.0.1 with a certificate made for the test (the JDK's TLS, so
 * without Robolectric's Conscrypt).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PagesMediaTest {
    HttpsServer server;
    /**
     * Set only after server.start(), because the port is not known before binding; the page bodies
     * built in the handler read it when requests arrive.
     */
    String base;
    /** Requests under /slow/ wait for it. */
    final CountDownLatch slow = new CountDownLatch(1);
    /**
     * Downloads made by Pages are looked for here by file name, for example first2.mp4 or some
     * one_7123.mp4.
     */
    final File downloads = new File(Environment.getExternalStorageDirectory(), "Ifbrowser");

    static SSLContext tls() throws Exception {
        File store = new File("target/pagesmedia.p12");
        // Only the first run calls keytool, and waitFor blocks until the process ends, so the load
        // below finds the file.
        if (!store.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "t",
                    "-keyalg", "RSA", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, "secret".toCharArray());
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the very keystore that holds the server key lets clients accept the server's
        // self-signed certificate without any other CA.
        tm.init(keys);
        // Asks for the SunJSSE provider by name, which matches ConscryptMode OFF on the class, so
        // the JDK's TLS runs both ends.
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return context;
    }

    /**
     * /www.tiktok.com/ pages hold a sound with its title, /www.snapchat.com/ pages a video; a link
     * with efg= is refused, /missing/ is not there; any other path ending in digits.ext gives that
     * many KB, the rest 100 bytes.
     */
    @Before
    public void startServer() throws Exception {
        // Clears FileProvider state left by an earlier test before Pages is started.
        StartTest.resetFileProvider();
        SSLContext context = tls();
        // Every HttpsURLConnection opened in this JVM now uses the test trust, so the app's https
        // downloads from base succeed.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Port 0 lets the system pick a free port, and base reads the chosen port back after
        // start.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // A cached pool gives each request its own thread, so a request held on /slow/ does not
        // block the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            if (path.startsWith("/slow/")) {
                // An interrupt is swallowed and the response is still sent.
                try { slow.await(); } catch (InterruptedException ignored) { }
            }
            byte[] data;
            if (path.startsWith("/www.tiktok.com/")) {
                // The page holds a JSON object whose title is 'Theme: song' and whose playUrl
                // points back at /a/theme.mp3 on this server. DownloadPr later builds the file
                // name from that title.
                data = ("<html>\n<script>{\"id\":\"1\",\"title\":\"Theme: song\",\"playUrl\":\"" + base
                        + "/a/theme.mp3\",\"x\":1}</script>\n</html>").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/www.snapchat.com/")) {
                // Slashes in the media URL are escaped as \/, as in JSON source, so the app has to
                // unescape them to reach base/v/snap6.mp4.
                data = ("{\"snapId\":\"abc123\",\"mediaUrl\":\"" + base.replace("/", "\\/") + "\\/v\\/snap6.mp4\"}")
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                // The size comes from the digits just before the extension: /v/first2.mp4 gives 2
                // * 1024 = 2048 bytes and /v/long8.mp4 gives 8192. Paths without such digits, such
                // as /a/theme.mp3 or /plain.html, get 100 zero bytes.
                Matcher digits = Pattern.compile("(\\d+)\\.\\w+$").matcher(path);
                data = new byte[digits.find() ? Integer.parseInt(digits.group(1)) * 1024 : 100];
            }
            // Error statuses still send the full body, so a client must check the status and not
            // the length. efg= is tested on the raw query, so /v/second3.mp4?efg=... gets 403,
            // while the same path without the query gets 3072 bytes.
            int status = query != null && query.contains("efg=") ? 403 : path.startsWith("/missing/") ? 404 : 200;
            exchange.sendResponseHeaders(status, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
            exchange.close();
        });
        server.start();
        // Read back from the bound address, so it holds the real port and not 0.
        base = "https://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Releases any handler still waiting on /slow/ before the stop, so stop(0) never leaves an
        // exchange blocked on the latch.
        slow.countDown();
        server.stop(0);
    }

    /** The page has loaded url: its web view client is told it started, its chrome client that it is complete. */
    static void loaded(Pages.PageItem page, String url) {
        // The shadow WebView never fires these callbacks itself, so they are called in the order a
        // real load makes them: start, then a history entry so the page's address reads as url,
        // then progress 100.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, url, null);
        shadowOf(page.webView).pushEntryToHistory(url);
        shadowOf(page.webView).getWebChromeClient().onProgressChanged(page.webView, 100);
    }

    /**
     * Waits until the activity has started another one, then takes that intent off the queue, so
     * the next call sees only later starts.
     */
    static Intent started(Activity activity) throws InterruptedException {
        BrowsingTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sounds of a TikTok page and a Snapchat video are offered in DownloadPr by the page's buttons, each on its own page. */
    @Test
    public void mediaFoundOnAPageOpenDownloadPr() throws Exception {
        String page = base + "/www.tiktok.com/music/theme-77";
        PagesTest.savePages(page);
        Pages pages = PagesTest.startPages();
        Pages.PageItem item = pages.currentItem();
        loaded(item, page);
        BrowsingTest.waitFor(() -> item.mediaButton.getVisibility() == View.VISIBLE);
        item.mediaButton.performClick();
        Intent pr = started(pages);
        String sound = base + "/a/theme.mp3";
        assertEquals(DownloadPr.class.getName(), pr.getComponent().getClassName());
        // Both extras are lists with one entry per line, each ending in a newline: one URL, and
        // one placeholder name.
        assertEquals(sound + "\n", pr.getStringExtra("VideoreceivedStr"));
        assertEquals("IFEmpty.mp3\n", pr.getStringExtra("Results"));
        DownloadPr list = Robolectric.buildActivity(DownloadPr.class, pr).setup().get();
        // DownloadPr reads the name on its own thread, and 'Theme: song' becomes 'Theme song.mp3'
        // with the colon dropped.
        StartTest.waitFor(() -> !list.loading);
        assertEquals("Theme song.mp3", list.allItems.get(0).path);

        // A Snapchat page names its video only in its source; a page without media has no buttons.
        page = base + "/www.snapchat.com/spotlight/abc123";
        // The same page item loads a new address, and what was found on the previous address is
        // replaced.
        loaded(item, page);
        BrowsingTest.waitFor(() -> item.snapchatView.getVisibility() == View.VISIBLE);
        item.snapchatView.performClick();
        assertTrue(started(pages).getStringExtra("VideoreceivedStr").startsWith(base + "/v/snap6.mp4\n"));
        // /plain.html holds no media, so both buttons must hide.
        loaded(item, base + "/plain.html");
        BrowsingTest.waitFor(() -> item.snapchatView.getVisibility() == View.GONE);
        assertEquals(View.GONE, item.mediaButton.getVisibility());
        // The sounds of the TikTok page went with it: a clip page offers its clip alone.
        String clip = base + "/v/clip5.mp4";
        // A direct .mp4 address counts as media by itself. Its extra carries only that one URL,
        // which shows the earlier sound was not kept.
        loaded(item, clip);
        BrowsingTest.waitFor(() -> item.mediaButton.getVisibility() == View.VISIBLE);
        item.mediaButton.performClick();
        assertEquals(clip + "\n", started(pages).getStringExtra("VideoreceivedStr"));
    }

    /** The queue chosen in DownloadPr is downloaded; open shows the gallery, then the file. */
    @Test
    public void theQueueChosenInDownloadPrIsDownloadedAndShown() throws Exception {
        // As DownloadPr leaves its queue; the efg tag is taken off before the download.
        BrowsingTest.prefs("QtmUrls").edit().putInt("totalUrl", 3)
                .putString("QueryUrl1", base + "/v/first2.mp4").putString("QueryName1", "first2.mp4")
                .putString("QueryUrl2", base + "/missing/gone.mp4").putString("QueryName2", "gone.mp4")
                .putString("QueryUrl3", base + "/v/second3.mp4?efg=eyJ2&s=1").putString("QueryName3", "second3.mp4")
                .commit();
        // An empty saved page, so no page load competes with the queue that Pages picks up after
        // it starts.
        PagesTest.savePages("");
        Pages pages = PagesTest.startPages();
        File first = new File(downloads, "first2.mp4");
        // Waits for all three entries to be handled: the /missing/ one gets 404 and is skipped,
        // and the other two are written.
        BrowsingTest.waitFor(() -> first.exists() && !pages.isDownloading && pages.urlList.isEmpty());
        // 3 * 1024 bytes shows the efg= query was not sent, since with it the server answers 403
        // and 100 bytes.
        assertEquals(3 * 1024, new File(downloads, "second3.mp4").length());
        assertEquals(2 * 1024, first.length());
        assertFalse(new File(downloads, "gone.mp4").exists());
        // The queue preferences are emptied once read, so the entries are not downloaded a second
        // time.
        assertTrue(BrowsingTest.prefs("QtmUrls").getAll().isEmpty());
        SharedPreferences list = BrowsingTest.prefs("VideoLIST");
        // Two entries, one for each file that arrived; gone.mp4 is not counted.
        assertEquals(2, list.getInt("Ntotalnum", 0));
        assertEquals(first.getAbsolutePath(), list.getString("FilePath1", ""));
        // Once the queue is done, the status row names first2.mp4 and the open button shows.
        assertEquals("first2.mp4", ((TextView) pages.findViewById(R.id.pagesdlname)).getText().toString());
        View open = pages.findViewById(R.id.pagesopenfile);
        assertEquals(View.VISIBLE, open.getVisibility());

        // several chosen: the gallery, where the player stood and the toast offset handed over
        open.performClick();
        Intent gallery = started(pages);
        assertEquals(GallaryA.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets the same bottom offset that MainActivity computes for this activity.
        assertEquals(MainActivity.getBottomOffset(pages), gallery.getBundleExtra("BottomPixA").getInt("BottomPix"));
        // The gallery route writes -1 to RECENTLIST, while My Note writes 1 in PagesMenuTest.
        assertEquals(-1, BrowsingTest.prefs("RECENTLIST").getInt("Istatus", 0));
        // then the last file itself
        open.performClick();
        // The second tap no longer opens the gallery; it views first2.mp4 itself.
        Intent view = shadowOf(pages).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/first2.mp4"));
    }

    /**
     * A second queue written while /slow/long8.mp4 is held must not be lost: pause and resume make
     * Pages read it, and it is downloaded once the held file finishes.
     */
    @Test
    public void aQueueHandedOverWhileADownloadRunsIsDownloadedAfterIt() throws Exception {
        BrowsingTest.prefs("QtmUrls").edit().putInt("totalUrl", 1)
                .putString("QueryUrl1", base + "/slow/long8.mp4").putString("QueryName1", "long8.mp4").commit();
        PagesTest.savePages("");
        ActivityController<Pages> controller = Robolectric.buildActivity(Pages.class, new Intent()).setup();
        Pages pages = controller.get();
        // long8.mp4 is blocked on the slow latch, so the download stays in progress for as long as
        // the test needs.
        BrowsingTest.waitFor(() -> pages.isDownloading);
        // DownloadPr hands over another queue, and the screen comes back
        BrowsingTest.prefs("QtmUrls").edit().putInt("totalUrl", 1)
                .putString("QueryUrl1", base + "/v/next4.mp4").putString("QueryName1", "next4.mp4").commit();
        // The wait below passes only if Pages reads QtmUrls again on resume while the first
        // download is still running.
        controller.pause().resume();
        BrowsingTest.waitFor(() -> BrowsingTest.prefs("QtmUrls").getAll().isEmpty());
        // Only now can long8 finish, and next4 follows it.
        slow.countDown();
        File next = new File(downloads, "next4.mp4");
        BrowsingTest.waitFor(() -> next.exists() && !pages.isDownloading);
        assertEquals(8 * 1024, new File(downloads, "long8.mp4").length());
        assertEquals(4 * 1024, next.length());
    }

    /** The converter page reports it is loaded; its form is filled in and sent, then its page read. */
    static void sendForm(Pages pages, String submit) {
        // Pages runs the converter site in its own hidden WebView. After progress 100 it fills in
        // the video address, after clickDelay it clicks the submit element, and after readDelay it
        // reads the page through the HTMLOUT bridge. Each step shows up as the last javascript:
        // URL loaded.
        WebView hidden = pages.webView;
        shadowOf(hidden).getWebChromeClient().onProgressChanged(hidden, 100);
        BrowsingTest.idle(200);
        // The address is filled in without the ?lang=en query of the saved page.
        assertTrue(shadowOf(hidden).getLastLoadedUrl().contains("'https://www.tiktok.com/@some.one/video/7123'"));
        BrowsingTest.idle(pages.clickDelay);
        assertTrue(shadowOf(hidden).getLastLoadedUrl().contains(submit));
        BrowsingTest.idle(pages.readDelay);
        assertTrue(shadowOf(hidden).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.getNonWater("));
    }

    /** A TikTok video without watermark: a site without the link, the next one gives it; it is downloaded. */
    @Test
    public void aTikTokVideoWithoutWatermarkIsDownloaded() throws Exception {
        // Mode 5 starts at tiksave.io; after a failure Pages moves to mode 6, which is
        // savefrom.net.
        BrowsingTest.prefs("Settings").edit().putInt("tikMode", 5).commit();
        PagesTest.savePages("https://www.tiktok.com/@some.one/video/7123?lang=en");
        Pages pages = PagesTest.startPages();
        pages.currentItem().mediaButton.performClick();
        assertEquals("https://tiksave.io/", shadowOf(pages.webView).getLastLoadedUrl());
        // The name joins the account, with its dot made a space, and the video id:
        // @some.one/video/7123 gives 'some one_7123.mp4'.
        assertEquals("some one_7123.mp4", pages.fileName);
        // The bridge object is Pages itself, so the test calls getNonWater directly, as the site's
        // page would.
        Pages htmlOut = (Pages) shadowOf(pages.webView).getJavascriptInterface("HTMLOUT");

        sendForm(pages, "getElementById('submiturl')");
        // A page without a download link counts as a failure. Pages shows the retrying toast,
        // loads the next site and stores that mode in Settings.
        htmlOut.getNonWater("<html><body>Please wait</body></html>");
        BrowsingTest.waitFor(() -> pages.tikMode == 6);
        assertEquals(pages.getString(R.string.retrying), ShadowToast.getTextOfLatestToast());
        assertEquals("https://en.savefrom.net/", shadowOf(pages.webView).getLastLoadedUrl());
        assertEquals(6, BrowsingTest.prefs("Settings").getInt("tikMode", 0));

        sendForm(pages, "sf_submit");
        // The link's path has no digits before an extension, so the server sends 100 bytes, as
        // checked below.
        htmlOut.getNonWater("<html><a href=\"" + base + "/sf-converter.com/get?v=7123&amp;t=1\">MP4</a></html>");
        File video = new File(downloads, "some one_7123.mp4");
        BrowsingTest.waitFor(() -> video.exists() && !pages.isDownloading);
        assertEquals(100, video.length());
        assertEquals("some one_7123.mp4", BrowsingTest.prefs("VideoLIST").getString("Filename0", ""));

        // A second tap while the sites are asked gives the search up: nothing more is downloaded.
        pages.currentItem().mediaButton.performClick();
        // The second tap comes before any site has answered, and it stops the search.
        pages.currentItem().mediaButton.performClick();
        assertEquals(pages.getString(R.string.searchstopped), ShadowToast.getTextOfLatestToast());
        // An answer that arrives after the stop is ignored: no download starts and the list still
        // holds one file.
        htmlOut.getNonWater("<html><a href=\"" + base + "/sf-converter.com/get?v=1&amp;t=1\">MP4</a></html>");
        BrowsingTest.idle(1000);
        assertFalse(pages.isDownloading);
        assertEquals(1, BrowsingTest.prefs("VideoLIST").getInt("Ntotalnum", 0));
    }

    static String track(String name) {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getAbsolutePath();
        // Gives the shadow MediaPlayer a 60-second entry for this path, so it can prepare and play
        // the path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return path;
    }

    /** The list the gallery handed over plays; next, pause, loop mode "once" and its end. */
    @Test
    public void theMiniPlayerPlaysSkipsLoopsAndEnds() throws Exception {
        String a = track("a.mp3");
        String b = track("b.mp3");
        // Sets the state the gallery leaves behind: two paths, a playing, not paused, and loop
        // mode 2.
        BrowsingTest.prefs("PlayingList").edit().putInt("beingviewpager", 3).putBoolean("isplaying", true)
                .putString("playingpath", a).putInt("Nfile", 2).putString("ppath0", a).putString("ppath1", b)
                .putBoolean("mispause", false).putInt("islooping", 2).commit();
        PagesTest.savePages("");
        Pages pages = PagesTest.startPages();
        // Here playState 1 means playing, and -1 below means the list has ended.
        BrowsingTest.waitFor(() -> pages.playState == 1);
        assertTrue(pages.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, pages.playButton.getVisibility());

        pages.playButton.performClick();
        View player = pages.playerDialog.getContentView();
        // The dialog fills urlQueue with both paths on another thread, and next needs that queue.
        BrowsingTest.waitFor(() -> pages.urlQueue.size() == 2);
        player.findViewById(R.id.ppnext).performClick();
        BrowsingTest.waitFor(() -> b.equals(pages.playingPath) && pages.playState == 1);
        // The title shows position/count and then the name: b is track 2 of 2.
        assertEquals("2/2  b.mp3", ((TextView) player.findViewById(R.id.pptitle)).getText().toString());
        player.findViewById(R.id.ppplaypause).performClick();
        assertFalse(pages.mediaPlayer.isPlaying());
        // The pause is also stored in PlayingList, where other screens can read it.
        assertTrue(BrowsingTest.prefs("PlayingList").getBoolean("mispause", false));
        player.findViewById(R.id.ppplaypause).performClick();
        assertTrue(pages.mediaPlayer.isPlaying());

        // loop mode 2 (all) becomes 3 (once), stored for the gallery
        player.findViewById(R.id.pploop).performClick();
        // The new mode goes to UpdateLoadList, not PlayingList.
        BrowsingTest.waitFor(() -> BrowsingTest.prefs("UpdateLoadList").getInt("islooping", -1) == 3);
        assertEquals(3, pages.loopMode);
        // played once: the end of the last file ends the list
        shadowOf(pages.mediaPlayer).invokeCompletionListener();
        BrowsingTest.waitFor(() -> pages.playState == -1);
        assertEquals(View.GONE, pages.playButton.getVisibility());
        assertFalse(pages.playerDialog.isShowing());
        // Once playback ends, the list's keys are removed from PlayingList.
        assertFalse(BrowsingTest.prefs("PlayingList").contains("ppath0"));
    }

    /** The page's file chooser gets the file picked (request 1); full-screen video; alerts. */
    @Test
    public void fileChooserFullScreenAndAlerts() throws Exception {
        PagesTest.savePages("https://example.org/form");
        Pages pages = PagesTest.startPages();
        Pages.PageItem item = pages.currentItem();
        WebChromeClient chrome = shadowOf(item.webView).getWebChromeClient();
        Uri[][] got = new Uri[2][];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        // Returning true means Pages keeps the callback and will answer it; it asks for a file
        // with request code 1.
        assertTrue(chrome.onShowFileChooser(item.webView, value -> got[0] = value, params));
        ShadowActivity.IntentForResult asked = shadowOf(pages).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        Uri file = Uri.parse("content://files/doc.pdf");
        shadowOf(pages).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, got[0][0]);
        // The callback is cleared after one answer, so the next chooser starts fresh.
        assertNull(pages.filePathCallback);
        // cancelled: the page is told there is no file
        got[0] = new Uri[0];
        chrome.onShowFileChooser(item.webView, value -> got[0] = value, params);
        shadowOf(pages).receiveResult(shadowOf(pages).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);

        View video = new View(pages);
        boolean[] hidden = new boolean[1];
        // The full-screen view goes onto the decor view and the screen turns landscape; hiding it
        // calls the given callback and detaches the view.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(video, pages.customView);
        assertEquals(pages.getWindow().getDecorView(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, pages.getRequestedOrientation());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(((ViewGroup) video.getParent()));

        // an alert of the page is its video's address: it is kept as the page's title
        JsResult result = new JsResult(done -> { });
        // A URL in an alert is kept as the first page title and shows the media button.
        assertTrue(chrome.onJsAlert(item.webView, "", "https://v.example/clip.mp4", result));
        assertEquals("https://v.example/clip.mp4", pages.pageTitles.get(0));
        assertEquals(View.VISIBLE, item.mediaButton.getVisibility());
    }
}
