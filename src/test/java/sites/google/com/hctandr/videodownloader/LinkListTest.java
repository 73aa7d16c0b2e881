/*
 * Robolectric tests of the LinkList screen, with native graphics, driving its speed dial, bookmark
 * and history tabs through real views, row menus and the options menu. saveLists writes the lists
 * into SharedPreferences and a history text file the way the browser stores them, and start builds
 * the activity and waits until its menu and pager are ready. click, settle and waitFor advance the
 * main looper and sleep in real time, so work posted from worker threads lands before any
 * assertion, and layout forces a measure pass so list rows exist. Row menus are read from the
 * latest popup window, backups go through an alert dialog, and restore hands a file URI back as a
 * picker result.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** LinkList: the speed dial, bookmarks and history the browser saved, through its own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkListTest {
    /**
     * Three history lines in the file's own format: IFBUrl and the URL, IFB_Title and the title,
     * IFB_DATE and a number, one entry per line. Two URLs contain site.com, which the search test
     * relies on, and the backup test expects this text verbatim.
     */
    static final String HISTORY = "IFBUrlhttps://news.site.com/aIFB_TitleNews AIFB_DATE1700000200000\n"
            + "IFBUrlhttps://sample.net/pageIFB_TitleSample pageIFB_DATE1700000300000\n"
            + "IFBUrlhttps://shop.site.comIFB_TitleShopIFB_DATE1700000400000\n";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The history file under VisitedPath in the app's files dir; tests write it, read it back
     * after deletes and expect it gone after a full clear.
     */
    static File historyFile() {
        return new File(app().getFilesDir(), "VisitedPath/pp0.txt");
    }

    /** As the browser saves them: one speed dial, two bookmarks, three history entries. */
    static void saveLists() throws Exception {
        // SIZE is 2, but slot 1 holds only empty strings; start still shows seven grid cells (six
        // built-in plus Example), so the empty slot adds no tile.
        prefs("URLHOMESHORTCUT").edit().putInt("SIZE", 2)
                .putString("Name0", "Example").putString("URL0", "https://example.org/")
                .putString("Host0", "example.org").putString("Cap0", "E").putString("Path0", "")
                .putString("Name1", "").putString("URL1", "").putString("Host1", "")
                .putString("Cap1", "").putString("Path1", "").commit();
        // The bookmarks tab lists slot 1 (Sample page, the larger addedDate) above slot 0, and the
        // backup writes them in that same order.
        prefs("URLLIST").edit().putInt("SIZE", 2)
                .putString("Name0", "Example").putString("URL0", "https://example.org/")
                .putLong("addedDate0", 1700000000000L)
                .putString("Name1", "Sample page").putString("URL1", "https://sample.net/page")
                .putLong("addedDate1", 1700000100000L).commit();
        // FileWriter does not create folders, so VisitedPath must exist first.
        historyFile().getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(historyFile())) {
            out.write(HISTORY);
        }
        prefs("VisitedPage").edit().putInt("PAGELIMIT", 0).commit();
    }

    /**
     * Pass null for a plain start, or an intent carrying Gotopager for a call from Pages. The
     * layout pass is needed because shown looks for list views inside the pager's pages.
     */
    static LinkList start(Intent intent) throws Exception {
        LinkList list = Robolectric.buildActivity(LinkList.class, intent).setup().get();
        waitFor(() -> list.menuReady && list.viewPager != null);
        layout(list);
        return list;
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by 1920; without a layout pass
     * ListView and GridView create no child rows, so getChildAt in the tests would return null.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper, its clock too, until the worker threads have posted what they do. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds, each giving the looper 50 ms of clock time and sleeping 20 ms of real
        // time (at least 4 s of sleeping in all), before the timed-out assertion fails. The last
        // idle runs whatever the final round's work posted.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits until what a click started is done and the list is idle again. */
    static void settle(LinkList list, BooleanSupplier done) throws Exception {
        waitFor(() -> done.getAsBoolean() && !list.loadingInProgress);
        // the worker posts what it did right after
        Thread.sleep(100);
        // Gives the looper 300 ms for that post, then waits again in case the post started another
        // load, and lays out so new rows exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> !list.loadingInProgress);
        layout(list);
    }

    /**
     * The condition is always true, so only loadingInProgress holds the click back.
     */
    static void click(LinkList list, View view) throws Exception {
        view.performClick();
        settle(list, () -> true);
    }

    /** The shown list of the pager with this id (each page holds all three, two of them hidden). */
    static AdapterView<?> shown(LinkList list, int id) {
        layout(list);
        // Returns the first pager child whose list with this id is visible and has an adapter; the
        // other two lists on each page are hidden.
        for (int i = 0; i < list.viewPager.getChildCount(); i++) {
            View view = list.viewPager.getChildAt(i).findViewById(id);
            if (view.getVisibility() == View.VISIBLE && ((AdapterView<?>) view).getAdapter() != null) {
                return (AdapterView<?>) view;
            }
        }
        throw new AssertionError("no page shows " + id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Descends from the latest popup's content view through the first child at each level until it
     * reaches a ListView, so that ListView must be reachable through first children alone.
     */
    static ListView menuList() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = popup.getContentView();
        while (!(view instanceof ListView)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        return (ListView) view;
    }

    /** Opens the row menu of a bookmark or history row; returns the ids of the entries it shows. */
    static List<Integer> rowMenu(LinkList list, int listId, int position) {
        // The row's viewoption button opens the row menu as a popup window.
        shown(list, listId).getChildAt(position).findViewById(R.id.viewoption).performClick();
        List<Integer> ids = new ArrayList<>();
        ListView items = menuList();
        // Each adapter item is a MenuItem; its id lets a test check which entries the row offers.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            ids.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    /**
     * Clicks the entry's position with a null view, then settles on done; it fails if the menu has
     * no entry with that id.
     */
    static void choose(LinkList list, int itemId, BooleanSupplier done) throws Exception {
        ListView items = menuList();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                settle(list, done);
                return;
            }
        }
        throw new AssertionError("the menu has no entry " + itemId);
    }

    /**
     * The backup dialog must show this folder path with a trailing slash, and the backup test
     * expects the folder to be absent before it runs.
     */
    static File backupFolder() {
        // the browser's download folder: on a new install it is not there yet
        return new File(Environment.getExternalStorageDirectory(), "Ifbrowser");
    }

    static File backUp(LinkList list, boolean withNote) throws Exception {
        // The storage permission is granted before the menu click, so the backup can write to
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File file = new File(backupFolder(), "lists.bk");
        shadowOf(list).clickMenuItem(R.id.Lbackup);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(backupFolder() + "/", ((TextView) dialog.findViewById(R.id.pfolder)).getText().toString());
        ((TextView) dialog.findViewById(R.id.edpagename)).setText("lists.bk");
        if (withNote) {
            // With the note box ticked, the stored text begins with the My Note content, as the
            // expected backup text below shows.
            dialog.findViewById(R.id.bkmynote).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Done once the file exists; the positive button starts the write.
        settle(list, file::exists);
        return file;
    }

    static void restore(LinkList list, File file, BooleanSupplier done) throws Exception {
        // The restore item starts a chooser whose inner intent is ACTION_OPEN_DOCUMENT;
        // receiveResult hands back the file's URI as if it had been picked, so no document UI
        // runs.
        shadowOf(list).clickMenuItem(R.id.Lrestore);
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT,
                ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(list, done);
    }

    static String read(File file) throws Exception {
        // Reads the file's raw bytes as UTF-8 text.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void theTabsShowTheSavedLists() throws Exception {
        saveLists();
        LinkList list = start(null);
        // fewer than five bookmarks: the speed dial opens first, six built-in tiles and the saved one
        assertEquals(View.VISIBLE, list.speedDialActions.getVisibility());
        assertEquals(7, shown(list, R.id.homegridview).getCount());
        // The status text counts the shown tab's rows: 7 grid cells here, then 2 bookmarks after
        // the tab switch.
        assertEquals("7 items", list.statusText.getText().toString());

        click(list, list.bookmarksTab);
        AdapterView<?> bookmarks = shown(list, R.id.favorlistview);
        assertEquals(2, bookmarks.getCount());
        assertEquals("Sample page", text(bookmarks.getChildAt(0), R.id.ltitle));
        assertEquals("https://sample.net/page", text(bookmarks.getChildAt(0), R.id.lurl));
        assertEquals("2 items", list.statusText.getText().toString());

        click(list, list.historiesTab);
        AdapterView<?> history = shown(list, R.id.historylistview);
        assertEquals(3, history.getCount());
        // Shop, the third file line and the one with the largest IFB_DATE number, is the top row.
        assertEquals("Shop", text(history.getChildAt(0), R.id.ltitle));
        assertEquals(View.VISIBLE, list.clearHistoryButton.getVisibility());
        StartTest.picture(list, "LinkList");
    }

    @Test
    public void aTappedEntryOpensInTheBrowserThatCalled() throws Exception {
        saveLists();
        LinkList list = start(null);
        click(list, list.bookmarksTab);
        AdapterView<?> bookmarks = shown(list, R.id.favorlistview);
        // Row 1 is slot 0 (Example). On a plain start the link goes to clickedlink in
        // BackPagerInfo with beingviewpager 2, and the screen finishes.
        bookmarks.performItemClick(bookmarks.getChildAt(1), 1, 0);
        waitFor(list::isFinishing);
        assertTrue(list.isFinishing());
        assertEquals("https://example.org/", prefs("BackPagerInfo").getString("clickedlink", null));
        assertEquals(2, prefs("BackPagerInfo").getInt("beingviewpager", 0));

        // from Pages the link goes back in CallfromList
        Bundle fromPages = new Bundle();
        fromPages.putBoolean("CallformPager", true);
        LinkList second = start(new Intent(app(), LinkList.class).putExtra("Gotopager", fromPages));
        click(second, second.historiesTab);
        AdapterView<?> history = shown(second, R.id.historylistview);
        // Row 2 is News A, the history line with the smallest number.
        history.performItemClick(history.getChildAt(2), 2, 0);
        waitFor(second::isFinishing);
        assertEquals("https://news.site.com/a", prefs("CallfromList").getString("LLINK", null));
    }

    @Test
    public void theSearchFiltersTheShownList() throws Exception {
        saveLists();
        LinkList list = start(null);
        click(list, list.historiesTab);
        assertNotNull(list.searchView);
        list.searchView.setIconified(false);
        // site.com matches Shop and News A but not Sample page, so two rows remain, with News A
        // second.
        list.searchView.setQuery("site.com", false);
        AdapterView<?> history = shown(list, R.id.historylistview);
        assertEquals(2, history.getCount());
        assertEquals("News A", text(history.getChildAt(1), R.id.ltitle));
        assertEquals("2 matches", list.statusText.getText().toString());
        // the shown rows keep their places in the whole list
        assertEquals(2, (int) list.historyPositions.get(1));

        // An empty query brings back all three rows.
        list.searchView.setQuery("", false);
        assertEquals(3, shown(list, R.id.historylistview).getCount());
    }

    @Test
    public void aLongPressSelectsAndTheBoxSelectsAll() throws Exception {
        saveLists();
        LinkList list = start(null);
        click(list, list.historiesTab);
        AdapterView<?> history = shown(list, R.id.historylistview);
        // A long press only enters select mode and shows the select-all box; the row is counted
        // after the tap that follows.
        history.getChildAt(0).performLongClick();
        assertTrue(list.historySelectMode);
        assertEquals(View.VISIBLE, list.selectAllBox.getVisibility());
        // the tap that ends a long press
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertEquals(1, list.selectedHistoryCount);

        click(list, list.selectAllBox);
        assertEquals(3, list.selectedHistoryCount);
        // Every section is listed as [selected/total], history 3/3 after select all.
        assertEquals("Speed dial [0/7] + Bookmarks [0/0] + History [3/3] ", list.statusText.getText().toString());

        history = shown(list, R.id.historylistview);
        assertEquals(View.VISIBLE, history.getChildAt(1).findViewById(R.id.lcheckbox).getVisibility());
        // Unticking row 1's own checkbox drops the count to 2, unticks select all and clears
        // selected on historyView entry 1.
        history.getChildAt(1).findViewById(R.id.lcheckbox).performClick();
        assertEquals(2, list.selectedHistoryCount);
        assertFalse(list.selectAllBox.isChecked());
        assertFalse(list.historyView.get(1).selected);
        assertEquals("Speed dial [0/7] + Bookmarks [0/0] + History [2/3] ", list.statusText.getText().toString());
    }

    @Test
    public void selectedHistoryIsDeletedThenAllOfItAndTheScreenCanBeLeft() throws Exception {
        saveLists();
        LinkList list = start(null);
        click(list, list.historiesTab);
        AdapterView<?> history = shown(list, R.id.historylistview);
        history.getChildAt(0).performLongClick();
        // Shop and News A: the last row too
        history.performItemClick(history.getChildAt(0), 0, 0);
        history.performItemClick(history.getChildAt(2), 2, 0);
        // Delete first shows the confirm layout layaddUrl3 with its caption; nothing is removed
        // until OK.
        shadowOf(list).clickMenuItem(R.id.Ldelete);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layaddUrl3).getVisibility());
        assertEquals("The chosen entries will be deleted.", text(list.getWindow().getDecorView(), R.id.capL));
        click(list, list.findViewById(R.id.btnokL));
        assertEquals(1, shown(list, R.id.historylistview).getCount());
        // The file is rewritten with only the unselected line.
        assertEquals("IFBUrlhttps://sample.net/pageIFB_TitleSample pageIFB_DATE1700000300000\n", read(historyFile()));

        // Clearing the whole history asks for the same OK, empties historyStore and deletes the
        // file.
        click(list, list.clearHistoryButton);
        click(list, list.findViewById(R.id.btnokL));
        assertEquals(0, list.historyStore.size());
        assertFalse(historyFile().exists());

        list.onBackPressed();
        waitFor(list::isFinishing);
        assertTrue(list.isFinishing());
        // 2 is the history bit in the flag that the later bookmark test reads as 3.
        assertEquals(2, prefs("Settings").getInt("isvaforuprequireupdte", 0));
    }

    @Test
    public void aBackupFileIsEncryptedAndHoldsEverySection() throws Exception {
        saveLists();
        // Ad hosts, typed inputs and the note pad are stored too, so every backup section has
        // content.
        prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "ads.example.com").commit();
        prefs("Histories").edit().putInt("HSize", 1).putString("HURL0", "https://typed.org/")
                .putString("HTIT0", "Typed").putBoolean("iconsearch0", false).commit();
        prefs("ifbroswerpad").edit().putInt("Size", 1).putString("content1", "Shopping list").commit();
        LinkList list = start(null);
        assertFalse(backupFolder().exists());
        File file = backUp(list, true);

        String stored = read(file);
        // The stored bytes never contain the plain host text, and readFile with true returns the
        // readable form.
        assertFalse(stored.contains("example"));
        // The layout is: note text plus marker, then the bookmark count and each bookmark as
        // title, the AddedDate tag and number, then the URL on the next line, in list order; then
        // one section per header with a count and its records. The speed dial section counts 1,
        // dropping the empty slot.
        assertEquals("Shopping listIfbrowserMynoteE/"
                + "2\nSample page** AddedDate **1700000100000\nhttps://sample.net/page\n"
                + "Example** AddedDate **1700000000000\nhttps://example.org/\n"
                + "\n---IFBrowserHistory---\n3\n" + HISTORY
                + "\n---IFBrowserHomeBackup---\n1\nExample\nhttps://example.org/\n"
                + "\n---IFBrowserAdHostBackup---\n1\nads.example.com\n"
                + "\n---IFBrowserInPutBackup---\n1\nTyped\nhttps://typed.org/\nfalse\n",
                list.readFile(file.getPath(), true));
        // the screen is usable again
        assertFalse(list.loadingInProgress);
        assertTrue(list.backupItem.isVisible());
    }

    @Test
    public void aBackupRestoredIntoEmptiedListsGivesTheSameListsBack() throws Exception {
        saveLists();
        prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "ads.example.com").commit();
        prefs("Histories").edit().putInt("HSize", 1).putString("HURL0", "https://typed.org/")
                .putString("HTIT0", "Typed").putBoolean("iconsearch0", false).commit();
        // The backup is taken without the note, from a screen that is then dropped.
        File file = backUp(start(null), false);
        // TreeMap sorts the keys, so comparing toString results does not depend on map order.
        String typed = new TreeMap<>(prefs("Histories").getAll()).toString();
        String bookmarks = new TreeMap<>(prefs("URLLIST").getAll()).toString();
        String speedDial = new TreeMap<>(prefs("URLHOMESHORTCUT").getAll()).toString();
        // Empties all five stores and the history file, as on a fresh install.
        for (String name : new String[] {"URLLIST", "URLHOMESHORTCUT", "VisitedPage", "AD_HOST1", "Histories"}) {
            prefs(name).edit().clear().commit();
        }
        assertTrue(historyFile().delete());

        LinkList list = start(null);
        // With no saved tiles, only the six built-in ones are loaded.
        assertEquals(6, list.speedDialStore.size());
        restore(list, file, () -> list.historyStore.size() == 3);
        assertEquals(bookmarks, new TreeMap<>(prefs("URLLIST").getAll()).toString());
        TreeMap<String, ?> restoredSpeedDial = new TreeMap<>(prefs("URLHOMESHORTCUT").getAll());
        // the browser reloads its speed dial
        assertEquals(Boolean.TRUE, restoredSpeedDial.remove("requiredreload"));
        assertEquals(speedDial, restoredSpeedDial.toString());
        assertEquals(HISTORY, read(historyFile()));
        assertEquals("ads.example.com", prefs("AD_HOST1").getString("Ads0", null));
        assertEquals(typed, new TreeMap<>(prefs("Histories").getAll()).toString());
        // Restored bookmarks and tiles also reach the screen's views: 2 bookmarks and 7 tiles.
        assertEquals(2, list.bookmarkView.size());
        assertEquals(7, list.speedDialView.size());

        // the browser reads the restored lists again, also when an entry is opened from here
        click(list, list.bookmarksTab);
        AdapterView<?> restored = shown(list, R.id.favorlistview);
        restored.performItemClick(restored.getChildAt(0), 0, 0);
        waitFor(list::isFinishing);
        // 3 combines the bookmark bit 1 and the history bit 2, both set by the restore.
        assertEquals(3, prefs("Settings").getInt("isvaforuprequireupdte", 0));
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        saveLists();
        LinkList list = start(null);
        backupFolder().mkdirs();
        File other = new File(backupFolder(), "notes.bk");
        try (FileWriter out = new FileWriter(other)) {
            // Plain text without the backup layout: the restore shows a toast and leaves the two
            // bookmarks as they were.
            out.write("2\nExample\nhttps://example.org/\n");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        restore(list, other, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This file can't be opened", ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs("URLLIST").getInt("SIZE", 0));
    }

    @Test
    public void theBookmarkRowMenuRenamesAddsCopiesAndRemoves() throws Exception {
        saveLists();
        LinkList list = start(null);
        click(list, list.bookmarksTab);
        // Example is on the speed dial already
        assertFalse(rowMenu(list, R.id.favorlistview, 1).contains(R.id.addtohomeshortcut));
        // Row 0 is Sample page, which is not on the speed dial yet.
        assertTrue(rowMenu(list, R.id.favorlistview, 0).contains(R.id.addtohomeshortcut));

        // The edit field opens filled with the current title.
        choose(list, R.id.edittitle, () -> true);
        TextView title = list.findViewById(R.id.edtiteL);
        assertEquals("Sample page", title.getText().toString());
        title.setText("");
        click(list, list.findViewById(R.id.btnokL));
        // an empty title is not saved: the field waits for one
        assertTrue(title.isShown());
        assertEquals("Sample page", prefs("URLLIST").getString("Name1", null));
        title.setText("Samples");
        // Clicked directly, then the test waits for addUrlBusy to clear, since the save runs in
        // the background.
        list.findViewById(R.id.btnokL).performClick();
        settle(list, () -> !list.addUrlBusy);
        assertEquals("Samples", prefs("URLLIST").getString("Name1", null));
        assertFalse(title.isShown());

        rowMenu(list, R.id.favorlistview, 0);
        // SIZE goes from 2 to 3, yet the new URL lands in slot 1, the slot that held empty
        // strings; speedDialStore counts six built-in tiles plus two.
        choose(list, R.id.addtohomeshortcut, () -> prefs("URLHOMESHORTCUT").getInt("SIZE", 0) == 3);
        assertEquals("https://sample.net/page", prefs("URLHOMESHORTCUT").getString("URL1", null));
        assertEquals(8, list.speedDialStore.size());

        rowMenu(list, R.id.favorlistview, 0);
        choose(list, R.id.addtonotelist, () -> !prefs("ifbroswerpad").getString("content1", "").isEmpty());
        // The note entry is the title, the URL and three more line breaks.
        assertEquals("Samples\nhttps://sample.net/page\n\n\n", prefs("ifbroswerpad").getString("content1", null));

        rowMenu(list, R.id.favorlistview, 1);
        choose(list, R.id.editcopy, () -> true);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rowMenu(list, R.id.favorlistview, 1);
        // Remove asks for OK first; afterwards the remaining bookmark is renumbered to slot 0.
        choose(list, R.id.removefromlist, () -> true);
        click(list, list.findViewById(R.id.btnokL));
        assertEquals(1, shown(list, R.id.favorlistview).getCount());
        assertEquals(1, prefs("URLLIST").getInt("SIZE", 0));
        assertEquals("Samples", prefs("URLLIST").getString("Name0", null));

        // the only bookmark left: the store is emptied too
        rowMenu(list, R.id.favorlistview, 0);
        choose(list, R.id.removefromlist, () -> true);
        click(list, list.findViewById(R.id.btnokL));
        assertEquals(0, list.bookmarkStore.size());
        // The default of -1 shows that SIZE was written as 0 rather than left unset.
        assertEquals(0, prefs("URLLIST").getInt("SIZE", -1));
    }

    @Test
    public void aTileAddedToAFreshOrEmptiedSpeedDialTakesTheFirstSlot() throws Exception {
        saveLists();
        // No URLHOMESHORTCUT keys at all, as on a new install.
        prefs("URLHOMESHORTCUT").edit().clear().commit();
        LinkList list = start(null);
        click(list, list.historiesTab);
        rowMenu(list, R.id.historylistview, 0);
        // From an empty speed dial, SIZE becomes 2 with the tile in slot 0.
        choose(list, R.id.addtohomeshortcut, () -> prefs("URLHOMESHORTCUT").getInt("SIZE", 0) == 2);
        assertEquals("https://shop.site.com", prefs("URLHOMESHORTCUT").getString("URL0", null));

        // the tile is deleted: only the built-in ones are left
        click(list, list.speedDialTab);
        AdapterView<?> grid = shown(list, R.id.homegridview);
        // The long press enters select mode and the tap selects tile 6, the only saved tile.
        grid.getChildAt(6).performLongClick();
        grid.performItemClick(grid.getChildAt(6), 6, 0);
        shadowOf(list).clickMenuItem(R.id.Ldelete);
        click(list, list.findViewById(R.id.btnokL));
        assertEquals(6, list.speedDialStore.size());
        assertEquals(1, prefs("URLHOMESHORTCUT").getInt("SIZE", 0));

        click(list, list.historiesTab);
        rowMenu(list, R.id.historylistview, 1);
        // After the delete leaves SIZE at 1, the next tile again takes slot 0 and SIZE returns to
        // 2.
        choose(list, R.id.addtohomeshortcut, () -> prefs("URLHOMESHORTCUT").getInt("SIZE", 0) == 2);
        assertEquals("https://sample.net/page", prefs("URLHOMESHORTCUT").getString("URL0", null));
    }

    @Test
    public void aRemovedBookmarkAndTheClearedHistoryReachPagesWhenAnEntryIsOpened() throws Exception {
        saveLists();
        Bundle fromPages = new Bundle();
        fromPages.putBoolean("CallformPager", true);
        LinkList list = start(new Intent(app(), LinkList.class).putExtra("Gotopager", fromPages));
        click(list, list.bookmarksTab);
        rowMenu(list, R.id.favorlistview, 1);
        choose(list, R.id.removefromlist, () -> true);
        click(list, list.findViewById(R.id.btnokL));
        click(list, list.historiesTab);
        click(list, list.clearHistoryButton);
        click(list, list.findViewById(R.id.btnokL));

        click(list, list.bookmarksTab);
        AdapterView<?> bookmarks = shown(list, R.id.favorlistview);
        // Opening an entry after both changes writes LLINK together with the change flag.
        bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
        waitFor(list::isFinishing);
        assertEquals("https://sample.net/page", prefs("CallfromList").getString("LLINK", null));
        // 1 the bookmarks, 2 the history: both changed
        assertEquals(3, prefs("Settings").getInt("isvaforuprequireupdte", 0));
    }

    @Test
    public void theHistoryRowMenuBookmarksBlocksAndUnblocks() throws Exception {
        saveLists();
        prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "ads.example.com").commit();
        LinkList list = start(null);
        click(list, list.historiesTab);
        rowMenu(list, R.id.historylistview, 0);
        // The new bookmark is appended as slot 2, and the screen is left on tab 1.
        choose(list, R.id.addtobookmark, () -> prefs("URLLIST").getInt("SIZE", 0) == 3);
        assertEquals("https://shop.site.com", prefs("URLLIST").getString("URL2", null));
        assertEquals(1, list.currentTab);

        click(list, list.historiesTab);
        rowMenu(list, R.id.historylistview, 2);
        // Blocking News A appends its URL as Ads1 and raises Adhost1 from 1 to 2.
        choose(list, R.id.gblockthis, () -> prefs("AD_HOST1").getInt("Adhost1", 0) == 2);
        assertEquals("https://news.site.com/a", prefs("AD_HOST1").getString("Ads1", null));
        // Once blocked, the row offers unblock in place of block.
        List<Integer> blocked = rowMenu(list, R.id.historylistview, 2);
        assertTrue(blocked.contains(R.id.unblock));
        assertFalse(blocked.contains(R.id.gblockthis));

        // Done when the store's entry 2 has rank 0 again.
        choose(list, R.id.unblock, () -> list.historyStore.get(2).rank == 0);
        // the other blocked host stays
        assertEquals(1, prefs("AD_HOST1").getInt("Adhost1", 0));
        assertEquals("ads.example.com", prefs("AD_HOST1").getString("Ads0", null));
        assertTrue(rowMenu(list, R.id.historylistview, 2).contains(R.id.gblockthis));
    }

    @Test
    public void theMenuOpensMyNote() throws Exception {
        LinkList list = start(null);
        shadowOf(list).clickMenuItem(R.id.Lmynote);
        // The menu entry starts the mynote activity.
        assertEquals(mynote.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTellsTheBrowserWhatChanged() throws Exception {
        saveLists();
        Bundle fromPages = new Bundle();
        fromPages.putBoolean("CallformPager", true);
        LinkList list = start(new Intent(app(), LinkList.class).putExtra("Gotopager", fromPages));
        click(list, list.historiesTab);
        rowMenu(list, R.id.historylistview, 0);
        // Blocking a host from Pages sets needUpdateURLblock on leaving, while the Settings flag
        // stays 0 because neither the bookmarks nor the history changed.
        choose(list, R.id.gblockthis, () -> prefs("AD_HOST1").getInt("Adhost1", 0) == 1);
        list.onBackPressed();
        waitFor(list::isFinishing);
        assertTrue(list.isFinishing());
        assertTrue(prefs("CallfromList").getBoolean("needUpdateURLblock", false));
        assertEquals(0, prefs("Settings").getInt("isvaforuprequireupdte", -1));
    }
}
