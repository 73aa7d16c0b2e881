/*
 * Drives the notepad activity mynote through its menu items, panels and buttons under Robolectric,
 * and checks the text, the status line and what is stored afterwards. Most work in the note
 * happens on other threads and is posted back with delays, so the tests act and then wait on the
 * main looper with waitFor or settle before asserting. The state the note starts from is seeded
 * before open, through the SharedPreferences files "ifbroswerpad" (the browser note and its
 * cursor) and "RECENTLY" keys in "RECENTLIST" (which file to edit and where the note was opened
 * from), and through files under external storage. The default uncaught-exception handler is saved
 * and restored around every test, because opening the note replaces it.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The notepad: its menu, panels and buttons, with the note's background tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MynoteTest {

    // mynote hands uncaught exceptions to MainActivity.CrashRestarter, which ends the process
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void keepHandler() {
        // Taken before each test, while the handler is still the one the test runner installed.
        saved = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        // Putting it back keeps the note's handler from catching failures in later tests that run
        // in the same JVM.
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    /** Runs the main looper, its clock included (the note posts with delays), until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds and stops early once done holds. Each round moves the looper
        // clock 50 ms and sleeps 25 ms of real time, so threads started by the note can post their
        // results. The worst case is 10 s of looper time and about 5 s of real time. It never
        // fails by itself: the caller's assertions report a condition that never came true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        // The extra 600 ms runs the delayed posts queued after the condition turned true, such as
        // hiding the progress bar or clearing the status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets the background tasks that something may have started run to their end. */
    static void settle() throws InterruptedException {
        // There is no condition, just five fixed rounds (1 s of looper time, 200 ms of real time).
        // It is used where the test expects nothing to change.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(40);
        }
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Opens the notepad and waits until the note is shown and its views are bound. */
    static mynote open() throws InterruptedException {
        // setup() carries the activity through create, start and resume. The note fills its views
        // later, so the two fields it binds are polled.
        mynote note = Robolectric.buildActivity(mynote.class).setup().get();
        waitFor(() -> note.saveWarnLayout != null && note.optionsMenu != null);
        return note;
    }

    static String text(mynote note) {
        return note.editor.getText().toString();
    }

    static String status(mynote note) {
        return note.statusView.getText().toString();
    }

    @Test
    public void writesAndSavesTheBrowserNote() throws Exception {
        // commit() writes synchronously, so the note reads this text when it starts.
        prefs("ifbroswerpad").edit().putString("content1", "Shopping").commit();
        mynote note = open();
        assertEquals("Shopping", text(note));
        assertTrue(note.optionsMenu.findItem(R.id.Savetext).isEnabled());

        note.editor.setText("Shopping: bread");
        // The cursor position is what the save stores under "CurrentPosition".
        note.editor.setSelection(9);
        shadowOf(note).clickMenuItem(R.id.Savetext);
        // busy is set by the save's thread and cleared once it is done
        waitFor(() -> "Shopping: bread".equals(note.savedText) && !note.busy);

        assertEquals("Shopping: bread", prefs("ifbroswerpad").getString("content1", ""));
        assertEquals(9, prefs("ifbroswerpad").getInt("CurrentPosition", -1));
        // "Shopping: bread" is 15 ASCII characters, so the status reads 15 bytes.
        assertEquals("15 B", status(note));
        assertFalse(note.busy);
        StartTest.picture(note, "mynote");
    }

    @Test
    public void pastesTheClipboardAtTheCursor() throws Exception {
        mynote note = open();
        note.editor.setText("ab");
        note.editor.setSelection(1);
        ClipboardManager clipboard = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is trimmed before insertion: "a" + "XY" + "b" gives "aXYb", and the cursor
        // lands after the insert at 1 + 2 = 3.
        clipboard.setPrimaryClip(ClipData.newPlainText("", " XY \n"));

        shadowOf(note).clickMenuItem(R.id.NotePaste);
        waitFor(() -> text(note).equals("aXYb"));
        assertEquals("aXYb", text(note));
        assertEquals(3, note.editor.getSelectionEnd());

        // a result past 645,120 characters is refused
        clipboard.setPrimaryClip(ClipData.newPlainText("", new String(new char[645120]).replace('\0', 'z')));
        // Inserting 645,120 characters into the 4 already there would give 645,124, over the
        // limit. The status shows the limit text and the note keeps "aXYb".
        shadowOf(note).clickMenuItem(R.id.NotePaste);
        waitFor(() -> status(note).equals(note.getString(R.string.limit)));
        assertEquals(note.getString(R.string.limit), status(note));
        assertEquals("aXYb", text(note));
    }

    @Test
    public void exportsTheNoteToATextFile() throws Exception {
        // Granted before opening, since the export writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        mynote note = open();
        note.editor.setText("to export");
        // The export is checked right after the click, with no wait.
        shadowOf(note).clickMenuItem(R.id.expottnote);

        File[] files = new File(Environment.getExternalStorageDirectory(), "Ifbrowser").listFiles();
        assertEquals(1, files.length);
        // The name is "IfbrowserNotes", then 12 digits, then ".txt". The folder must hold exactly
        // this one file.
        assertTrue(files[0].getName().matches("IfbrowserNotes\\d{12}\\.txt"));
        assertEquals("to export", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        // The status shows ">>" followed by the written path.
        assertEquals(">>" + files[0].getPath(), status(note));
    }

    @Test
    public void switchesFromAnEditedFileBackToTheBrowserNote() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "list.txt");
        Files.write(file.toPath(), "milk".getBytes(StandardCharsets.UTF_8));
        prefs("ifbroswerpad").edit().putString("content1", "browser note").commit();
        // opened from the gallery
        prefs("RECENTLIST").edit().putString("Path", file.getPath()).putInt("Istatus", 3).commit();
        // With a "Path" and an "Istatus" of 3 in RECENTLIST, the note opens that file instead of
        // the browser note.
        mynote note = open();
        assertEquals("milk", text(note));
        assertTrue(note.openItem.isVisible());
        // For a file, the status is the path plus its size: "milk" is 4 bytes.
        assertEquals(file.getPath() + " [4 B]", status(note));

        note.editor.setText("milk, eggs");
        // Switching to the browser note with unsaved edits first shows the save warning. btnOOL
        // writes the file and then switches.
        shadowOf(note).clickMenuItem(R.id.openmynote);
        assertEquals(View.VISIBLE, note.saveWarnLayout.getVisibility());
        note.findViewById(R.id.btnOOL).performClick();
        waitFor(() -> text(note).equals("browser note"));

        assertEquals("milk, eggs", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("browser note", text(note));
        assertTrue(note.usingPrefs);
        assertEquals(View.GONE, note.saveWarnLayout.getVisibility());
        // "browser note" is 12 bytes. With the browser note shown, the status has no path.
        assertEquals("12 B", status(note));
    }

    @Test
    public void aFileThatCannotBeWrittenStaysUnsaved() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Lists");
        folder.mkdirs();
        File file = new File(folder, "list.txt");
        Files.write(file.toPath(), "milk".getBytes(StandardCharsets.UTF_8));
        prefs("RECENTLIST").edit().putString("Path", file.getPath()).putInt("Istatus", 3).commit();
        mynote note = open();
        // The folder is deleted as well, so writing to the old path has nowhere to land.
        file.delete();
        folder.delete();

        note.editor.setText("milk, eggs");
        shadowOf(note).clickMenuItem(R.id.Savetext);
        waitFor(() -> !note.busy && note.progressBar.getVisibility() == View.GONE);
        // savedText stays at the last text that reached the file, so the edit still counts as
        // unsaved and Back warns.
        assertEquals("milk", note.savedText);
        note.onBackPressed();
        assertEquals(View.VISIBLE, note.saveWarnLayout.getVisibility());
        // the warning's save fails as well: the screen and the text stay
        note.findViewById(R.id.btnOOL).performClick();
        waitFor(() -> !note.busy && note.progressBar.getVisibility() == View.GONE);
        // A failed save from the warning leaves the activity open with the edited text.
        assertFalse(note.isFinishing());
        assertEquals("milk, eggs", text(note));
    }

    @Test
    public void findsWithNextAndPrevious() throws Exception {
        mynote note = open();
        note.editor.setText("one two One two one");
        SearchView search = note.searchView;
        // The search icon is clicked first so the SearchView expands. setQuery with true submits
        // the query.
        search.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        search.setQuery("oNe", true);
        waitFor(() -> status(note).endsWith(note.getString(R.string.found)));

        // "oNe" matches case-insensitively in "one two One two one" at 0–3, 8–11 and 16–19. Each
        // match gets a BackgroundColorSpan, and the first is selected (end 3).
        assertEquals("3 found", status(note));
        assertEquals(3, ((Spanned) note.editor.getText()).getSpans(0, 19, BackgroundColorSpan.class).length);
        assertEquals(3, note.editor.getSelectionEnd());
        assertEquals(View.VISIBLE, note.searchButtonsLayout.getVisibility());
        assertTrue(note.editor.isEnabled());

        View next = note.findViewById(R.id.nextresult);
        View previous = note.findViewById(R.id.prevresult);
        // Next moves to the match ending at 11, then 19, and previous goes back to 11. The status
        // counts "n/3".
        next.performClick();
        waitFor(() -> status(note).startsWith("2/3"));
        assertEquals(11, note.editor.getSelectionEnd());
        next.performClick();
        waitFor(() -> status(note).startsWith("3/3"));
        assertEquals(19, note.editor.getSelectionEnd());
        previous.performClick();
        waitFor(() -> status(note).startsWith("2/3"));
        assertEquals("2/3 found", status(note));
        assertEquals(11, note.editor.getSelectionEnd());

        // a second search is taken once the first is done
        search.setQuery("two", true);
        // "two" occurs at 4–7 and 12–15, so the second search reports 2.
        waitFor(() -> status(note).equals("2 found"));
        assertEquals("2 found", status(note));
    }

    @Test
    public void findsAndReplacesOneByOneThenAll() throws Exception {
        mynote note = open();
        // In "One two one two", "one" matches at 0–3 and 8–11, so find-next selects to 3, then to
        // 11, then wraps back to 3.
        note.editor.setText("One two one two");
        note.editor.setSelection(0);
        shadowOf(note).clickMenuItem(R.id.replace);
        assertEquals(View.VISIBLE, note.findViewById(R.id.LayReplace).getVisibility());
        EditText find = note.findViewById(R.id.efind);
        EditText replace = note.findViewById(R.id.ereplace);
        View findNext = note.findViewById(R.id.btnfindnext);
        View replaceOne = note.findViewById(R.id.btnreplace);
        // The replace button is off while the fields are empty, and on once both are filled.
        assertFalse(replaceOne.isEnabled());
        find.setText("one");
        replace.setText("1");
        assertTrue(replaceOne.isEnabled());

        findNext.performClick();
        waitFor(() -> note.editor.getSelectionEnd() == 3);
        findNext.performClick();
        waitFor(() -> note.editor.getSelectionEnd() == 11);
        // past the last match the search starts again from the top
        findNext.performClick();
        waitFor(() -> note.editor.getSelectionEnd() == 3);
        assertEquals(3, note.editor.getSelectionEnd());
        assertFalse(note.busy);

        // the first press finds the match after the cursor, the second replaces it
        replaceOne.performClick();
        // The cursor is at 3, so the first press only finds the match at 8–11 (matchEnd 11). The
        // second press turns it into "1".
        waitFor(() -> note.matchEnd == 11 && !note.busy);
        assertEquals("One two one two", text(note));
        replaceOne.performClick();
        waitFor(() -> text(note).equals("One two 1 two"));
        assertEquals("1 " + note.getString(R.string.respl), status(note));

        find.setText("two");
        replace.setText("2");
        // Replace-all turns both "two" into "2" and closes the panel.
        note.findViewById(R.id.btnreplaceall).performClick();
        waitFor(() -> text(note).equals("One 2 1 2"));
        assertEquals("One 2 1 2", text(note));
        assertEquals(View.GONE, note.findViewById(R.id.LayReplace).getVisibility());

        // both take the typed text literally and without regard to case
        note.editor.setText("Ab a.b axb A.B");
        note.editor.setSelection(0);
        shadowOf(note).clickMenuItem(R.id.replace);
        find.setText("AB");
        replace.setText("c");
        replaceOne.performClick();
        // "AB" matches "Ab" at 0–2 without regard to case, so matchEnd is 2 and the second press
        // writes "c" there.
        waitFor(() -> note.matchEnd == 2 && !note.busy);
        replaceOne.performClick();
        waitFor(() -> text(note).startsWith("c "));
        assertEquals("c a.b axb A.B", text(note));
        // "axb" is no match, and "$" is no group reference
        find.setText("A.B");
        replace.setText("$");
        note.findViewById(R.id.btnreplaceall).performClick();
        waitFor(() -> text(note).contains("$"));
        // "a.b" and "A.B" match, and each becomes a literal "$", so the status counts 2
        // replacements.
        assertEquals("c $ axb $", text(note));
        assertEquals("2 " + note.getString(R.string.respl), status(note));
    }

    @Test
    public void anEmptySearchStartsNothing() throws Exception {
        mynote note = open();
        note.editor.setText("one two");
        note.searchView.findViewById(android.support.v7.appcompat.R.id.search_button).performClick();
        // An empty submitted query is expected to do nothing, so settle is used instead of
        // waitFor.
        note.searchView.setQuery("", true);
        settle();
        assertFalse(note.searchInProgress);
        assertEquals(View.GONE, note.searchButtonsLayout.getVisibility());
        assertEquals("one two", note.editor.getText().toString());
        // The search is collapsed before the replace panel is opened.
        note.searchView.setIconified(true);

        // the replace panel's buttons stay off, and pressed anyway they do nothing
        shadowOf(note).clickMenuItem(R.id.replace);
        // performClick runs a view's listener even when the view is disabled. So this also checks
        // that the handlers themselves ignore empty fields.
        for (int id : new int[] {R.id.btnfindnext, R.id.btnreplace, R.id.btnreplaceall}) {
            View button = note.findViewById(id);
            assertFalse(button.isEnabled());
            button.performClick();
        }
        settle();
        assertFalse(note.busy);
        assertEquals("one two", text(note));
        assertEquals(0, ((Spanned) note.editor.getText()).getSpans(0, 7, BackgroundColorSpan.class).length);
        assertEquals(View.VISIBLE, note.findViewById(R.id.LayReplace).getVisibility());
    }

    @Test
    public void changesTheFontSize() throws Exception {
        mynote note = open();
        shadowOf(note).clickMenuItem(R.id.fontsize);
        View panel = note.findViewById(R.id.lmfont);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The size spinner offers 13 choices. Position 6 is stored as "ifposition" and sets the
        // editor to 20 sp, which is 20 times scaledDensity in pixels.
        assertEquals(13, note.sizeSpinner.getCount());

        note.sizeSpinner.setSelection(6);
        waitFor(() -> prefs("ifbroswerpad").getInt("ifposition", -1) == 6);
        float scaled = note.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(20f * scaled, note.editor.getTextSize(), 0.01f);
        note.findViewById(R.id.ibclosef).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void leavingWithUnsavedChangesWarnsAndSaves() throws Exception {
        // opened from the browser
        prefs("RECENTLIST").edit().putInt("Istatus", 1).commit();
        // With Istatus 1, the edits belong to the browser note ("content1").
        mynote note = open();
        note.editor.setText("unsaved");
        note.onBackPressed();
        assertEquals(View.VISIBLE, note.saveWarnLayout.getVisibility());
        assertFalse(note.isFinishing());

        note.findViewById(R.id.btnOOL).performClick();
        // Saving from the warning finishes the activity, stores the text and removes "Istatus"
        // from RECENTLIST.
        waitFor(note::isFinishing);
        assertTrue(note.isFinishing());
        assertEquals("unsaved", prefs("ifbroswerpad").getString("content1", ""));
        assertFalse(prefs("RECENTLIST").contains("Istatus"));
    }
}
