/*
 * Exercises the gallery activity GallaryA on a sandbox folder with one subfolder and four files of
 * different kinds, sizes and modification times, covering browsing, opening files in other apps or
 * the notepad, selection, sorting and search. Listing, sorting and searching run off the main
 * thread and post their results, so each step waits on the gallery's loading or isBusy flags and
 * on the item count through waitFor, which advances the main looper's clock. The helpers read the
 * visible order from gallery.items and tap rows by looking up a name's position there, so they
 * assume the list shows items in that order.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.annotation.GraphicsMode;

import app.listeners.DownloadItem;

/** The gallery: browse, open in other apps and in the notepad, select, sort, search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GallaryATest {

    /**
     * The Ifbrowser folder, the folder the gallery opens first.
     */
    private File downloads;

    /** The download folder of the sandbox's external storage, with a folder and files of each kind. */
    @Before
    public void makeFiles() throws Exception {
        // Called before any gallery is built in this test.
        StartTest.resetFileProvider();
        downloads = new File(Environment.getExternalStorageDirectory(), "Ifbrowser");
        File clips = new File(downloads, "Clips");
        assertTrue(clips.mkdirs());
        // The hour argument sets the order by date: beach clip (1) is oldest, then a song (2),
        // photo (3), notes (4) and manual (5); the Clips folder keeps the current time and is
        // newest of all.
        write(new File(clips, "beach clip.mp4"), 300, 1);
        write(new File(downloads, "a song.mp3"), 200, 2);
        write(new File(downloads, "photo.jpg"), 100, 3);
        write(new File(downloads, "notes.txt"), 50, 4);
        write(new File(downloads, "manual.pdf"), 400, 5);
    }

    /** A file of size bytes, modified the given number of hours after a fixed day in 2024. */
    private static void write(File file, int size, int hour) throws Exception {
        Files.write(file.toPath(), new byte[size]);
        // Each hour is 3 600 000 ms after the fixed base time, so the files are an hour apart and
        // the date order is deterministic.
        assertTrue(file.setLastModified(1_718_000_000_000L + hour * 3_600_000L));
    }

    /** Runs the main looper, its clock included (results are posted with delays), until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time plus 20 ms of real sleep, about 10 s of
        // simulated time; it returns without failing if done never holds, leaving the assertions
        // to report it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // A final 300 ms of idling runs anything posted just after the condition became true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static List<String> names(GallaryA gallery) {
        List<String> names = new ArrayList<>();
        for (DownloadItem item : gallery.items) {
            names.add(item.label);
        }
        return names;
    }

    private static GallaryA open() throws InterruptedException {
        GallaryA gallery = Robolectric.buildActivity(GallaryA.class).setup().get();
        // Five entries: the Clips folder plus the four files at the top level.
        waitFor(() -> !gallery.loading && gallery.items.size() == 5);
        return gallery;
    }

    /** Taps the row of the list that shows the entry with this name. */
    private static void tapRow(GallaryA gallery, String name) throws InterruptedException {
        ListView list = gallery.findViewById(R.id.listView);
        // The row position is the index in gallery.items, which must match the adapter's order.
        int position = names(gallery).indexOf(name);
        assertTrue(name, position >= 0);
        // Scrolls the row into view so it gets a child view; child indexes count from the first
        // visible position.
        list.setSelection(position);
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, 0);
        // A tap can start a new listing, so the helper waits for it to finish.
        waitFor(() -> !gallery.loading);
    }

    @Test
    public void browsesTheDownloadFolderItsSubfoldersUpRefreshAndTheStorageRoot() throws Exception {
        GallaryA gallery = open();
        TextView path = gallery.findViewById(R.id.currfolder);
        assertEquals(downloads.getPath() + "/", path.getText().toString());
        // the folder first, then the files newest first (the default order DateDe)
        assertEquals(List.of("Clips", "manual.pdf", "notes.txt", "photo.jpg", "a song.mp3"), names(gallery));
        TextView status = gallery.findViewById(R.id.statusView);
        assertEquals("5 " + gallery.getString(R.string.items), status.getText().toString());
        StartTest.picture(gallery, "GallaryA");

        tapRow(gallery, "Clips");
        // Opening the folder lists its single file.
        waitFor(() -> gallery.items.size() == 1);
        assertEquals(downloads.getPath() + "/Clips/", path.getText().toString());
        assertEquals(List.of("beach clip.mp4"), names(gallery));

        gallery.findViewById(R.id.goup).performClick();
        waitFor(() -> gallery.items.size() == 5);
        assertEquals(downloads.getPath() + "/", path.getText().toString());

        // refresh at the download folder lists what came in meanwhile
        write(new File(downloads, "new.zip"), 10, 6);
        gallery.findViewById(R.id.btnrefresh).performClick();
        waitFor(() -> gallery.items.size() == 6);
        assertEquals("new.zip", names(gallery).get(1));

        // the storage root: its folders, the download folder among them as "My downloads"
        gallery.findViewById(R.id.homefolder).performClick();
        waitFor(() -> !gallery.loading && names(gallery).contains(gallery.getString(R.string.mydownload)));
        // At the root the path shows gallery.emulatedRoot, and the download folder appears under
        // the "My downloads" label instead of its own name.
        assertEquals(gallery.emulatedRoot, path.getText().toString());
        assertTrue(names(gallery).contains(gallery.getString(R.string.mydownload)));
        // The edit menu is disabled at the storage root.
        assertFalse(gallery.findViewById(R.id.menuedit).isEnabled());
    }

    @Test
    public void opensVideosImagesAndOtherFilesInOtherAppsThroughTheFileProvider() throws Exception {
        GallaryA gallery = open();
        tapRow(gallery, "photo.jpg");
        Intent image = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("image/*", image.getType());
        // Files are shared as content URIs of the app's file provider rather than as file paths.
        assertEquals("sites.google.com.hctandr.videodownloader.provider", image.getData().getAuthority());
        // The read grant lets the receiving app open the content URI.
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        tapRow(gallery, "manual.pdf");
        Intent other = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertTrue(other.getData().toString(), other.getData().toString().endsWith("/Ifbrowser/manual.pdf"));

        tapRow(gallery, "Clips");
        waitFor(() -> gallery.items.size() == 1);
        tapRow(gallery, "beach clip.mp4");
        Intent video = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("content", video.getData().getScheme());
        // Either form of the space in the file name is accepted.
        assertTrue(video.getData().getPath().endsWith("/Clips/beach%20clip.mp4")
                || video.getData().getPath().endsWith("/Clips/beach clip.mp4"));
    }

    @Test
    public void opensATextFileInTheNotepad() throws Exception {
        GallaryA gallery = open();
        tapRow(gallery, "notes.txt");
        // The notepad is started by posted work, so the test waits for the started intent.
        waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent note = shadowOf(gallery).getNextStartedActivity();
        assertEquals(mynote.class.getName(), note.getComponent().getClassName());
        android.content.SharedPreferences recent = gallery.getSharedPreferences("RECENTLIST", Context.MODE_PRIVATE);
        assertEquals(3, recent.getInt("Istatus", 0));
        // The notepad learns the file to open through the "Path" value in RECENTLIST.
        assertEquals(new File(downloads, "notes.txt").getPath(), recent.getString("Path", ""));
    }

    @Test
    public void selectsFilesByLongPressAndTapsThenSelectsAllAndNone() throws Exception {
        GallaryA gallery = open();
        ListView list = gallery.findViewById(R.id.listView);
        // a long press starts selection mode and offers "select all"
        list.getChildAt(1).showContextMenu();
        TextView selectAll = gallery.findViewById(R.id.preCheckAll);
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.msearch).getVisibility());

        tapRow(gallery, "photo.jpg");
        tapRow(gallery, "a song.mp3");
        TextView status = gallery.findViewById(R.id.statusView);
        // photo (100 B) plus a song (200 B) gives the 300 B in the status line.
        assertEquals("2 " + gallery.getString(R.string.nselect) + " [300 B]", status.getText().toString());
        // In date order index 3 is photo.jpg and index 4 is a song.mp3.
        assertTrue(gallery.items.get(3).enabled && gallery.items.get(4).enabled);
        assertFalse(gallery.items.get(1).enabled);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.LayDel).getVisibility());
        // a second tap takes one out again, no file was opened meanwhile
        tapRow(gallery, "photo.jpg");
        // Removing photo.jpg leaves only a song.mp3, 200 B.
        assertEquals("1 " + gallery.getString(R.string.nselect) + " [200 B]", status.getText().toString());
        // Taps in selection mode only change the selection; no app was started.
        assertEquals(null, shadowOf(gallery).getNextStartedActivity());

        selectAll.performClick();
        for (DownloadItem item : gallery.items) {
            assertTrue(item.label, item.enabled);
        }
        // Select all counts the folder too, five entries in all.
        assertEquals(5, gallery.selectedCount);
        assertTrue(selectAll.getText().toString().startsWith("5 " + gallery.getString(R.string.nselect)));
        // pressed again with everything selected, it clears the selection
        selectAll.performClick();
        for (DownloadItem item : gallery.items) {
            assertFalse(item.label, item.enabled);
        }
        assertEquals(0, gallery.selectedCount);
    }

    @Test
    public void selectAllInAFolderOfFilesShowsTheirSizeAsSelectingThemOneByOneDoes() throws Exception {
        GallaryA gallery = open();
        tapRow(gallery, "Clips");
        waitFor(() -> gallery.items.size() == 1);
        ((ListView) gallery.findViewById(R.id.listView)).getChildAt(0).showContextMenu();
        TextView selectAll = gallery.findViewById(R.id.preCheckAll);
        selectAll.performClick();
        // One file of 300 B, the same text that tapping it alone would give.
        assertEquals("1 " + gallery.getString(R.string.nselect) + " [300 B]", selectAll.getText().toString());
    }

    @Test
    public void sortsByNameSizeDateAndTypeBothWaysAndRemembersTheOrder() throws Exception {
        GallaryA gallery = open();
        Spinner order = gallery.findViewById(R.id.Sorder);
        android.content.SharedPreferences sortList = gallery.getSharedPreferences("SORTLIST", Context.MODE_PRIVATE);

        gallery.findViewById(R.id.SbyName).performClick();
        waitFor(() -> gallery.sortSpinner.isEnabled());
        // The spinner still stands at position 0, descending, so choosing "name" gives NameDe.
        assertEquals("NameDe", sortList.getString("sortedby", ""));
        // The name comparison ignores case: "Clips" falls between "manual.pdf" and "a song.mp3",
        // where a plain character comparison would put the capital C after every lowercase name.
        assertEquals(List.of("photo.jpg", "notes.txt", "manual.pdf", "Clips", "a song.mp3"), names(gallery));

        // Position 1 of the order spinner is ascending and position 0 descending.
        order.setSelection(1);
        waitFor(() -> "NameAs".equals(sortList.getString("sortedby", "")) && gallery.sortSpinner.isEnabled());
        assertEquals(List.of("a song.mp3", "Clips", "manual.pdf", "notes.txt", "photo.jpg"), names(gallery));

        gallery.findViewById(R.id.SbySize).performClick();
        waitFor(() -> gallery.sortSpinner.isEnabled());
        // The spinner stays ascending from the step before, so "size" gives SizeAs.
        assertEquals("SizeAs", sortList.getString("sortedby", ""));
        // the folder's length is its item count (1)
        assertEquals(List.of("Clips", "notes.txt", "photo.jpg", "a song.mp3", "manual.pdf"), names(gallery));

        order.setSelection(0);
        waitFor(() -> "SizeDe".equals(sortList.getString("sortedby", "")) && gallery.sortSpinner.isEnabled());
        assertEquals(List.of("manual.pdf", "a song.mp3", "photo.jpg", "notes.txt", "Clips"), names(gallery));

        gallery.findViewById(R.id.SbyType).performClick();
        waitFor(() -> gallery.sortSpinner.isEnabled());
        assertEquals("TypeDe", sortList.getString("sortedby", ""));
        // In the type order the folder comes before every file.
        assertEquals(List.of("Clips", "notes.txt", "manual.pdf", "photo.jpg", "a song.mp3"), names(gallery));

        gallery.findViewById(R.id.SbyDate).performClick();
        waitFor(() -> gallery.sortSpinner.isEnabled());
        assertEquals("DateDe", sortList.getString("sortedby", ""));
        // the folder was made last, so it is the newest
        assertEquals(List.of("Clips", "manual.pdf", "notes.txt", "photo.jpg", "a song.mp3"), names(gallery));

        order.setSelection(1);
        waitFor(() -> "DateAs".equals(sortList.getString("sortedby", "")) && gallery.sortSpinner.isEnabled());
        // Ascending by date: a song (hour 2), photo (3), notes (4), manual (5), then the Clips
        // folder.
        assertEquals(List.of("a song.mp3", "photo.jpg", "notes.txt", "manual.pdf", "Clips"), names(gallery));
        // a new gallery starts with the remembered order's controls and lists the files in it
        GallaryA again = open();
        assertTrue(((android.widget.RadioButton) again.findViewById(R.id.SbyDate)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.Sorder)).getSelectedItemPosition());
        List<String> files = names(again);
        // Only the order of the four files is compared, so where Clips lands does not affect the
        // check.
        files.remove("Clips");
        assertEquals(List.of("a song.mp3", "photo.jpg", "notes.txt", "manual.pdf"), files);
    }

    @Test
    public void searchesTheStorageByNameAndByQuickTypeButNotForAnEmptyQuery() throws Exception {
        GallaryA gallery = open();
        gallery.findViewById(R.id.msearch).performClick();
        // Waits until displayMode holds the value the search button sets, so the search bar has
        // replaced the top bar.
        waitFor(() -> gallery.displayMode == 2);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.searchlay1).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.Ltop1).getVisibility());
        EditText query = gallery.findViewById(R.id.essearch);

        // an empty query, or one of asterisks only, starts nothing
        query.setText("**");
        // A query of only asterisks counts as empty, so no search starts, isBusy stays false and
        // the folder's five items remain.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(gallery.isBusy);
        assertEquals(5, gallery.items.size());

        // the name is found whatever its case
        query.setText("CLIP");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> !gallery.isBusy);
        // The search reaches into subfolders: "CLIP" matches the Clips folder and the file inside
        // it.
        assertEquals(List.of("Clips", "beach clip.mp4"), names(gallery));
        TextView status = gallery.findViewById(R.id.statusView);
        assertEquals("2 " + gallery.getString(R.string.found), status.getText().toString());

        // The quick-type button writes ".mp3" into the query and runs the search on its own.
        gallery.findViewById(R.id.mp3se).performClick();
        waitFor(() -> !gallery.isBusy);
        assertEquals(".mp3", query.getText().toString());
        assertEquals(List.of("a song.mp3"), names(gallery));

        // leaving the search lists the folder again
        gallery.findViewById(R.id.iclearse).performClick();
        // Clearing the search goes back to the download folder and lists it again.
        waitFor(() -> !gallery.loading && gallery.items.size() == 5);
        assertEquals(View.GONE, gallery.findViewById(R.id.searchlay1).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.Ltop1).getVisibility());
        assertEquals(downloads.getPath() + "/", ((TextView) gallery.findViewById(R.id.currfolder)).getText().toString());
    }

    @Test
    public void listsNoHiddenFilesUnlessAskedDropsPlaylistsAndSendsBigTextFilesToOtherApps() throws Exception {
        // Hour 7 makes these the newest files, so big.txt follows the folder directly.
        write(new File(downloads, ".secret.mp3"), 10, 7);
        write(new File(downloads, "stream.m3u8"), 10, 7);
        // 801 KB, just over the 800 KB the notepad accepts.
        write(new File(downloads, "big.txt"), 801 * 1024, 7);
        RuntimeEnvironment.getApplication().getSharedPreferences("VideoLIST", Context.MODE_PRIVATE)
                .edit().putBoolean("Showhidden", false).commit();
        GallaryA gallery = Robolectric.buildActivity(GallaryA.class).setup().get();
        // Six entries: the folder, big.txt and the four earlier files; the hidden mp3 and the
        // playlist are left out.
        waitFor(() -> !gallery.loading && gallery.items.size() == 6);
        assertEquals(List.of("Clips", "big.txt", "manual.pdf", "notes.txt", "photo.jpg", "a song.mp3"), names(gallery));
        // a playlist file in the folder is deleted, not listed
        assertFalse(new File(downloads, "stream.m3u8").exists());
        // The hidden file is only left out of the list; it stays on disk.
        assertTrue(new File(downloads, ".secret.mp3").exists());

        // a text file over 800 KB is too big for the notepad
        tapRow(gallery, "big.txt");
        Intent big = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, big.getAction());
        assertTrue(big.getData().toString().endsWith("/Ifbrowser/big.txt"));
        // a small one still opens in the notepad afterwards
        tapRow(gallery, "notes.txt");
        waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent note = shadowOf(gallery).getNextStartedActivity();
        assertEquals(new android.content.ComponentName(gallery, mynote.class), note.getComponent());
    }
}
