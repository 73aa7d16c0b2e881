/*
 * Robolectric tests for the rest of MainActivity: the link popup that a long press on an image
 * opens, rows of the page tools menu, the page counter handing the player's position to Pages, the
 * OK rule in the star dialog, and the close and clear controls of several dialogs and popups.
 * press sets the WebView shadow's hit-test result and fires its long-click listener, returning the
 * content of controlsPopup. tapEnd sends a lift just past a field's right edge to reach its clear
 * icon. Activities come from the PageToolsTest and HomeScreenTest helpers, and BrowsingTest's
 * loaded, idle and waitFor read the page and run the looper.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** What is left of the main screen's jobs: link popup on images, menu rows, page counter, dialog helpers. */
@RunWith(RobolectricTestRunner.class)
public class MainLeftoversTest {

    /** Long-presses the page on an element of this hit-test type and returns the link popup. */
    static View press(MainActivity activity, int type, String url) {
        // The shadow's hit-test result is what the long-click handler reads to decide which popup
        // entries apply.
        shadowOf(activity.webView).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // The listener must report the press as handled; the popup it fills is returned.
        assertTrue(shadowOf(activity.webView).getOnLongClickListener().onLongClick(activity.webView));
        return activity.controlsPopup.getContentView();
    }

    static Intent shared(MainActivity activity) {
        // Sharing starts a chooser, so the shared text sits in its inner EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A lift over the end of the field, where its clear icon is. */
    static void tapEnd(EditText field) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at x one past getRight and y 5, with no ACTION_DOWN before
        // it, so the field's touch handling must act on the lift alone.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() + 1, 5, 0));
    }

    @Test
    public void anImageLongPressedIsCopiedSharedOpenedOrOpenedInANewPage() throws Exception {
        MainActivity a = PageToolsTest.page("https://a.example/one");
        String image = "https://a.example/pic.png";
        // the address shown: a tap copies it
        press(a, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.linkheader).performClick();
        assertFalse(a.controlsPopup.isShowing());
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tap on the header copies the image URL to the clipboard and closes the popup.
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        press(a, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.linkshare).performClick();
        assertEquals(image, shared(a).getStringExtra(Intent.EXTRA_TEXT));

        // open: the reader view in front of the page closes first
        a.webView2.setVisibility(View.VISIBLE);
        a.hasUpdate = true;
        press(a, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.linkopen).performClick();
        assertEquals(image, BrowsingTest.loaded(a));
        assertEquals(View.GONE, a.webView2.getVisibility());
        // Opening marks the URL as submitted and hides webView2.
        assertTrue(a.urlSubmitted);

        // an image in a link opens what pendingUrl holds at the tap (the link, once known)
        View menu = press(a, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image);
        a.pendingUrl = "https://a.example/two";
        menu.findViewById(R.id.linkopen).performClick();
        assertEquals("https://a.example/two", BrowsingTest.loaded(a));

        press(a, WebView.HitTestResult.IMAGE_TYPE, image).findViewById(R.id.linkopennew).performClick();
        // The page is opened in a new page, so the counts go to 2 of 2 with the image loaded
        // there.
        BrowsingTest.waitFor(() -> a.totalPages == 2);
        assertEquals(2, a.currentPage);
        assertEquals(image, BrowsingTest.loaded(a));
    }

    @Test
    public void menuRowsFindCloseTheOnlyPageSwitchTheSiteAndRate() throws Exception {
        MainActivity a = PageToolsTest.page("https://a.example/one");
        // Find closes the menu popup and sets clearPending.
        PageToolsTest.tool(a, R.id.layfind);
        assertFalse(a.controlsPopup.isShowing());
        assertTrue(a.clearPending);

        // desktop site: the warning; "back" shows the menu again, "cancel" closes it
        PageToolsTest.tool(a, R.id.laydesktop);
        PageToolsTest.popup(a, R.id.btndesktopback).performClick();
        assertTrue(a.controlsPopup.isShowing());
        assertTrue(PageToolsTest.popup(a, R.id.layreload) != null);
        PageToolsTest.tool(a, R.id.laydesktop);
        PageToolsTest.popup(a, R.id.btndesktopcancel).performClick();
        assertFalse(a.controlsPopup.isShowing());

        PageToolsTest.tool(a, R.id.imgrate);
        Intent store = shadowOf(a).getNextStartedActivity();
        // no store app here: the store page (openPlayStore)
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        // closing the only page leaves one empty page
        PageToolsTest.tool(a, R.id.layclosepage);
        // Closing the only page loads about:blank and leaves one page with an empty
        // currentPageUrl.
        BrowsingTest.waitFor(() -> "about:blank".equals(BrowsingTest.loaded(a)));
        assertEquals(1, a.totalPages);
        assertEquals("", a.currentPageUrl);
    }

    /** Each box of "add to My Note" looks at the four others when it is unticked. */
    @Test
    public void noteLabelsTurnRedOnlyWhenTheLastBoxGoesOff() throws Exception {
        MainActivity a = PageToolsTest.page("https://a.example/one");
        PageToolsTest.tool(a, R.id.layaddnote);
        int[] ids = {R.id.chknotetitle, R.id.chknoteurl, R.id.chknotelink, R.id.chknotemedia, R.id.chknotebody};
        CheckBox[] box = new CheckBox[5];
        for (int i = 0; i < 5; i++) {
            box[i] = (CheckBox) PageToolsTest.popup(a, ids[i]);
        }
        // Setup leaves only box 4 (page text) ticked, and boxes 2 and 3 must start unticked. Round
        // i=4: ticking box 4 makes box 0 black, unticking it leaves all five off, so box 0 reads
        // red; each later round checks the next box in the same way.
        int red = Color.parseColor("#E68080");
        box[4].setChecked(true);
        box[0].setChecked(false);
        box[1].setChecked(false);
        // the page text is still on
        assertEquals(Color.BLACK, box[1].getCurrentTextColor());
        // whichever box goes off last turns all five red; any box on, black again
        for (int i : new int[]{4, 2, 3, 0, 1}) {
            box[i].setChecked(true);
            assertEquals(Color.BLACK, box[0].getCurrentTextColor());
            box[i].setChecked(false);
            assertEquals(red, box[(i + 1) % 5].getCurrentTextColor());
        }
    }

    @Test
    public void thePageCounterStoresWhereThePlayerStandsForThePages() throws Exception {
        // Starts on the home screen, with a track playing from 15000 ms.
        MainActivity a = HomeScreenTest.start();
        a.playingPath = PlayerNoteExitTest.track("c.mp3");
        a.playMedia();
        a.mediaPlayer.seekTo(15000);
        BrowsingTest.idle(10);
        int position = a.mediaPlayer.getCurrentPosition();
        assertTrue(position >= 15000);
        a.pageCounter.performClick();
        BrowsingTest.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pages = shadowOf(a).getNextStartedActivity();
        assertEquals(Pages.class.getName(), pages.getComponent().getClassName());
        // The counter opens Pages with currentpageState 0.
        assertEquals(0, pages.getIntExtra("currentpageState", -1));
        assertEquals(position, BrowsingTest.prefs("PlayingList").getInt("progressMedia", 0));
        // The seekbar value is position times 100 over 60000; a position of 15000 stores 25.
        assertEquals(position * 100 / 60000, BrowsingTest.prefs("PlayingList").getInt("progressSeekbar", 0));
        // Storing the position does not stop playback.
        assertTrue(a.mediaPlayer.isPlaying());
    }

    @Test
    public void theStarsRemoveBoxEnablesOkAndTheIconCloses() throws Exception {
        MainActivity a = HomeScreenTest.start();
        BrowsingTest.enter(a.urlField, "https://www.google.com/");
        a.bookmarkIcon.performClick();
        CheckBox remove = (CheckBox) BookmarkListsTest.dialogView(a, R.id.cbremoveSpeedDial);
        Button ok = (Button) BookmarkListsTest.dialogView(a, R.id.btnok);
        // The remove box is shown because this URL is on the speed dial already.
        assertEquals(View.VISIBLE, remove.getVisibility());
        ((CheckBox) BookmarkListsTest.dialogView(a, R.id.cbtoBookmark)).setChecked(false);
        // With no bookmark and no removal chosen, OK is disabled; ticking remove alone enables it.
        assertFalse(ok.isEnabled());
        remove.setChecked(true);
        assertTrue(ok.isEnabled());
        remove.setChecked(false);
        assertFalse(ok.isEnabled());
        // the close icon of the full-screen dialog
        BookmarkListsTest.dialogView(a, R.id.bkclose).performClick();
        assertFalse(a.addHomeDialog.isShowing());
        assertFalse(a.isAddDialogOpen);
    }

    @Test
    public void dialogAndPopupHelpersClearFieldsAndClose() throws Exception {
        MainActivity a = PageToolsTest.page("https://a.example/one");
        // the blocked hosts editor: its "clear" label empties it, the clear icon too
        PageToolsTest.tool(a, R.id.laysettings);
        android.support.v7.app.AlertDialog settings = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.btnadhosts).performClick();
        EditText hosts = (EditText) settings.findViewById(R.id.edithosts);
        hosts.setText("ads.example\n");
        // The clear label empties both the hosts field and pageKey.
        a.pageKey = "ads.example\n";
        settings.findViewById(R.id.tvhostclear).performClick();
        assertEquals("", hosts.getText().toString());
        assertEquals("", a.pageKey);
        hosts.setText("x.example");
        // The clear icon empties the field, and the clear label hides once the text is gone.
        tapEnd(hosts);
        assertEquals("", hosts.getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.tvhostclear).getVisibility());
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog closes only after the looper runs.
        BrowsingTest.idle(10);
        assertFalse(settings.isShowing());
        PageToolsTest.tool(a, R.id.laysettings);
        settings = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The close button of the reopened settings dialog also closes it.
        settings.findViewById(R.id.btnsetclose).performClick();
        assertFalse(settings.isShowing());

        // the PDF name: the clear icon empties it, Cancel closes the dialog
        PageToolsTest.tool(a, R.id.laypdf);
        android.app.AlertDialog pdf = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) pdf.findViewById(R.id.editpdfname);
        tapEnd(name);
        assertEquals("", name.getText().toString());
        pdf.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BrowsingTest.idle(10);
        assertFalse(pdf.isShowing());

        // Save-As: the rename field clears the same way; cancel closes the popup
        a.showSaveAsDialog("https://a.example/f.zip", "f.zip", false);
        a.saveAsPopup.getContentView().findViewById(R.id.saveasrename).performClick();
        android.app.AlertDialog rename = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(rename).getView();
        tapEnd(input);
        assertEquals("", input.getText().toString());
        // Reopened, because the first popup was left for the rename dialog.
        a.showSaveAsDialog("https://a.example/f.zip", "f.zip", false);
        a.saveAsPopup.getContentView().findViewById(R.id.saveascancel).performClick();
        assertFalse(a.saveAsPopup.isShowing());

        // the tool popups: cancel closes, back returns to the menu
        PageToolsTest.tool(a, R.id.layaddnote);
        PageToolsTest.popup(a, R.id.btnnotecancel).performClick();
        assertFalse(a.controlsPopup.isShowing());
        PageToolsTest.tool(a, R.id.layaddnote);
        PageToolsTest.popup(a, R.id.btnnoteback).performClick();
        // Back shows the tools menu again, which still has its reload row.
        assertTrue(PageToolsTest.popup(a, R.id.layreload) != null);
        PageToolsTest.tool(a, R.id.layclear);
        PageToolsTest.popup(a, R.id.btnclearcancel).performClick();
        assertFalse(a.controlsPopup.isShowing());
        a.allowFileAccess = false;
        // With file access off, showExitWarning shows a popup that has a cancel button.
        MainActivity.showExitWarning(a);
        PageToolsTest.popup(a, R.id.btnfilecancel).performClick();
        assertFalse(a.controlsPopup.isShowing());

        // the download dialog's "stay" keeps the app open
        a.isRunning = true;
        // The negative button closes the dialog and the activity keeps running.
        a.showDownloadDialog(3);
        android.support.v7.app.AlertDialog download = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        BrowsingTest.idle(10);
        assertFalse(download.isShowing());
        assertFalse(a.isFinishing());

        // the mini-player closes from its own close button
        MainActivity.showPlayer(a);
        // The mini-player popup closes from its own mclose button.
        a.confirmPopup.getContentView().findViewById(R.id.mclose).performClick();
        assertFalse(a.confirmPopup.isShowing());
    }
}
