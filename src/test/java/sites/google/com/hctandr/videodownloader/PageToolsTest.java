/*
 * Checks the tools in MainActivity's main-menu popup, the settings dialog with its blocked-host
 * editor, and the clear-data actions, all under Robolectric. page starts the home screen, opens a
 * URL and fires onPageFinished itself, because the shadow WebView loads nothing. tool then opens
 * the popup if needed and clicks one of its views. Results are read back from SharedPreferences
 * files such as "ifbroswerpad", "Settings" and "AD_HOST1", from the intents and loads the shadows
 * record, and from what the WebViewClient returns in shouldInterceptRequest. The page's scripts
 * are played by calling processContent directly, or through the other test classes' helpers.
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
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The page tools of the main menu, the settings dialog with the blocked hosts, clearing data. */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {

    /** The started screen with a page shown. */
    static MainActivity page(String url) throws Exception {
        MainActivity activity = HomeScreenTest.start();
        activity.openLoadedUrl(url);
        // Fired by hand so the activity treats the URL as a loaded page, with a title and address
        // for the tools to use.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
        return activity;
    }

    /** Opens the main menu and clicks the view of a tool. */
    static void tool(MainActivity activity, int id) {
        // The menu button is pressed only when there is no popup or it is hidden, so a popup that
        // is still open from an earlier step is reused.
        if (activity.controlsPopup == null || !activity.controlsPopup.isShowing()) {
            activity.menuButton2.performClick();
        }
        activity.controlsPopup.getContentView().findViewById(id).performClick();
        BrowsingTest.idle(50);
    }

    static View popup(MainActivity activity, int id) {
        return activity.controlsPopup.getContentView().findViewById(id);
    }

    static String note() {
        return BrowsingTest.prefs("ifbroswerpad").getString("content1", "");
    }

    static String read(InputStream in) {
        // With the "\A" delimiter, next() returns the whole stream as one token. An empty stream
        // throws NoSuchElementException.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void addToMyNoteSavesTheChosenPiecesOrWithThePageText() throws Exception {
        MainActivity activity = page("https://a.example/one");
        tool(activity, R.id.layaddnote);
        CheckBox title = (CheckBox) popup(activity, R.id.chknotetitle);
        CheckBox url = (CheckBox) popup(activity, R.id.chknoteurl);
        title.setChecked(false);
        url.setChecked(false);
        // nothing chosen: nothing saved, the boxes turn red and the popup stays
        popup(activity, R.id.btnnotesave).performClick();
        assertEquals("", note());
        assertEquals(Color.parseColor("#E68080"), url.getCurrentTextColor());
        assertTrue(activity.controlsPopup.isShowing());
        url.setChecked(true);
        assertEquals(Color.BLACK, url.getCurrentTextColor());
        popup(activity, R.id.btnnotesave).performClick();
        // The URL alone is saved as the URL plus a newline.
        assertEquals("https://a.example/one\n", note());
        // with the page text: the page's script hands it over (INTERFACE.processContent)
        tool(activity, R.id.layaddnote);
        ((CheckBox) popup(activity, R.id.chknotetitle)).setChecked(false);
        ((CheckBox) popup(activity, R.id.chknotebody)).setChecked(true);
        popup(activity, R.id.btnnotesave).performClick();
        // Asking for the page text sets currentStep to 19 and waits for the page's script. Each of
        // the three script interfaces offers only processContent.
        assertEquals(19, activity.currentStep);
        for (String name : new String[]{"INTERFACE", "Src", "HTMLOUT"}) {
            assertEquals(java.util.List.of("processContent"), PagesMenuTest.scriptMethods(activity.webView, name));
        }
        PagesMenuTest.script(activity.webView, "Body text");
        BrowsingTest.idle(50);
        // The new entry ("URL\nBody text\n" and a blank line) goes in front of the note saved
        // earlier.
        assertEquals("https://a.example/one\nBody text\n\nhttps://a.example/one\n", note());
        // a long-pressed link is the "Link" piece
        MainLeftoversTest.press(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://b.example/two");
        // The long-press leaves its own state in the popup, so the popup is dismissed and the menu
        // reopened before choosing the "Link" piece.
        activity.controlsPopup.dismiss();
        tool(activity, R.id.layaddnote);
        ((CheckBox) popup(activity, R.id.chknotetitle)).setChecked(false);
        ((CheckBox) popup(activity, R.id.chknoteurl)).setChecked(false);
        ((CheckBox) popup(activity, R.id.chknotelink)).setChecked(true);
        popup(activity, R.id.btnnotesave).performClick();
        // The link entry is followed by a blank line and the earlier notes.
        assertTrue(note().startsWith("https://b.example/two\n\n"));
        // "Address and page text": unticked while "Address only" is on, nothing turns red
        tool(activity, R.id.layaddnote);
        CheckBox pageText = (CheckBox) popup(activity, R.id.chkpagetext);
        ((CheckBox) popup(activity, R.id.chkpageurl)).setChecked(true);
        // Unticking "Address and page text" while "Address only" is ticked turns nothing red.
        // Ticking it again and saving waits for processContent, which the test calls directly with
        // "Body B".
        pageText.setChecked(true);
        pageText.setChecked(false);
        assertEquals(Color.BLACK, pageText.getCurrentTextColor());
        pageText.setChecked(true);
        popup(activity, R.id.btnpagesave).performClick();
        activity.processContent("Body B");
        BrowsingTest.idle(50);
        assertTrue(note().startsWith("https://a.example/one\nBody B\n\n"));
    }

    @Test
    public void readingShowsThePageTextAndTranslatingKeepsTheChosenLanguage() throws Exception {
        MainActivity activity = page("https://a.example/one");
        // the page has loaded with nothing behind it: Back is off
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        BrowsingTest.waitFor(() -> !activity.clearing);
        assertFalse(activity.backButton.isEnabled());
        tool(activity, R.id.tvread);
        // Reading sets currentStep to 2 and loads a script that calls INTERFACE.processContent.
        // The returned text is HTML-escaped into webView2, so "<b>" arrives as "&lt;b&gt;".
        assertEquals(2, activity.currentStep);
        assertTrue(BrowsingTest.loaded(activity).contains("INTERFACE.processContent"));
        activity.processContent("Text <b>");
        BrowsingTest.idle(50);
        assertTrue(shadowOf(activity.webView2).getLastLoadDataWithBaseURL().data.contains("Text &lt;b&gt;"));
        // webView2 becomes visible only once its page commits, and Back is then enabled so it can
        // close the reader.
        shadowOf(activity.webView2).getWebViewClient().onPageCommitVisible(activity.webView2, "about:blank");
        assertEquals(View.VISIBLE, activity.webView2.getVisibility());
        // Back closes the reader
        assertTrue(activity.backButton.isEnabled());
        activity.backButton.performClick();
        assertEquals(View.GONE, activity.webView2.getVisibility());
        tool(activity, R.id.laytranslate);
        activity.processContent("Hallo");
        BrowsingTest.idle(50);
        // The translation URL is built from sl=auto, the stored target language (en by default)
        // and the page text.
        assertEquals("https://translate.google.com/?sl=auto&tl=en&text=Hallo&op=translate",
                shadowOf(activity.webView2).getLastLoadedUrl());
        // the language picked on the translation page is kept
        activity.webView2.loadUrl("https://translate.google.com/?sl=auto&tl=fr&text=Hallo&op=translate");
        // The resource URL has no tl parameter, so the "fr" saved as "LangTrans" comes from the
        // address webView2 is showing.
        shadowOf(activity.webView2).getWebViewClient().onLoadResource(activity.webView2, "https://translate.google.com/x.js");
        assertEquals("fr", BrowsingTest.prefs("Settings").getString("LangTrans", ""));
        // a URL opened while the translation shows closes it
        shadowOf(activity.webView2).getWebViewClient().onPageCommitVisible(activity.webView2, "https://translate.google.com/");
        assertEquals(View.VISIBLE, activity.webView2.getVisibility());
        // Entering a URL while the translation is visible hides webView2.
        BrowsingTest.enter(activity.urlField, "https://a.example/two");
        assertEquals(View.GONE, activity.webView2.getVisibility());
    }

    @Test
    public void saveAsPdfAsksForANameAndKeepsOneExtension() throws Exception {
        MainActivity activity = page("https://a.example/one");
        tool(activity, R.id.laypdf);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) dialog.findViewById(R.id.editpdfname);
        // An empty name keeps the dialog open. "report.pdf" is kept as it is, with no second
        // ".pdf".
        name.setText("");
        dialog.findViewById(R.id.btnpdfsave).performClick();
        assertTrue(dialog.isShowing());
        name.setText("report.pdf");
        dialog.findViewById(R.id.btnpdfsave).performClick();
        assertEquals("report.pdf", activity.fileName);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savePageIsNamedAfterTheTitle() throws Exception {
        MainActivity activity = page("https://a.example/one");
        tool(activity, R.id.laysaveas);
        // Saving the page sets baseUrl to the title made safe by sanitizeFileName, sets
        // downloadMode to 0, and shows the save-as popup.
        assertEquals(MainActivity.sanitizeFileName(activity.webView.getTitle(), true), activity.baseUrl);
        assertEquals(0, activity.downloadMode);
        assertTrue(activity.saveAsPopup.isShowing());
    }

    @Test
    public void shareThePageOrTheAppAndRateIt() throws Exception {
        MainActivity activity = page("https://a.example/one");
        tool(activity, R.id.layshare);
        // Sharing starts a chooser that wraps an ACTION_SEND intent. Its EXTRA_TEXT is the page
        // URL, and for the app it ends with ": " and the Play Store link. Rate loads that link in
        // the browser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://a.example/one", send.getStringExtra(Intent.EXTRA_TEXT));
        tool(activity, R.id.imgshareapp);
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(": https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        tool(activity, R.id.layrate);
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                BrowsingTest.loaded(activity));
    }

    @Test
    public void openingAFileFirstAsksToAllowFileAccessThenLoadsIt() throws Exception {
        MainActivity activity = page("https://a.example/one");
        // With file access off, the first click starts no picker. The allow button stores
        // "AllowFileAccess" and then starts the picker for a result. A result carrying a file URI
        // is loaded in the browser.
        activity.allowFileAccess = false;
        tool(activity, R.id.layopenfile);
        assertNull(shadowOf(activity).getNextStartedActivity());
        popup(activity, R.id.btnallowfile).performClick();
        assertTrue(BrowsingTest.prefs("Settings").getBoolean("AllowFileAccess", false));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getFilesDir(), "page.html");
        java.nio.file.Files.write(file.toPath(), "<p>hi</p>".getBytes());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Uri.fromFile(file).toString(), BrowsingTest.loaded(activity));
    }

    @Test
    public void desktopSiteSwitchesTheUserAgentAndIsKeptForThePage() throws Exception {
        MainActivity activity = page("https://a.example/one");
        tool(activity, R.id.laydesktop);
        ((CheckBox) popup(activity, R.id.chkdontshow)).setChecked(true);
        // With "don't show" ticked, OK switches to a user agent containing "Windows" and stores
        // "Enabledesktop" in "BkPage0". The next click goes back to the mobile agent without a
        // dialog and stores false.
        popup(activity, R.id.btndesktopok).performClick();
        assertTrue(activity.webSettings.getUserAgentString().contains("Windows"));
        assertTrue(BrowsingTest.prefs("BkPage0").getBoolean("Enabledesktop", false));
        // no warning the second time
        tool(activity, R.id.laydesktop);
        assertEquals(activity.mobileUserAgent, activity.webSettings.getUserAgentString());
        assertFalse(BrowsingTest.prefs("BkPage0").getBoolean("Enabledesktop", true));
    }

    static AlertDialog settings(MainActivity activity) {
        tool(activity, R.id.laysettings);
        // The settings dialog is the support AlertDialog, so it is taken from ShadowDialog instead
        // of ShadowAlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsAreSavedAndOneSearchEngineIsChosen() throws Exception {
        MainActivity activity = page("https://a.example/one");
        AlertDialog dialog = settings(activity);
        CheckBox google = (CheckBox) dialog.findViewById(R.id.chkgoogle);
        assertTrue(google.isChecked());
        ((CheckBox) dialog.findViewById(R.id.chkbing)).setChecked(true);
        // Google is on by default. Ticking Bing unticks it, so only one engine is chosen.
        assertFalse(google.isChecked());
        for (int box : new int[]{R.id.chkxyz, R.id.chkbitly, R.id.chktop, R.id.chkanimated, R.id.chkfbins}) {
            ((CheckBox) dialog.findViewById(box)).setChecked(true);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SharedPreferences prefs = BrowsingTest.prefs("Settings");
        // The settings are stored after the positive button is clicked, not at once, so the test
        // waits for one of the new values.
        BrowsingTest.waitFor(() -> prefs.getBoolean("Xyzblocker", false));
        assertTrue(prefs.getBoolean("Bingengine", false));
        assertTrue(activity.bingEngine);
        // the ticked boxes block their kind of site, in the browser and in Pages
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        WebView page = PagesTest.startPages().currentItem().webView;
        for (String url : new String[]{"https://spam.xyz/", "https://bit.ly/x", "http://win.top/", "https://m.facebook.com/",
                "https://instagram.com/p", "https://a.example/ad.gif"}) {
            // Each kind of site must be intercepted both by the browser's client and by the client
            // of a page in Pages.
            assertTrue(url, client.shouldInterceptRequest(activity.webView, url) != null);
            assertTrue(url, shadowOf(page).getWebViewClient().shouldInterceptRequest(page, url) != null);
        }
        // A host that only contains "top", asking for a .png, passes through.
        assertNull(client.shouldInterceptRequest(activity.webView, "https://www.topgear.example/me.png"));
    }

    @Test
    public void blockedHostsAreEditedAndTheirRequestsGetTheBlockedPage() throws Exception {
        MainActivity activity = page("https://a.example/one");
        AlertDialog dialog = settings(activity);
        dialog.findViewById(R.id.btnadhosts).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layhosts).getVisibility());
        EditText hosts = (EditText) dialog.findViewById(R.id.edithosts);
        // The blank line is dropped, the leading space trimmed and the repeated host removed. That
        // leaves two entries, "tracker.example" being the second, even though it contains the
        // first.
        hosts.setText("ads.tracker.example\n\n tracker.example\nads.tracker.example");
        dialog.findViewById(R.id.btnhostsave).performClick();
        SharedPreferences adHosts = BrowsingTest.prefs("AD_HOST1");
        assertEquals(2, adHosts.getInt("Adhost1", 0));
        assertEquals("tracker.example", adHosts.getString("Ads1", ""));
        // an unsaved change asks first on back; discarding returns to the settings
        hosts.setText("other.example");
        dialog.findViewById(R.id.btnhostback).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layhostconfirm).getVisibility());
        // cancel keeps the editor with its bar; asked again, discard returns to the settings
        dialog.findViewById(R.id.btnhostkeep).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layhostbar).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layhostconfirm).getVisibility());
        dialog.findViewById(R.id.btnhostback).performClick();
        dialog.findViewById(R.id.btnhostdiscard).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.scrollsettings).getVisibility());
        // the page's client answers requests to a blocked host with the blocked page, every time
        android.webkit.WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        for (int i = 0; i < 2; i++) {
            // Asked twice, to show that each answer carries its own readable stream. read consumes
            // the stream, so it is closed after each round.
            WebResourceResponse answer = client.shouldInterceptRequest(activity.webView, "https://tracker.example/x.js");
            InputStream data = answer.getData();
            assertTrue(read(data).contains(activity.getString(R.string.pageblocked)));
            data.close();
        }
        assertNull(client.shouldInterceptRequest(activity.webView, "https://a.example/x.js"));
        // "Block this page" adds the page shown to the list
        settings(activity).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        BrowsingTest.waitFor(() -> adHosts.getInt("Adhost1", 0) == 3);
        assertEquals("https://a.example/one", adHosts.getString("Ads2", ""));
        assertTrue(activity.matchesFilter("https://a.example/one"));
        // saved from the question on back, a host inside an earlier one is kept too
        dialog = settings(activity);
        dialog.findViewById(R.id.btnadhosts).performClick();
        hosts = (EditText) dialog.findViewById(R.id.edithosts);
        hosts.setText("ads.tracker.test\ntracker.test");
        dialog.findViewById(R.id.btnhostback).performClick();
        // Confirming the question on back saves the same way the save button does.
        dialog.findViewById(R.id.btnhostconfirm).performClick();
        assertEquals("tracker.test", adHosts.getString("Ads1", ""));
    }

    @Test
    public void savingAnEmptyHostListEmptiesIt() throws Exception {
        BrowsingTest.prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "ads.example").commit();
        MainActivity activity = page("https://a.example/one");
        AlertDialog dialog = settings(activity);
        dialog.findViewById(R.id.btnadhosts).performClick();
        EditText hosts = (EditText) dialog.findViewById(R.id.edithosts);
        // The editor shows the one stored host followed by a blank line.
        assertEquals("ads.example\n\n", hosts.getText().toString());
        hosts.setText("");
        dialog.findViewById(R.id.btnhostsave).performClick();
        // Saving an empty list removes every key from AD_HOST1 and empties adHosts in memory, and
        // the focus stays on the editor.
        assertTrue(BrowsingTest.prefs("AD_HOST1").getAll().isEmpty());
        assertTrue(activity.adHosts.isEmpty());
        assertTrue(hosts.hasFocus());
    }

    @Test
    public void clearingDeletesTheCacheAndHistoryOrResetsAllPages() throws Exception {
        MainActivity activity = page("https://a.example/one");
        File cached = new File(activity.getCacheDir(), "c.bin");
        File icon = new File(activity.getFilesDir(), "a.example.jpg");
        assertTrue(cached.createNewFile() && icon.createNewFile());
        // A stored visit, so that clearing with "visited" ticked has something to empty.
        BrowsingTest.prefs("VisitedPage").edit().putInt("PAGELIMIT", 3).commit();
        tool(activity, R.id.layclear);
        ((CheckBox) popup(activity, R.id.chkclearvisited)).setChecked(true);
        popup(activity, R.id.btnclearcache).performClick();
        // Clearing runs off the click. It removes the cache file and the ".jpg" icon in the files
        // folder, and empties VisitedPage.
        BrowsingTest.waitFor(() -> !icon.exists());
        assertFalse(cached.exists());
        assertTrue(BrowsingTest.prefs("VisitedPage").getAll().isEmpty());
        // reset all: one empty page is left
        BrowsingTest.prefs("BackPagerInfo").edit().putInt("totalpage", 2).commit();
        activity.totalPages = 2;
        tool(activity, R.id.imgclear);
        popup(activity, R.id.btnresetall).performClick();
        BrowsingTest.waitFor(() -> "about:blank".equals(BrowsingTest.loaded(activity)));
        // Reset all leaves one page: "totalpage" goes from 2 to 1, the counter shows 1, and the
        // browser loads about:blank.
        assertEquals(1, BrowsingTest.prefs("BackPagerInfo").getInt("totalpage", 0));
        assertEquals("1", ((TextView) activity.pageCounter).getText().toString());
    }
}
