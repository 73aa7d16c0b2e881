/*
 * Runs the DownloadPr activity under Robolectric against an HttpServer that each test starts on a
 * free loopback port. startServer picks a response from the request path, extras builds the
 * newline-separated URL, thumbnail and title extras the activity reads, and open, row, text and
 * click drive the screen and wait until its loading flag is false. The tests cover paging,
 * selection, the preview launch, the hand-off of the selection to a SharedPreferences queue,
 * stopping the size loading, and the cases with no extras or no network. Static fields carry the
 * server, its base URL and the latches that the test and the handler threads share.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** DownloadPr: the media a page offered, served by a local server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadPrTest {
    /**
     * setUp replaces it before each test and tearDown stops it, so no two tests share a server.
     */
    static HttpServer server;
    /**
     * Scheme, loopback host and the port the system chose, with no trailing slash; every extras
     * URL is built on it, so it must be set before extras() runs.
     */
    static String base;
    /** Requests under /slow/ wait for it; {@link #slowAsked} counts down when one arrives. */
    static CountDownLatch slowRelease, slowAsked;

    /** The bytes served for a file of n KB (n from the digits of its name). */
    static byte[] body(int size) {
        // Byte i is the low eight bits of i*7, so the content is fixed and not all zero; a size of
        // 1024 gives the 1 KB body that the "[1.00 KB]" label for clip1 expects.
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 7);
        return data;
    }

    /** /t/ a PNG, /n/ no length (chunked), /404/ not found, else digits-in-name KB of body(). */
    static String startServer() throws Exception {
        // One single-colour 96x64 bitmap is compressed to PNG per server start, and every /t/
        // request gets those same bytes.
        Bitmap bitmap = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x1E, 0x88, 0xE5));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back when the base URL is
        // returned.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a held /slow/ request block its own thread while thumbnail and size
        // requests are still served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] data = png.toByteArray();
            // Only the stop test creates both latches, so only it may request /slow/ paths; the
            // handler tells the test the request arrived, then blocks until the test releases it.
            if (path.startsWith("/slow/")) {
                slowAsked.countDown();
                try { slowRelease.await(); } catch (InterruptedException ignored) { }
            }
            // The digits just before the last extension set the size: "/v/clip10.mp4" gives 10 *
            // 1024 = 10240 bytes, and "/n/live.mp4" has no digits and gets 100. getPath leaves out
            // the query, so "?s=1" plays no part.
            Matcher digits = Pattern.compile("(\\d+)\\.\\w+$").matcher(path);
            if (!path.startsWith("/t/")) data = body(digits.find() ? Integer.parseInt(digits.group(1)) * 1024 : 100);
            // A length of -1 sends the status with no body.
            if (path.startsWith("/404/")) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.startsWith("/cut/")) {
                // the connection drops half way through the (chunked) body
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(data, 0, data.length / 2);
                exchange.getResponseBody().flush();
                throw new java.io.IOException("connection dropped");
            } else {
                // In HttpServer a length of 0 means a chunked reply with no Content-Length, which
                // is why live.mp4 is expected to show "Not available".
                exchange.sendResponseHeaders(200, path.startsWith("/n/") ? 0 : data.length);
                try (OutputStream out = exchange.getResponseBody()) { out.write(data); }
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Before
    public void setUp() throws Exception {
        base = startServer();
    }

    @After
    public void tearDown() {
        // Frees a handler thread still blocked on the slow path; counting down a latch that is
        // already at zero does nothing.
        if (slowRelease != null) slowRelease.countDown();
        server.stop(0);
    }

    /** One entry as MainActivity collects them: URL and thumbnail a line each, in step. */
    static void add(StringBuilder urls, StringBuilder thumbs, String url, String thumb) {
        // Each call adds one line to both builders, so line k of the URLs pairs with line k of the
        // thumbnails.
        urls.append(url).append("\n");
        thumbs.append(thumb).append("\n");
    }

    /** 15 lines, 14 items: clip1..11, a ranged copy of clip3, a second clip2.mp4, a stream, a titled song. */
    static Intent extras() {
        // Titles get a single line, keyed by the song URL.
        StringBuilder urls = new StringBuilder(), thumbs = new StringBuilder(), titles = new StringBuilder();
        // Odd i get a real thumbnail and even i the "IFEmpty" marker, so clip1 in row 0 shows an
        // image and clip2 in row 1 shows "No Thumbnail".
        for (int i = 1; i <= 11; i++) add(urls, thumbs, base + "/v/clip" + i + ".mp4?s=1", i % 2 == 1 ? base + "/t/thumb.png" : "IFEmpty");
        // Same path as clip3 plus byte-range parameters; the listing test expects this entry
        // dropped, which leaves 14 of the 15 lines.
        add(urls, thumbs, base + "/v/clip3.mp4?s=1&bytestart=0&byteend=99", "IFEmpty");
        // Same file name as clip2 under another directory; the tests expect it stored as
        // "12_clip2.mp4", 12 being its place among the lines counted from 1.
        add(urls, thumbs, base + "/w/clip2.mp4", base + "/t/thumb.png");
        add(urls, thumbs, base + "/n/live.mp4", "IFEmpty");
        add(urls, thumbs, base + "/a/song4.mp3", "IFEmpty.mp3");
        // The entry ends with the URL it names; the tests expect this song to be listed and queued
        // as "My song live.mp3".
        titles.append("AIFbr*My song: liveETitleE").append(base).append("/a/song4.mp3\n");
        return new Intent(RuntimeEnvironment.getApplication(), DownloadPr.class)
                .putExtra("VideoreceivedStr", urls.toString())
                .putExtra("Results", thumbs.toString())
                .putExtra("VideoreceivedStrTitle", titles.toString());
    }

    static DownloadPr open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume; waiting for loading to end
        // puts sizes and rows in place before any assertion.
        DownloadPr pr = Robolectric.buildActivity(DownloadPr.class, intent).setup().get();
        StartTest.waitFor(() -> !pr.loading);
        return pr;
    }

    /** The row of page position i, after a layout of the screen. */
    static View row(DownloadPr pr, int i) {
        // The explicit 1080x1920 measure and layout make the ListView build its rows, so
        // getChildAt(i) returns row i of the current page.
        View root = pr.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return pr.listView.getChildAt(i);
    }

    static String text(View row) {
        // The checkbox text holds the name, a line break, and then the size or "Not available".
        return ((CheckBox) row.findViewById(R.id.thumpcheck)).getText().toString();
    }

    static void click(DownloadPr pr, int id) throws InterruptedException {
        // A click can start a new round of loading, so the helper waits until it ends.
        pr.findViewById(id).performClick();
        StartTest.waitFor(() -> !pr.loading);
    }

    @Test
    public void listsTheMediaWithThumbnailsNamesAndSizes() throws Exception {
        DownloadPr pr = open(extras());
        // 14 items at 10 per page: page one holds items 1 to 10.
        assertEquals("[1 - 10]/14", pr.statusView.getText().toString());
        assertEquals(10, pr.listView.getCount());
        assertEquals(14, pr.allItems.size());
        assertEquals("clip1.mp4\n[1.00 KB]", text(row(pr, 0)));
        assertEquals("clip10.mp4\n[10.00 KB]", text(row(pr, 9)));
        // the ranged copy of clip3 is dropped; the second clip2.mp4 (line 12) is renamed
        assertEquals("12_clip2.mp4", pr.allItems.get(10 + 1).path);
        assertEquals("No Thumbnail", ((TextView) row(pr, 1).findViewById(R.id.TextThump)).getText().toString());
        assertEquals(View.GONE, row(pr, 1).findViewById(R.id.imageThump).getVisibility());
        // Thumbnails arrive in the background, so the test polls until the image is set.
        StartTest.waitFor(() -> ((ImageView) row(pr, 0).findViewById(R.id.imageThump)).getDrawable() != null);
        assertNotNull(((ImageView) row(pr, 0).findViewById(R.id.imageThump)).getDrawable());
        StartTest.picture(pr, "DownloadPr");
    }

    @Test
    public void pagesForwardAndBackWrapAround() throws Exception {
        DownloadPr pr = open(extras());
        // Page two holds clip11, the second clip2, the stream and the song, in that order.
        click(pr, R.id.btnloadnxt);
        assertEquals("[11 - 14]/14", pr.statusView.getText().toString());
        assertEquals(4, pr.listView.getCount());
        assertEquals("live.mp4\nNot available", text(row(pr, 2)));
        assertEquals("My song live.mp3\n[4.00 KB]", text(row(pr, 3)));
        assertEquals("Audio", ((TextView) row(pr, 3).findViewById(R.id.TextThump)).getText().toString());
        // Next on the last page wraps to the first page, and previous on the first page wraps back
        // to the last.
        click(pr, R.id.btnloadnxt);
        assertEquals("[1 - 10]/14", pr.statusView.getText().toString());
        click(pr, R.id.btnloadpre);
        assertEquals("[11 - 14]/14", pr.statusView.getText().toString());
    }

    @Test
    public void selectsRowsAndAllOfThePage() throws Exception {
        DownloadPr pr = open(extras());
        // A row click selects the item, and the status line adds the count of selected items.
        pr.listView.performItemClick(row(pr, 0), 0, 0);
        assertEquals("[1 - 10]/14 :: 1 selected", pr.statusView.getText().toString());
        row(pr, 1).findViewById(R.id.thumpcheck).performClick();
        assertTrue(pr.allItems.get(1).selected);
        assertEquals("[1 - 10]/14 :: 2 selected", pr.statusView.getText().toString());
        Toolbar toolbar = pr.findViewById(R.id.toolbar);
        // The first use selects every row on the page, giving ten; the second use clears them all,
        // including the two selected earlier.
        toolbar.getMenu().performIdentifierAction(R.id.checkable, 0);
        assertEquals("[1 - 10]/14 :: 10 selected", pr.statusView.getText().toString());
        assertTrue(((CheckBox) row(pr, 9).findViewById(R.id.thumpcheck)).isChecked());
        toolbar.getMenu().performIdentifierAction(R.id.checkable, 0);
        assertEquals("[1 - 10]/14", pr.statusView.getText().toString());
        assertFalse(pr.allItems.get(0).selected);
    }

    @Test
    public void playIconOpensThePreviewOfItsItem() throws Exception {
        DownloadPr pr = open(extras());
        // Row 2 is clip3, so the preview must get its URL, its name and a save path.
        row(pr, 2).findViewById(R.id.playVid).performClick();
        Intent started = shadowOf(pr).getNextStartedActivity();
        assertEquals(DownloadPreview.class.getName(), started.getComponent().getClassName());
        Bundle bundle = started.getBundleExtra("VIDEOURL");
        assertEquals(base + "/v/clip3.mp4?s=1", bundle.getString("URL"));
        assertEquals("clip3.mp4", bundle.getString("TITLEURL"));
        assertTrue(bundle.getString("Path").endsWith("/Ifbrowser/"));
    }

    @Test
    public void downloadHandsTheSelectionOfAllPagesToTheBrowser() throws Exception {
        DownloadPr pr = open(extras());
        // The selection on page one is kept across paging, and row 3 on page two is the song; the
        // queue numbers the entries from 1 in selection order.
        pr.listView.performItemClick(row(pr, 0), 0, 0);
        click(pr, R.id.btnloadnxt);
        pr.listView.performItemClick(row(pr, 3), 3, 0);
        pr.findViewById(R.id.btndownl).performClick();
        // Download hands the selection over and finishes the activity, so the test waits for
        // finishing before it reads the queue.
        StartTest.waitFor(pr::isFinishing);
        assertTrue(pr.isFinishing());
        SharedPreferences queue = pr.getSharedPreferences("QtmUrls", Context.MODE_PRIVATE);
        assertEquals(2, queue.getInt("totalUrl", 0));
        assertEquals(base + "/v/clip1.mp4?s=1", queue.getString("QueryUrl1", ""));
        assertEquals("clip1.mp4", queue.getString("QueryName1", ""));
        assertEquals(base + "/a/song4.mp3", queue.getString("QueryUrl2", ""));
        assertEquals("My song live.mp3", queue.getString("QueryName2", ""));
    }

    @Test
    public void stopEndsTheSizeLoadingAndCloseOrHomeEndTheScreen() throws Exception {
        // Both latches exist before the activity starts, because its first size request goes to
        // /slow/.
        slowRelease = new CountDownLatch(1);
        slowAsked = new CountDownLatch(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadPr.class)
                .putExtra("VideoreceivedStr", base + "/slow/a1.mp4\n" + base + "/v/b2.mp4\n")
                .putExtra("Results", "IFEmpty\nIFEmpty\n");
        DownloadPr pr = Robolectric.buildActivity(DownloadPr.class, intent).setup().get();
        // Once the slow request is held, loading must still be true.
        StartTest.waitFor(() -> slowAsked.getCount() == 0);
        assertTrue(pr.loading);
        // Stop is clicked while the request is blocked and only then is the request released, so
        // loading ends without a request for b2.
        pr.findViewById(R.id.stnloadthum).performClick();
        slowRelease.countDown();
        StartTest.waitFor(() -> !pr.loading);
        // b2.mp4 was never asked for
        assertEquals("b2.mp4", text(row(pr, 1)));
        assertEquals(View.VISIBLE, pr.findViewById(R.id.btnloadpre).getVisibility());
        assertFalse(pr.isFinishing());
        pr.findViewById(R.id.btnclose).performClick();
        assertTrue(pr.isFinishing());
        // An intent with no extras still opens a screen on which the home item can be tested.
        DownloadPr other = open(new Intent(RuntimeEnvironment.getApplication(), DownloadPr.class));
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void withoutUsableExtrasTheParsedFlagDecides() throws Exception {
        // no extras: nothing is parsed, the screen stays, and stop closes it
        DownloadPr empty = open(new Intent(RuntimeEnvironment.getApplication(), DownloadPr.class));
        // Without extras nothing is parsed, and stop closes the screen rather than ending a load.
        assertFalse(empty.parsed);
        assertFalse(empty.isFinishing());
        assertEquals(0, empty.listView.getCount());
        empty.findViewById(R.id.stnloadthum).performClick();
        assertTrue(empty.isFinishing());
        // one URL without its line end cannot be parsed: parsed is set and the screen closes
        DownloadPr single = Robolectric.buildActivity(DownloadPr.class, new Intent(RuntimeEnvironment.getApplication(),
                DownloadPr.class).putExtra("VideoreceivedStr", base + "/v/clip1.mp4")).setup().get();
        // A single URL with no trailing newline sets parsed, and the activity then finishes by
        // itself.
        StartTest.waitFor(single::isFinishing);
        assertTrue(single.parsed);
        assertTrue(single.isFinishing());
        // offline, the play icon only tells so
        DownloadPr offline = open(extras());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the play icon show a toast and start no activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(offline, 0).findViewById(R.id.playVid).performClick();
        assertEquals(null, shadowOf(offline).getNextStartedActivity());
        assertEquals("\u2716 ERR_INTERNET_DISCONNECTED", ShadowToast.getTextOfLatestToast());
    }
}
