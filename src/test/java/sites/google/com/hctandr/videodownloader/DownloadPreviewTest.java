/*
 * Drives the DownloadPreview screen under Robolectric against a local HTTP server that
 * DownloadPrTest starts, checking two things. An item plays either in the app's VideoView or in
 * the WebView, depending on the "NotificID" setting. A download that the WebView's download
 * listener reports is written into the Ifbrowser folder and recorded in the VideoLIST preferences.
 * Every screen is built from the same VIDEOURL bundle, so setUp must run first to supply the
 * server address and folder. Finished downloads are detected by polling the "downloaded" flag in
 * the SORTLIST preferences, and tearDown stops the server and puts the old crash handler back.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** DownloadPreview: play one item, download it from the page's player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadPreviewTest {
    /**
     * Server address from DownloadPrTest.startServer, without a trailing slash, since the tests
     * append paths such as "/v/clip3.mp4".
     */
    String base;
    /**
     * Download folder ending in a slash; it is sent as the bundle's "Path" and joined directly
     * with file names in the assertions.
     */
    String folder;
    /**
     * The default handler in place before the screen is built; restoring it in tearDown keeps the
     * screen's handler from staying in force for later tests.
     */
    Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        // the screen installs MainActivity.CrashRestarter, which would end the test JVM
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // A new server per test, stopped in tearDown, so no test sees another's server.
        base = DownloadPrTest.startServer();
        folder = Environment.getExternalStorageDirectory() + "/Ifbrowser/";
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        DownloadPrTest.server.stop(0);
    }

    /** The VIDEOURL bundle as DownloadPr.openPreview builds it. */
    DownloadPreview open(String url, String title, boolean nativePlayer) {
        // commit writes synchronously, so the screen already reads the chosen player when it is
        // created; 1 selects the app's own player, 0 the web page.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putInt("NotificID", nativePlayer ? 1 : 0).commit();
        return preview(url, title);
    }

    /** The same, with the player that the settings chose. */
    DownloadPreview preview(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("TITLEURL", title);
        bundle.putString("Path", folder);
        // The three values are nested in one Bundle under the "VIDEOURL" extra rather than set as
        // separate extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadPreview.class).putExtra("VIDEOURL", bundle);
        // setup() runs create, start and resume, so the player or page has already been chosen
        // when the activity is returned.
        return Robolectric.buildActivity(DownloadPreview.class, intent).setup().get();
    }

    void download(DownloadPreview preview, String url) {
        // Stands in for the WebView reporting a download: empty user agent and content
        // disposition, type "video/mp4" and a content length of 0.
        shadowOf(preview.webView).getDownloadListener().onDownloadStart(url, "", "", "video/mp4", 0);
    }

    @Test
    public void playsInThePlayerOrInThePage() throws Exception {
        String url = base + "/v/clip3.mp4?s=1";
        DownloadPreview player = open(url, "clip3.mp4", true);
        // With NotificID 1 the page view is hidden and the VideoView gets the URL unchanged, query
        // string included.
        assertEquals(View.GONE, player.webView.getVisibility());
        assertEquals(url, shadowOf(player.videoView).getVideoURIString());
        // the screen closes at the end of the video
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // the settings' box (ticked: the app's player) chooses the web page
        MainActivity main = PageToolsTest.page("https://a.example/one");
        AlertDialog dialog = PageToolsTest.settings(main);
        CheckBox box = (CheckBox) dialog.findViewById(R.id.chkplayer);
        // Ticked because open(..., true) above stored 1 in the same "Settings" preference the
        // dialog shows.
        assertTrue(box.isChecked());
        box.setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted work of the OK button run before the dialog is reopened to check that
        // the unticked state was saved.
        BrowsingTest.idle(50);
        assertFalse(((CheckBox) PageToolsTest.settings(main).findViewById(R.id.chkplayer)).isChecked());
        // preview rather than open, so the player comes only from what the dialog saved.
        DownloadPreview page = preview(url, "clip3.mp4");
        assertEquals(View.VISIBLE, page.webView.getVisibility());
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void thePlayersDownloadSavesTheFileAndListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the download starts; without it the screen asks for the permission and
        // closes instead, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = base + "/v/clip3.mp4?s=1";
        DownloadPreview preview = open(url, "clip3.mp4", false);
        download(preview, url);
        StartTest.picture(preview, "DownloadPreview");
        SharedPreferences sort = app.getSharedPreferences("SORTLIST", Context.MODE_PRIVATE);
        // The download runs off the main thread; the "downloaded" flag is the only signal of the
        // end that the test waits on.
        StartTest.waitFor(() -> sort.getBoolean("downloaded", false));
        File file = new File(folder + "clip3.mp4");
        // The server's body for clip3 is the one DownloadPrTest.body builds for 3 * 1024 bytes, so
        // the whole response must have been saved.
        assertArrayEquals(DownloadPrTest.body(3 * 1024), Files.readAllBytes(file.toPath()));
        SharedPreferences list = app.getSharedPreferences("VideoLIST", 0);
        // One finished download makes one list entry, stored under index 0.
        assertEquals(1, list.getInt("Ntotalnum", 0));
        assertEquals("clip3.mp4", list.getString("Filename0", ""));
        assertEquals(file.getPath(), list.getString("FilePath0", ""));
        assertEquals(3 * 1024, list.getLong("FileSize0", 0));
        assertEquals(11, list.getInt("FileType0", 0));
        assertEquals(url, list.getString("FileUrl0", ""));
        assertEquals(1, app.getSharedPreferences("VideoTobeAdded", 0).getInt("numtobeadded", 0));
        // The progress bar is back at 0 once the download has ended.
        assertEquals(0, ((ProgressBar) preview.findViewById(R.id.progressBarpreview)).getProgress());
        assertEquals("\u2713", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAndFailedDownloadsSaveNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // without the storage permission it is asked for and the screen closes
        DownloadPreview noPermission = open(base + "/v/clip1.mp4", "clip1.mp4", false);
        download(noPermission, base + "/v/clip1.mp4");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(noPermission).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(noPermission.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a page that is no media file is not downloaded
        DownloadPreview page = open(base + "/p/index.html", "index.html", false);
        download(page, base + "/p/index.html");
        assertTrue(page.isFinishing());
        // a server error leaves no file, and the toast says so
        DownloadPreview missing = open(base + "/404/gone5.mp4", "gone5.mp4", false);
        download(missing, base + "/404/gone5.mp4");
        StartTest.waitFor(() -> app.getSharedPreferences("SORTLIST", 0).getBoolean("downloaded", false));
        assertEquals("\u2716 ERROR", ShadowToast.getTextOfLatestToast());
        // a connection that drops half way leaves no part of the file, and it is not listed
        app.getSharedPreferences("SORTLIST", 0).edit().putBoolean("downloaded", false).commit();
        DownloadPreview cut = open(base + "/cut/part4.mp4", "part4.mp4", false);
        download(cut, base + "/cut/part4.mp4");
        StartTest.waitFor(() -> app.getSharedPreferences("SORTLIST", 0).getBoolean("downloaded", false));
        assertEquals("\u2716 ERROR", ShadowToast.getTextOfLatestToast());
        // None of the four refused or failed downloads left a file behind, not even a partial one.
        assertFalse(new File(folder + "clip1.mp4").exists() || new File(folder + "index.html").exists()
                || new File(folder + "gone5.mp4").exists() || new File(folder + "part4.mp4").exists());
        assertEquals(0, app.getSharedPreferences("VideoLIST", 0).getInt("Ntotalnum", 0));
    }
}
