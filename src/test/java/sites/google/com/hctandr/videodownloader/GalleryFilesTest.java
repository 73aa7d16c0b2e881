/*
 * Runs GallaryA's audio player and its file operations on a small folder made for each test, using
 * Robolectric shadows for the media player, the media extractor and muxer, popup windows and
 * started activities. makeFiles gives each file distinct contents and modification times, so the
 * list order, the playlist order and the byte totals are fixed. The helpers locate rows by name,
 * wait for the background scan and sort to finish, then tap, long-press or open a row's own menu;
 * other screens are checked through the intents started for a result and through the shared
 * preferences the gallery writes. The nested Storage provider stands in for a document tree, so
 * the test for writing through a granted folder tree can succeed.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.listeners.DownloadItem;

/** The gallery's player and file operations on files the tests make. */
@RunWith(RobolectricTestRunner.class)
public class GalleryFilesTest {

    /**
     * The Ifbrowser download folder of the sandbox's external storage.
     */
    private File dl;
    /**
     * The gallery under test, replaced by each call to open.
     */
    private GallaryA g;

    @Before
    public void makeFiles() throws Exception {
        StartTest.resetFileProvider();
        // every track lasts a minute for the shadow player
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        dl = new File(Environment.getExternalStorageDirectory(), "Ifbrowser");
        assertTrue(new File(dl, "Clips").mkdirs());
        // Contents of different lengths: old.txt 5 bytes, a.mp3 4, b.mp3 6, photo.jpg 3; the
        // detail test adds these up.
        write(new File(dl, "Clips/old.txt"), "12345");
        write(new File(dl, "a.mp3"), "aaaa");
        write(new File(dl, "b.mp3"), "bbbbbb");
        write(new File(dl, "photo.jpg"), "pic");
        // listed newest first, so the playlist is a.mp3, b.mp3; times apart, so that each scan
        // sorts them alike
        assertTrue(new File(dl, "b.mp3").setLastModified(1_700_000_000_000L));
        assertTrue(new File(dl, "Clips").setLastModified(1_700_000_100_000L));
        assertTrue(new File(dl, "a.mp3").setLastModified(1_700_000_200_000L));
        assertTrue(new File(dl, "photo.jpg").setLastModified(1_700_000_300_000L));
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    /**
     * Same polling as in GallaryATest: up to 200 steps of 50 ms looper time, then 300 ms more for
     * work posted afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Iterating the live list while the worker rebuilds it could fail, so the names are read from
     * an array snapshot.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // a copy: the list the gallery rebuilds on its worker after an action
        for (Object item : g.items.toArray()) {
            names.add(((DownloadItem) item).label);
        }
        return names;
    }

    /**
     * count is the number of entries expected once the first scan has finished.
     */
    private void open(int count) throws InterruptedException {
        g = Robolectric.buildActivity(GallaryA.class).setup().get();
        waitFor(() -> !g.loading && g.items.size() == count);
    }

    private View row(String name) throws InterruptedException {
        ListView list = g.findViewById(R.id.listView);
        // no scan or sort is running (the sort buttons are back on)
        waitFor(() -> !g.loading && (g.sizeRadio == null || g.sizeRadio.isEnabled()));
        int position = names().indexOf(name);
        // The message lists the current names, so a failure shows what was on screen.
        assertTrue(name + " in " + names(), position >= 0);
        list.setSelection(position);
        // the row is laid out anew after the list changed: it shows the name
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null && name.equals(
                ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.Motitle)).getText().toString()));
        // The child view found for this name after the row was laid out again.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tap(String name) throws InterruptedException {
        ListView list = g.findViewById(R.id.listView);
        // The position is looked up again here, after row() has waited for any sort to finish.
        list.performItemClick(row(name), names().indexOf(name), 0);
        waitFor(() -> !g.loading);
    }

    /** A long press starts selection mode; each name is then tapped into the selection. */
    private void select(String... names) throws InterruptedException {
        // The long press only starts selection mode; the loop then taps every name, the first one
        // included, to select it.
        row(names[0]).showContextMenu();
        for (String name : names) {
            tap(name);
        }
    }

    /** Picks an entry of a row's own menu (its option button). */
    private void menu(String name, int itemId) throws InterruptedException {
        // The row's option button opens its popup menu, and BookmarkListsTest.choose picks the
        // entry.
        row(name).findViewById(R.id.viewoption).performClick();
        waitFor(() -> !g.loading);
        BookmarkListsTest.choose(itemId);
    }

    private void click(int id) {
        g.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    private SharedPreferences prefs(String name) {
        return g.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The OK button of the popup (delete, access or busy prompt) shown last. */
    private static void confirm() {
        // Uses the latest popup window the application shows, so it must be called right after the
        // action that opens the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btntogOk).performClick();
    }

    private Intent chosen(int requestCode) {
        // Shares go through a chooser started for a result; the intent the chooser wraps is
        // returned after the request code is checked.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void playsATwoTrackPlaylistStepsLoopsSharesAndHandsItBackOnLeaving() throws Exception {
        open(4);
        tap("a.mp3");
        waitFor(() -> g.mediaPlayer != null && g.mediaPlayer.isPlaying());
        assertEquals("a.mp3", text(R.id.songName));
        assertEquals(new File(dl, "a.mp3").getPath(), prefs("PlayingList").getString("playingpath", ""));
        // The playlist is built from the audio files in the folder, a.mp3 and b.mp3.
        assertEquals(2, g.selectedPaths2.size());

        // with two tracks the loop button goes from "one" to "all", and the end of a track plays
        // the next one
        click(R.id.media_repeat);
        waitFor(() -> g.loopMode == 2);
        // The loop mode is also saved in UpdateLoadList.
        assertEquals(2, prefs("UpdateLoadList").getInt("islooping", 0));
        shadowOf(g.mediaPlayer).invokeCompletionListener();
        // Completion of a.mp3 with looping over all tracks plays b.mp3.
        waitFor(() -> g.playingName.equals("b.mp3") && g.mediaPlayer.isPlaying());
        click(R.id.media_playback);
        // The back button goes to the previous track, a.mp3, and the next button then returns to
        // b.mp3.
        waitFor(() -> g.playingName.equals("a.mp3") && g.mediaPlayer.isPlaying());
        click(R.id.media_playnext);
        waitFor(() -> g.playingName.equals("b.mp3") && g.mediaPlayer.isPlaying());

        click(R.id.iconbm);
        // 6788 is the request code the share chooser is started with; the shared stream is the
        // track that is playing.
        Intent share = chosen(6788);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/b.mp3"));

        g.onBackPressed();
        waitFor(() -> g.isFinishing());
        SharedPreferences list = prefs("PlayingList");
        // Leaving writes the playlist to PlayingList: Nfile tracks under ppath0 and ppath1, the
        // playing path, and mispause false while it plays; the order of the paths is not checked.
        assertEquals(2, list.getInt("Nfile", 0));
        assertEquals(java.util.Set.of(new File(dl, "a.mp3").getPath(), new File(dl, "b.mp3").getPath()),
                java.util.Set.of(list.getString("ppath0", ""), list.getString("ppath1", "")));
        assertEquals(new File(dl, "b.mp3").getPath(), list.getString("playingpath", ""));
        assertEquals(3, list.getInt("beingviewpager", 0));
        assertFalse(list.getBoolean("mispause", true));
        // The gallery releases its player when it finishes.
        assertEquals(null, g.mediaPlayer);
    }

    @Test
    public void afterTheLastTrackTheWholeListPlaysOnAndOnceThroughStops() throws Exception {
        open(4);
        // b.mp3 is the last track of the playlist a.mp3, b.mp3.
        tap("b.mp3");
        waitFor(() -> g.mediaPlayer != null && g.mediaPlayer.isPlaying());
        click(R.id.media_repeat);
        waitFor(() -> g.loopMode == 2);
        shadowOf(g.mediaPlayer).invokeCompletionListener();
        // With looping over all tracks the end of the last track wraps round to the first.
        waitFor(() -> g.playingName.equals("a.mp3") && g.mediaPlayer.isPlaying());
        assertTrue(g.playingName.equals("a.mp3") && g.mediaPlayer.isPlaying());
        click(R.id.media_repeat);
        // A second press moves to loop mode 3: the list plays once more through to its end, then
        // the player stops.
        waitFor(() -> g.loopMode == 3);
        shadowOf(g.mediaPlayer).invokeCompletionListener();
        waitFor(() -> g.playingName.equals("b.mp3") && g.mediaPlayer.isPlaying());
        shadowOf(g.mediaPlayer).invokeCompletionListener();
        waitFor(() -> !g.mediaPlayer.isPlaying());
        assertFalse(g.mediaPlayer.isPlaying());
    }

    @Test
    public void unpluggedHeadphonesPauseTheSeekBarSeeksAndStopForgetsThePlaylist() throws Exception {
        open(4);
        tap("b.mp3");
        waitFor(() -> g.mediaPlayer != null && g.mediaPlayer.isPlaying());
        // The broadcast the system sends when the audio output is unplugged pauses playback.
        g.sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> !g.mediaPlayer.isPlaying());
        // playState holds the value the pause leaves.
        assertEquals(2, g.playState);
        // a drag to the middle of the seek bar moves the player to half the track (a minute)
        android.widget.SeekBar bar = g.findViewById(R.id.seekBar);
        // Half the bar's width, so the drag should land near 50 %.
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, x, 1, 0));
        assertTrue(g.seekPosition + "%", g.seekPosition > 40 && g.seekPosition < 60);
        // seekPosition is a percentage of the 60 000 ms track, so each percent is 600 ms; 50 %
        // gives 30 000 ms.
        assertEquals(g.seekPosition * 600, g.currentPosition);
        // the player icon folds the player bar
        click(R.id.preplayIcon);
        assertEquals(View.GONE, g.findViewById(R.id.webMediaLay).getVisibility());
        click(R.id.media_stop);
        assertEquals(null, g.mediaPlayer);
        // Stop removes the whole PlayingList, not just the playing path.
        assertTrue(prefs("PlayingList").getAll().isEmpty());
        assertEquals(View.GONE, g.findViewById(R.id.webMediaLay).getVisibility());
    }

    @Test
    public void renamesASelectedFileThroughThePanel() throws Exception {
        open(4);
        tap("a.mp3");
        waitFor(() -> g.mediaPlayer != null && g.mediaPlayer.isPlaying());
        // A file is selected while a track plays, to show that renaming another file leaves
        // playback alone.
        select("photo.jpg");
        click(R.id.Lrenamed);
        waitFor(() -> g.findViewById(R.id.layRename).getVisibility() == View.VISIBLE);
        EditText name = g.findViewById(R.id.ReEdit);
        // The rename box opens with the file's current name.
        assertEquals("photo.jpg", name.getText().toString());
        name.setText("beach.jpg");
        click(R.id.ReOk);
        waitFor(() -> new File(dl, "beach.jpg").exists());
        assertFalse(new File(dl, "photo.jpg").exists());
        assertEquals("pic", read(new File(dl, "beach.jpg")));
        assertTrue(names().contains("beach.jpg"));
        assertEquals(View.GONE, g.findViewById(R.id.layRename).getVisibility());
        assertEquals("a.mp3", g.playingName);
        // renaming the playing track makes the new name the one that plays, for share and hand-back
        menu("a.mp3", R.id.preRename);
        waitFor(() -> g.findViewById(R.id.layRename).getVisibility() == View.VISIBLE);
        name.setText("c.mp3");
        click(R.id.ReOk);
        waitFor(() -> new File(dl, "c.mp3").exists());
        // Renaming the playing file updates playingName, so share and the hand-back use the new
        // name.
        assertEquals("c.mp3", g.playingName);
        click(R.id.iconbm);
        assertTrue(chosen(6788).getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/c.mp3"));
    }

    @Test
    public void aNameThatIsTakenIsWarnedAboutButTheOwnNameInAnotherCaseIsNot() throws Exception {
        open(4);
        menu("a.mp3", R.id.preRename);
        waitFor(() -> g.findViewById(R.id.layRename).getVisibility() == View.VISIBLE);
        EditText name = g.findViewById(R.id.ReEdit);
        name.setText("b.mp3");
        // The warning appears as soon as the text names another file, before OK is pressed.
        assertEquals(View.VISIBLE, g.findViewById(R.id.Rewarn).getVisibility());
        // OK on a taken name renames nothing
        click(R.id.ReOk);
        // waitFor with a condition that always holds just runs the looper for its final 300 ms.
        waitFor(() -> true);
        name.setText("A.MP3");
        // The file's own name in another case is not reported as taken.
        assertEquals(View.GONE, g.findViewById(R.id.Rewarn).getVisibility());
        // OK on the unchanged name renames nothing and leaves the panel open
        name.setText("a.mp3");
        click(R.id.ReOk);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, g.findViewById(R.id.layRename).getVisibility());
        // Neither file's contents changed, so no rename or overwrite happened.
        assertEquals("aaaa", read(new File(dl, "a.mp3")));
        assertEquals("bbbbbb", read(new File(dl, "b.mp3")));
    }

    @Test
    public void hidesAndUnhidesAFileAndHidesHiddenFilesOnRequest() throws Exception {
        open(4);
        // Hiding renames the file with a leading dot, and the list shows the dotted name.
        menu("photo.jpg", R.id.preHide);
        waitFor(() -> !g.loading && names().contains(".photo.jpg"));
        assertTrue(new File(dl, ".photo.jpg").exists());
        // the edit menu's "show hidden files" is switched off
        click(R.id.menuedit);
        BookmarkListsTest.choose(R.id.showhiddenfile);
        // With hidden files off, only Clips, a.mp3 and b.mp3 remain.
        waitFor(() -> !g.loading && g.items.size() == 3);
        assertFalse(prefs("VideoLIST").getBoolean("Showhidden", true));
        assertFalse(names().contains(".photo.jpg"));
        click(R.id.menuedit);
        BookmarkListsTest.choose(R.id.showhiddenfile);
        waitFor(() -> !g.loading && g.items.size() == 4);
        // The same menu entry on a dotted file takes the dot off again.
        menu(".photo.jpg", R.id.preHide);
        waitFor(() -> names().contains("photo.jpg"));
        assertTrue(new File(dl, "photo.jpg").exists());
    }

    @Test
    public void deletesTheSelectionAfterTheConfirmationAndForgetsAPlayingFile() throws Exception {
        open(4);
        tap("a.mp3");
        waitFor(() -> g.mediaPlayer != null && g.mediaPlayer.isPlaying());
        // a.mp3 is both the playing track and part of the selection.
        select("a.mp3", "photo.jpg");
        click(R.id.LdeleteD);
        confirm();
        // Clips and b.mp3 remain.
        waitFor(() -> !g.loading && g.items.size() == 2);
        assertFalse(new File(dl, "a.mp3").exists());
        assertFalse(new File(dl, "photo.jpg").exists());
        assertTrue(names().containsAll(List.of("Clips", "b.mp3")));
        // Deleting the playing file clears PlayingList.
        assertTrue(prefs("PlayingList").getAll().isEmpty());
    }

    @Test
    public void copiesIntoAnotherFolderMovesBackAndMakesANewFolder() throws Exception {
        open(4);
        select("photo.jpg");
        click(R.id.Lcopyf);
        // After the copy button the user browses to the target folder; the paste bar stays visible
        // there.
        tap("Clips");
        waitFor(() -> !g.loading && names().contains("old.txt"));
        assertEquals(View.VISIBLE, g.findViewById(R.id.Lpastef).getVisibility());
        click(R.id.Lpastef);
        // Clips now holds old.txt and the copied photo.jpg.
        waitFor(() -> !g.loading && g.items.size() == 2);
        assertEquals("pic", read(new File(dl, "Clips/photo.jpg")));
        // Copying keeps the original.
        assertTrue(new File(dl, "photo.jpg").exists());

        select("old.txt");
        click(R.id.Lmovef);
        click(R.id.goup);
        waitFor(() -> !g.loading && g.items.size() == 4);
        // After a move the paste bar's text reads "move here" instead of the copy text.
        assertEquals(g.getString(R.string.movehere), text(R.id.textpaste));
        click(R.id.Lpastef);
        // Five entries: Clips, a.mp3, b.mp3, photo.jpg and the moved old.txt.
        waitFor(() -> !g.loading && g.items.size() == 5);
        assertEquals("12345", read(new File(dl, "old.txt")));
        assertFalse(new File(dl, "Clips/old.txt").exists());

        // the edit menu's "new folder" makes it and opens it
        click(R.id.menuedit);
        BookmarkListsTest.choose(R.id.cnewfolder);
        ((EditText) g.findViewById(R.id.Epath)).setText("Made");
        click(R.id.btncreate);
        waitFor(() -> !g.loading);
        assertTrue(new File(dl, "Made").isDirectory());
        // The new folder is opened at once, so the path shows it.
        assertEquals(dl.getPath() + "/Made/", text(R.id.currfolder));
    }

    @Test
    public void sharesSeveralSelectedFilesOrOneFromItsMenu() throws Exception {
        open(4);
        select("a.mp3", "photo.jpg");
        click(R.id.Lshared);
        waitFor(() -> shadowOf(g).peekNextStartedActivityForResult() != null);
        Intent several = chosen(6788);
        // Two selected files go out as one SEND_MULTIPLE with a list of streams.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        assertEquals(2, several.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The list is rebuilt after sharing, so the test waits for it before opening a row's menu.
        waitFor(() -> !g.loading && g.items.size() == 4);
        menu("photo.jpg", R.id.preShare);
        waitFor(() -> shadowOf(g).peekNextStartedActivityForResult() != null);
        Intent one = chosen(6788);
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/*", one.getType());
        assertTrue(one.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/photo.jpg"));
        // a text file goes with a type that apps take
        tap("Clips");
        waitFor(() -> !g.loading && names().equals(List.of("old.txt")));
        menu("old.txt", R.id.preShare);
        waitFor(() -> shadowOf(g).peekNextStartedActivityForResult() != null);
        assertEquals("*/*", chosen(6788).getType());
    }

    @Test
    public void countsFilesFoldersAndBytesOfTheSelectionOrOfOneFolder() throws Exception {
        open(4);
        select("Clips", "b.mp3");
        click(R.id.Ldetail);
        waitFor(() -> !g.loading);
        String details = g.getString(R.string.contain) + " 2 " + g.getString(R.string.files) + ", 1 "
                + g.getString(R.string.folders) + "; " + g.getString(R.string.Mmode20) + ": ";
        // Clips holds old.txt (5 bytes) and b.mp3 has 6, so the selection has 2 files, 1 folder
        // and 11 bytes.
        assertEquals(details + MainActivity.formatFileSize(11), text(R.id.statusView));

        // Back leaves selection mode before the row menu is used.
        g.onBackPressed();
        menu("Clips", R.id.preSize);
        waitFor(() -> !g.loading);
        // For one folder only the start is checked: Clips contains one file.
        assertTrue(text(R.id.statusView), text(R.id.statusView).startsWith(g.getString(R.string.contain) + " 1 "));
    }

    /** A folder "parts" holding the given files, opened. */
    private void openParts(String... files) throws Exception {
        File parts = new File(dl, "parts");
        // mkdir rather than mkdirs: the folder must not exist yet, so each test calls openParts
        // once.
        assertTrue(parts.mkdir());
        for (int i = 0; i < files.length; i++) {
            // Each part holds "part" and its index, so the join's output shows the order of the
            // parts.
            write(new File(parts, files[i]), "part" + i);
        }
        // The new "parts" folder is the fifth entry at the top level.
        open(5);
        tap("parts");
        waitFor(() -> !g.loading && g.items.size() == files.length);
    }

    @Test
    public void joinsSelectedPartsIntoOneFile() throws Exception {
        openParts("movie.001.mp4", "movie.002.mp4");
        select("movie.001.mp4", "movie.002.mp4");
        assertEquals(View.VISIBLE, g.findViewById(R.id.Ljoind).getVisibility());
        click(R.id.Ljoind);
        // Three entries: the two parts and the joined file.
        waitFor(() -> !g.isJoining && !g.loading && g.items.size() == 3);
        // The joined file's name is not fixed by the test, so it is found as the one entry not
        // starting with "movie".
        File[] joined = new File(dl, "parts").listFiles((dir, name) -> !name.startsWith("movie"));
        assertEquals(1, joined.length);
        // The parts are joined in order: "part0" then "part1".
        assertEquals("part0part1", read(joined[0]));
        assertTrue(names().contains(joined[0].getName()));
    }

    @Test
    public void stopsABusyJoinBeforeLeaving() throws Exception {
        openParts("movie.001.mp4", "movie.002.mp4");
        select("movie.001.mp4", "movie.002.mp4");
        click(R.id.Ljoind);
        // Back during a join opens a prompt instead of finishing.
        g.onBackPressed();
        assertFalse(g.isFinishing());
        confirm();
        // Confirming the prompt stops the join before the screen may close.
        assertFalse(g.isJoining);
        waitFor(() -> !g.loading);
        g.onBackPressed();
        waitFor(() -> g.isFinishing());
        assertTrue(g.isFinishing());
    }

    /**
     * Registers a track with the given type and sample bytes for the shadow extractor under the
     * file's path, so the media code reads these samples whatever the file holds on disk.
     */
    private static void track(File file, String mime, String samples) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, samples.getBytes());
    }

    @Test
    public void extractsTheAudioOfAVideoAndMuxesAVideoWithAnAudioFile() throws Exception {
        File clip = new File(dl, "parts/clip.mp4");
        File video = new File(dl, "parts/video.mp4");
        File sound = new File(dl, "parts/sound.m4a");
        track(clip, "video/avc", "VVVV");
        track(clip, "audio/mp4a-latm", "AA");
        track(video, "video/avc", "PICTURE");
        track(sound, "audio/mp4a-latm", "SOUND");
        // film.mp4 has only an audio track.
        track(new File(dl, "parts/film.mp4"), "audio/mp4a-latm", "FF");
        openParts("clip.mp4", "video.mp4", "sound.m4a", "film.mp4");

        menu("clip.mp4", R.id.preConvert);
        // The converted clip.mp3 is the fifth entry.
        waitFor(() -> !g.busy && !g.loading && g.items.size() == 5);
        // only the audio track's samples go into the new file
        assertEquals("AA", read(new File(dl, "parts/clip.mp3")));
        // the selection panel offers it for an .mp4, and the new file is listed
        select("film.mp4");
        assertEquals(View.VISIBLE, g.findViewById(R.id.Lconverd).getVisibility());
        click(R.id.Lconverd);
        waitFor(() -> !g.busy && !g.loading && names().contains("film.mp3"));
        assertTrue(names().contains("film.mp3"));

        select("video.mp4", "sound.m4a");
        assertEquals(View.VISIBLE, g.findViewById(R.id.Lmuxer).getVisibility());
        click(R.id.Lmuxer);
        // Seven entries: the four inputs, clip.mp3, film.mp3 and the muxed file.
        waitFor(() -> !g.muxRunning && !g.loading && g.items.size() == 7);
        // Robolectric's muxer writes the bare samples of both tracks (7 + 5 bytes), no MP4 boxes
        assertEquals(12, new File(dl, "parts/Muxed_video.mp4").length());
    }

    @Test
    public void addsAFolderToTheFavouritesShownAtTheStorageRootAndRemovesIt() throws Exception {
        open(4);
        menu("Clips", R.id.homeshortcut);
        // The favourites are stored in FavFolder as a count under "Size" and paths under "Path0",
        // "Path1" and so on.
        waitFor(() -> prefs("FavFolder").getInt("Size", 0) == 1);
        assertEquals(new File(dl, "Clips").getPath(), prefs("FavFolder").getString("Path0", ""));
        click(R.id.homefolder);
        waitFor(() -> !g.loading && names().contains("Clips"));

        // The same menu entry on a favourite removes it, and it disappears from the root listing.
        menu("Clips", R.id.homeshortcut);
        waitFor(() -> !names().contains("Clips"));
        assertEquals(0, prefs("FavFolder").getInt("Size", 0));
    }

    @Test
    public void asksForTheFolderTreeWhereItCannotWriteAndTakesTheGrant() throws Exception {
        open(4);
        // Forces the gallery to treat the folder as not directly writable, so deleting has to go
        // through a granted document tree.
        g.accessModeForced = true;
        g.accessMode = 0;
        select("photo.jpg");
        click(R.id.LdeleteD);
        confirm();
        // The gallery asks the user to pick a folder tree with ACTION_OPEN_DOCUMENT_TREE.
        Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3AMusic");
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        // The grant is persisted even though the tree cannot be read yet.
        assertEquals(1, g.getContentResolver().getPersistedUriPermissions().size());
        // nothing answers for that tree here, so access counts as denied
        assertEquals(g.getString(R.string.denied), text(R.id.statusView));
        assertTrue(new File(dl, "photo.jpg").exists());
        // once the tree's root can be read, the grant is confirmed with the done mark
        Robolectric.setupContentProvider(Storage.class, "com.android.externalstorage.documents");
        shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals("\u2713", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // after the grant, deleting goes through the tree
        menu("photo.jpg", R.id.preDelete);
        confirm();
        waitFor(() -> !g.loading && g.items.size() == 3);
        // The file is removed through the provider's call method.
        assertFalse(new File(dl, "photo.jpg").exists());
    }

    /**
     * A storage tree over the sandbox's files: a document's id is its path, ":" standing for "/";
     * above the sandbox's storage only the folders on the way down to it are listed.
     */
    public static class Storage extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            // The document id is turned into a path by replacing every ':' with '/'.
            File file = new File(android.provider.DocumentsContract.getDocumentId(uri).replace(':', '/'));
            String storage = Environment.getExternalStorageDirectory().getPath();
            // A URI ending in "/children" lists the folder's entries; any other URI gives one row
            // with the document's own name. Entries inside the sandbox's storage are all kept, and
            // above it only an entry whose path plus "/" starts storage's path plus "/", the next
            // folder down towards it.
            String[] names = !uri.getPath().endsWith("/children") ? new String[] {file.getName()}
                    : file.list((dir, name) -> dir.getPath().startsWith(storage) || (storage + "/").startsWith(new File(dir, name) + "/"));
            for (String name : names) {
                // When the first column asked for is document_id the row holds the child's full
                // path; otherwise it holds the bare name.
                cursor.addRow(new Object[] {columns[0].equals("document_id") ? file.getPath() + "/" + name : name});
            }
            return cursor;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // The delete call names its document under EXTRA_URI; the file whose path is that
            // document id is removed and null is returned.
            Uri document = extras.getParcelable(android.provider.DocumentsContract.EXTRA_URI);
            new File(android.provider.DocumentsContract.getDocumentId(document)).delete();
            return null;
        }

        /**
         * The remaining operations do nothing and report nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String where, String[] args) {
            return 0;
        }
    }
}
