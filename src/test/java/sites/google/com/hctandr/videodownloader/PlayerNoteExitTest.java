/*
 * Robolectric tests that drive MainActivity through its menu popup, back button, open-file button
 * and mini-player popup. They check the intents it starts, the SharedPreferences stores it writes
 * (RECENTLIST, PlayingList, UpdateLoadList, BackPagerInfo) and its player fields. A hand-back from
 * the gallery is simulated by committing a PlayingList entry and then cycling pause and resume, so
 * the activity reads it on resume. Playback runs on ShadowMediaPlayer, which needs media info
 * registered for each path.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The main screen's mini-player, gallery, notepad and exit. */
@RunWith(RobolectricTestRunner.class)
public class PlayerNoteExitTest {

    /**
     * Opens the named private preference store of the Robolectric application, which is the store
     * the activity writes, so a read after a click sees its commits.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The item is looked up inside controlsPopup's content view, so menuButton2 is clicked first
     * to open that popup.
     */
    static void menu(MainActivity activity, int item) {
        activity.menuButton2.performClick();
        activity.controlsPopup.getContentView().findViewById(item).performClick();
    }

    @Test
    public void myNoteFromTheMenuResetsTheRecentPathAndOpensTheNotepad() throws Exception {
        // A stale path and a status of 3 are seeded so the checks below can see the menu remove
        // Path and set Istatus to 1.
        prefs("RECENTLIST").edit().putString("Path", "/sdcard/old.txt").putInt("Istatus", 3).commit();
        MainActivity activity = HomeScreenTest.start();
        menu(activity, R.id.laynote);
        assertFalse(activity.controlsPopup.isShowing());
        // The start may come after the click returns, so the test polls with peek, which leaves
        // the intent queued, and only then takes it with getNext.
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(mynote.class.getName(), started.getComponent().getClassName());
        assertFalse(prefs("RECENTLIST").contains("Path"));
        assertEquals(1, prefs("RECENTLIST").getInt("Istatus", 0));
    }

    @Test
    public void exitLeavesAtOnceOrAsksWhileADownloadRuns() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        // Forcing isRunning true sends Exit to the confirm dialog instead of finishing at once.
        activity.isRunning = true;
        menu(activity, R.id.layexit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Exit leaves the transfer running, as the dialog says
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.endsWith("The download goes on in the background."));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button click posted, so the finish can take
        // effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // In a fresh activity isRunning is left unset, so the same menu item finishes with no
        // dialog.
        MainActivity idle = HomeScreenTest.start();
        menu(idle, R.id.layexit);
        assertTrue(idle.isFinishing());
    }

    @Test
    public void backOnHomeWithoutAPageArmsTheExitAndTheNextBackLeaves() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        // The first press on the home page only arms the exit; the activity must still be running
        // afterwards.
        activity.backButton.performClick();
        assertFalse(activity.isFinishing());
        activity.backButton.performClick();
        StartTest.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // the only page stays: the page count never drops below 1
        assertEquals(1, prefs("BackPagerInfo").getInt("totalpage", 0));
    }

    @Test
    public void filesOpensTheGalleryAndOpenOpensTheLastDownload() throws Exception {
        StartTest.resetFileProvider();
        MainActivity activity = HomeScreenTest.start();
        menu(activity, R.id.laygallery);
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GallaryA.class.getName(), gallery.getComponent().getClassName());
        Bundle bottom = gallery.getBundleExtra("BottomPixA");
        // The gallery receives the main screen's bottom offset as "BottomPix" inside the
        // "BottomPixA" bundle.
        assertEquals(MainActivity.getBottomOffset(activity), bottom.getInt("BottomPix"));
        assertEquals(-1, prefs("RECENTLIST").getInt("Istatus", 0));

        // one file downloaded: "open" shows it in an app for its type
        File file = new File(activity.getFilesDir(), "song.mp3");
        // The file must exist and lastFilePath must point at it for the open button to take the
        // single-file branch.
        file.createNewFile();
        activity.lastFilePath = file.getAbsolutePath();
        activity.findViewById(R.id.btnopenfile).performClick();
        // The started intent is a wrapper that carries the real view intent in EXTRA_INTENT, so
        // the test unwraps it first. The type comes from the .mp3 name, and the data is a content
        // URI under the app's provider authority.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mpeg", view.getType());
        assertTrue(view.getData().toString().startsWith("content://sites.google.com.hctandr.videodownloader.provider/"));
        // several downloaded (the queue of DownloadPr): the gallery
        activity.historyIndex = 3;
        // With historyIndex at 3 the same button opens the gallery instead, and afterwards
        // historyIndex is back to 0.
        activity.findViewById(R.id.btnopenfile).performClick();
        StartTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GallaryA.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, activity.historyIndex);
    }

    /**
     * Registers a 60000 ms duration with no preparation delay for the path, so ShadowMediaPlayer
     * can play it without the file ever being created.
     */
    static String track(String name) {
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return path;
    }

    @Test
    public void theListHandedBackByTheGalleryPlaysSkipsLoopsAndEnds() throws Exception {
        String a = track("a.mp3");
        String b = track("b.mp3");
        // setup() runs the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Waits for the grid to fill before the list is seeded, so the resume below is the one
        // that reads it.
        StartTest.waitFor(() -> activity.gridView != null && activity.gridView.getCount() > 6);
        // the gallery leaves its list and returns (GallaryA.savePlaylistAndFinish)
        prefs("PlayingList").edit().putInt("beingviewpager", 3).putBoolean("isplaying", true)
                .putString("playingpath", a).putInt("Nfile", 2).putString("ppath0", a).putString("ppath1", b)
                .putBoolean("mispause", false).putInt("islooping", 2).commit();
        // On resume, beingviewpager 3 marks a hand-back: playback of playingpath starts, and the
        // marker is consumed and set to -1.
        controller.pause().resume();
        StartTest.waitFor(() -> activity.playState == 1);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, activity.musicIconButton.getVisibility());
        assertEquals(-1, prefs("PlayingList").getInt("beingviewpager", 0));

        activity.musicIconButton.performClick();
        View player = activity.confirmPopup.getContentView();
        // the worker moves playingPath, the main thread then plays it and shows its title
        android.widget.TextView title = player.findViewById(R.id.mtitle);
        // Next moves from a to b; the test waits for the title and playState because the change
        // completes asynchronously.
        player.findViewById(R.id.mnext).performClick();
        StartTest.waitFor(() -> "b.mp3".contentEquals(title.getText()) && activity.playState == 1);
        assertEquals(b, activity.playingPath);
        // previous from the first wraps to the last
        player.findViewById(R.id.mnext).performClick();
        // Next from b, the last of two, wraps back to a.
        StartTest.waitFor(() -> "a.mp3".contentEquals(title.getText()));
        player.findViewById(R.id.mprev).performClick();
        StartTest.waitFor(() -> "b.mp3".contentEquals(title.getText()) && activity.playState == 1);
        assertEquals(b, activity.playingPath);

        // Pausing stores mispause true in PlayingList, and the second click resumes the same
        // player.
        player.findViewById(R.id.mplaypause).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(prefs("PlayingList").getBoolean("mispause", false));
        player.findViewById(R.id.mplaypause).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());

        // loop mode 2 (all) becomes 3 (once), stored for the gallery
        player.findViewById(R.id.mloop).performClick();
        StartTest.waitFor(() -> prefs("UpdateLoadList").getInt("islooping", -1) == 3);
        // The new mode is held in loopMode as well as written to UpdateLoadList.
        assertEquals(3, activity.loopMode);
        // played once: the end of the last file ends the list
        shadowOf(activity.mediaPlayer).invokeCompletionListener();
        // With mode 3 the completion of b ends playback: playState drops to -1, the icon hides,
        // the stored list is cleared and the popup closes.
        StartTest.waitFor(() -> activity.playState == -1);
        assertEquals(View.GONE, activity.musicIconButton.getVisibility());
        assertFalse(prefs("PlayingList").contains("ppath0"));
        assertFalse(activity.confirmPopup.isShowing());
    }

    @Test
    public void oneSongHandedBackByTheGalleryOpensThePlayerAndPauses() throws Exception {
        String a = track("a.mp3");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StartTest.waitFor(() -> activity.gridView != null && activity.gridView.getCount() > 6);
        // one song played in the gallery: no list of its own
        prefs("PlayingList").edit().putInt("beingviewpager", 3).putBoolean("isplaying", true)
                .putString("playingpath", a).putBoolean("mispause", false).commit();
        // Without Nfile or ppath entries only playingpath is played.
        controller.pause().resume();
        StartTest.waitFor(() -> activity.playState == 1);
        activity.musicIconButton.performClick();
        // Opening the player popup leaves the music icon visible.
        assertEquals(View.VISIBLE, activity.musicIconButton.getVisibility());
        activity.confirmPopup.getContentView().findViewById(R.id.mplaypause).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void aFileThatWillNotPlayStopsTheListAndOneFileOnlyRepeatsOrNot() throws Exception {
        // No media info is registered for this path and the file is never created, so it cannot be
        // played.
        String gone = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp3").getAbsolutePath();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        StartTest.waitFor(() -> activity.gridView != null && activity.gridView.getCount() > 6);
        prefs("PlayingList").edit().putInt("beingviewpager", 3).putBoolean("isplaying", true)
                .putString("playingpath", gone).putInt("Nfile", 1).putString("ppath0", gone)
                .putBoolean("mispause", false).putInt("islooping", 1).commit();
        controller.pause().resume();
        // The failed start ends the list: playState goes to -1, mediaPlayer is set to null and
        // mispause is stored true.
        StartTest.waitFor(() -> activity.playState == -1);
        assertEquals(null, activity.mediaPlayer);
        assertTrue(prefs("PlayingList").getBoolean("mispause", false));

        // a list of one file: repeat it or not, no "all" or "once"
        activity.musicIconButton.performClick();
        ImageButton loop = activity.confirmPopup.getContentView().findViewById(R.id.mloop);
        // With Nfile 1, mode 1 toggles to 0 and the next click toggles back to 1.
        loop.performClick();
        StartTest.waitFor(() -> prefs("UpdateLoadList").getInt("islooping", -1) == 0);
        loop.performClick();
        StartTest.waitFor(() -> prefs("UpdateLoadList").getInt("islooping", -1) == 1);
        assertEquals(1, activity.loopMode);
    }
}
