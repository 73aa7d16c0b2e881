/*
 * Drives MainActivity under Robolectric through its own views, typing and pressing Enter in the
 * URL bar, touching fields and clicking buttons and popup items, then checks what the web view
 * loaded, which layouts show and what was written to SharedPreferences. The helpers at the top
 * post input and then move the main looper's clock on, so delayed posts and worker results have
 * run before each assertion. Every test starts from HomeScreenTest.start(), and some seed
 * preferences first so the activity reads them as it comes up. Web view history and callbacks are
 * fed by hand through the shadow, since no page really loads.
 */
package sites.google.com.hctandr.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.time.Duration;

import app.listeners.HistoryAdapter;
import app.listeners.SuggestionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The URL bar, its suggestions, navigation and find in page, through the screen's own views. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {

    /**
     * Opens the named private preferences file on the test application, the store the activity
     * reads and writes, so a test can seed it before start and inspect it afterwards.
     */
    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Moves the paused main looper's clock forward by the given span and runs every task that
     * falls due within it; anything posted for later stays queued.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Like StartTest.waitFor, and the main looper's clock moves on, for the delayed posts. */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms looper time plus 25 ms real sleep, so up to 10 s of looper
        // time and about 5 s of wall time; the sleep lets worker threads progress. If the
        // condition never holds the loop just ends, and the caller's next assertion fails instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(25);
        }
        // One more idle after the condition turns true runs anything the worker posted back to the
        // main thread at that moment.
        idle(50);
    }

    /**
     * Types into the field and presses Enter. Only the key's down event is sent: the listeners act
     * on every Enter event, and Robolectric's web view, unlike a real one, keeps a second load of
     * the same address as a second history entry.
     */
    static void enter(EditText field, String text) {
        // The text is set first so the Enter listener reads the new value from the field.
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // 250 ms of looper time lets the delayed posts started by the load run before the caller
        // asserts.
        idle(250);
    }

    static void touch(View view, int action, float y) {
        // Down time and event time are both now, x is fixed at 5 and meta state is 0; only the
        // action and y vary between calls.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
    }

    static String loaded(MainActivity activity) {
        // The shadow records only loadUrl calls, so this stays null until one happens, and pages
        // shown with loadDataWithBaseURL do not change it.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void enterInTheUrlBarOpensTheAddressOrASearchAndKeepsTheEntry() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        enter(activity.urlField, "example.org");
        assertEquals("https://example.org", loaded(activity));
        assertEquals(View.VISIBLE, activity.browserLayout.getVisibility());
        // each entry is recorded on its own worker: the first is written before the second comes
        waitFor(() -> !activity.activeFlag && prefs("Histories").getInt("HSize", 0) == 1);
        enter(activity.urlField, "cats and dogs");
        // Text with spaces is expected to become a search, each space encoded as %20: "cats and
        // dogs" gives q=cats%20and%20dogs.
        assertEquals("https://www.google.com/search?q=cats%20and%20dogs", loaded(activity));
        waitFor(() -> !activity.activeFlag && prefs("Histories").getInt("HSize", 0) == 2);
        // newest first
        assertEquals("cats and dogs", prefs("Histories").getString("HURL0", ""));
        assertEquals("example.org", prefs("Histories").getString("HURL1", ""));
    }

    @Test
    public void aBlankEntryOpensNothingAndIsNotKept() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        enter(activity.urlField, "   ");
        // Waits for any worker the entry started, so the empty history count below is final and
        // not merely not yet written.
        waitFor(() -> !activity.activeFlag);
        // Null means loadUrl was never called for the blank text.
        assertNull(loaded(activity));
        assertEquals(View.VISIBLE, activity.homeLayout.getVisibility());
        assertEquals(0, prefs("Histories").getInt("HSize", 0));
    }

    @Test
    public void typedHistoryAndSuggestionsOpenDeleteAndBlock() throws Exception {
        // Seeds three typed entries as HURL0 to HURL2 with their count in HSize; commit writes
        // them before the activity starts and reads them.
        prefs("Histories").edit().putInt("HSize", 3).putString("HURL0", "https://example.org/")
                .putString("HURL1", "news today").putString("HURL2", "https://blocked.example/").commit();
        // One ad host, counted by Adhost1 and stored as Ads0, which matches the host of the third
        // seeded entry.
        prefs("AD_HOST1").edit().putInt("Adhost1", 1).putString("Ads0", "blocked.example").commit();
        MainActivity activity = HomeScreenTest.start();
        // touching the empty bar lists the typed history
        touch(activity.urlField, MotionEvent.ACTION_UP, 5);
        waitFor(() -> activity.suggestionList.getAdapter() instanceof HistoryAdapter);
        ListAdapter history = activity.suggestionList.getAdapter();
        assertEquals(3, history.getCount());
        assertEquals(View.VISIBLE, activity.pageLabel.getVisibility());
        // Deletes row 1, the "news today" entry, through its own delete button.
        history.getView(1, null, activity.suggestionList).findViewById(R.id.btndeletehis).performClick();
        // Waits for a new adapter instance, not the old one refreshed, holding the two remaining
        // rows.
        waitFor(() -> activity.suggestionList.getAdapter() != history
                && activity.suggestionList.getAdapter().getCount() == 2);
        // The later entry moves down a slot: the old HURL2 is now HURL1.
        assertEquals("https://blocked.example/", prefs("Histories").getString("HURL1", ""));
        // typing asks the (unreachable) server and falls back to the local matches
        activity.urlField.setText("exa");
        waitFor(() -> activity.suggestionList.getAdapter() instanceof SuggestionAdapter);
        ListAdapter suggestions = activity.suggestionList.getAdapter();
        // Both remaining entries contain "exa", so the local fallback offers exactly two.
        assertEquals(2, suggestions.getCount());
        // Row 0 is the example.org entry, which is not blocked.
        activity.suggestionList.performItemClick(suggestions.getView(0, null, activity.suggestionList), 0, 0);
        waitFor(() -> loaded(activity) != null && !activity.activeFlag);
        assertEquals("https://example.org/", loaded(activity));
        assertEquals(View.GONE, activity.menuLayout.getVisibility());
        // a blocked host shows the blocked page instead
        touch(activity.urlField, MotionEvent.ACTION_UP, 5);
        // Lets the suggestions started by the touch settle so their adapter cannot replace the one
        // the typing below produces.
        waitFor(() -> !activity.suggestionsPending);
        activity.urlField.setText("blocked");
        // Only the blocked.example entry contains "blocked", so one suggestion is expected.
        waitFor(() -> activity.suggestionList.getAdapter() instanceof SuggestionAdapter
                && activity.suggestionList.getAdapter().getCount() == 1);
        activity.suggestionList.performItemClick(
                activity.suggestionList.getAdapter().getView(0, null, activity.suggestionList), 0, 0);
        waitFor(() -> shadowOf(activity.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("https://blocked.example/"));
        // The blocked page is shown through loadDataWithBaseURL, so the last loadUrl is still the
        // earlier page.
        assertEquals("https://example.org/", loaded(activity));
    }

    @Test
    public void aCopiedLinkIsOfferedOpenedPastedAndCleared() throws Exception {
        // The test application's clipboard service, the one the activity reads when the bar is
        // touched.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // A link sits on the clipboard before start, so touching the bar can offer it.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.org/copied"));
        MainActivity activity = HomeScreenTest.start();
        touch(activity.urlField, MotionEvent.ACTION_UP, 5);
        waitFor(() -> activity.clipboardBar.getVisibility() == View.VISIBLE);
        assertEquals("https://example.org/copied", activity.clipboardText.getText().toString());
        // Opening the offered link is expected to load it at once, with no looper idling, and
        // close the menu and page label.
        activity.findViewById(R.id.btnopenclip).performClick();
        assertEquals("https://example.org/copied", loaded(activity));
        assertEquals(View.GONE, activity.menuLayout.getVisibility());
        assertEquals(View.GONE, activity.pageLabel.getVisibility());
        activity.findViewById(R.id.btnpasteclip).performClick();
        assertEquals("https://example.org/copied", activity.urlField.getText().toString());
        // Clear is expected to empty both the clipboard and the URL field that paste just filled.
        activity.findViewById(R.id.btnclearclip).performClick();
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals("", activity.urlField.getText().toString());
    }

    @Test
    public void stopBackForwardReloadAndASavedForwardPage() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        // Runs the shadow's page start and finish client callbacks once, so the activity's client
        // handlers have fired before the pages are entered.
        shadowOf(activity.webView).performSuccessfulPageLoadClientCallbacks();
        // Robolectric's web view keeps no history of its own: each page is entered as the engine would
        for (String page : new String[]{"https://a.example/one", "https://a.example/two"}) {
            enter(activity.urlField, page);
            shadowOf(activity.webView).pushEntryToHistory(page);
        }
        // while the page loads the stop button stands in for home
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        // Stopping is expected to swap the buttons back: stop hidden, home shown.
        activity.playButton.performClick();
        assertEquals(View.GONE, activity.playButton.getVisibility());
        assertEquals(View.VISIBLE, activity.homeButton.getVisibility());
        // Back works on the two entries pushed above, and the URL field follows the page.
        activity.backButton.performClick();
        assertEquals("https://a.example/one", activity.webView.getUrl());
        assertEquals("https://a.example/one", activity.urlField.getText().toString());
        activity.forwardButton.performClick();
        assertEquals("https://a.example/two", activity.webView.getUrl());
        // the device's back key does what Back does
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The activity stays open, so the back key was taken as page navigation instead of
        // leaving.
        assertFalse(activity.isFinishing());
        assertEquals("https://a.example/one", activity.webView.getUrl());
        activity.forwardButton.performClick();
        // Forward first so the reload below applies to page two, then reload is picked from the
        // controls popup.
        activity.menuButton2.performClick();
        activity.controlsPopup.getContentView().findViewById(R.id.layreload).performClick();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        // a forward page saved with the page (as BackPageTask restores it) opens on forward
        activity.forwardHistory = "https://a.example/three\n";
        activity.forwardButton.performClick();
        waitFor(() -> "https://a.example/three".equals(loaded(activity)));
        assertEquals("https://a.example/three", loaded(activity));
        // The opened entry is taken off the list, leaving it empty.
        assertEquals("", activity.forwardHistory);
    }

    @Test
    public void backGoesOnThroughTheSavedPagesOnceTheWebViewsHistoryEnds() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        enter(activity.urlField, "https://a.example/three");
        shadowOf(activity.webView).pushEntryToHistory("https://a.example/three");
        // Saved backward pages, nearest first, each ended by a newline; the web view holds only
        // page three, so Back has to fall through to this list.
        activity.backwardHistory = "https://a.example/two\nhttps://a.example/one\n";
        activity.backButton.performClick();
        assertEquals("https://a.example/two", loaded(activity));
        shadowOf(activity.webView).pushEntryToHistory("https://a.example/two");
        // 11 s of looper time in one call runs the delayed work after the load before the second
        // Back, as the page-closing test below also needs.
        idle(11_000);
        activity.backButton.performClick();
        assertEquals("https://a.example/one", loaded(activity));
    }

    @Test
    public void backAfterClosingAPageStaysOnThePageLeft() throws Exception {
        // Two saved pages, with page two the one the web view shows at start.
        PagesTest.savePages("https://a.example/one", "https://a.example/two");
        MainActivity activity = HomeScreenTest.start();
        shadowOf(activity.webView).pushEntryToHistory("https://a.example/two");
        activity.menuButton2.performClick();
        activity.controlsPopup.getContentView().findViewById(R.id.layclosepage).performClick();
        // Closing page two is expected to load page one, the page left.
        waitFor(() -> "https://a.example/one".equals(loaded(activity)));
        shadowOf(activity.webView).pushEntryToHistory("https://a.example/one");
        // the web view reports no progress here: the history goes after the longest wait
        idle(11_000);
        activity.backButton.performClick();
        // Back does not return to the closed page: the web view stays on page one and home shows.
        assertEquals("https://a.example/one", activity.webView.getUrl());
        assertEquals(View.VISIBLE, activity.homeLayout.getVisibility());
    }

    @Test
    public void theAddressBarFoldsAwayScrollingDownAndComesBackScrollingUp() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        enter(activity.urlField, "https://a.example/long");
        // A drag from y 400 to 300 moves the finger up, and the scroll to 200 below is what
        // triggers the fold.
        touch(activity.webView, MotionEvent.ACTION_DOWN, 400);
        touch(activity.webView, MotionEvent.ACTION_MOVE, 300);
        activity.webView.scrollTo(0, 200);
        assertTrue(activity.animating2);
        // the fold runs frame by frame as the screen is drawn: its first and a frame 300 ms on
        Animation fold = activity.animView.getAnimation();
        // The first frame fixes the animation's start time; the second, 300 ms of looper time
        // later, is expected to end it.
        fold.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        idle(300);
        fold.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        assertEquals(View.GONE, activity.animView.getVisibility());
        assertTrue(activity.fadeDone);
        // The reverse drag from 300 to 400 and a scroll back to the top are expected to bring the
        // bar back at once.
        touch(activity.webView, MotionEvent.ACTION_DOWN, 300);
        touch(activity.webView, MotionEvent.ACTION_MOVE, 400);
        activity.webView.scrollTo(0, 0);
        assertFalse(activity.fadeDone);
        assertEquals(View.VISIBLE, activity.animView.getVisibility());
    }

    /**
     * Opens find through the controls popup, the same way reload and close page are reached.
     */
    static void openFind(MainActivity activity) {
        activity.menuButton2.performClick();
        activity.controlsPopup.getContentView().findViewById(R.id.layfind).performClick();
    }

    @Test
    public void findInPageCountsMatchesAndBackEndsIt() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        enter(activity.urlField, "https://a.example/text");
        openFind(activity);
        assertEquals(View.VISIBLE, activity.overlayLayout2.getVisibility());
        activity.urlInput.setText("cat");
        // the page reports its matches
        WebView.FindListener engine = ReflectionHelpers.getField(activity.webView, "mFindListener");
        // Arguments are active match 0, 3 matches, search done; the status is expected to read "3
        // found".
        engine.onFindResultReceived(0, 3, true);
        assertEquals("3 found", activity.statusText.getText().toString());
        assertEquals(View.VISIBLE, activity.pageIcon.getVisibility());
        activity.pageIcon.performClick();
        // With find open, Back ends finding and leaves the page where it is instead of going back.
        activity.backButton.performClick();
        assertEquals(View.GONE, activity.overlayLayout2.getVisibility());
        assertEquals(View.GONE, activity.statusText.getVisibility());
        assertFalse(activity.clearPending);
        assertEquals("https://a.example/text", activity.webView.getUrl());
        // Enter in the find bar ends finding and searches the web for its text
        openFind(activity);
        enter(activity.urlInput, "cat food");
        assertEquals(View.GONE, activity.overlayLayout2.getVisibility());
        assertEquals("https://www.google.com/search?q=cat%20food", loaded(activity));
    }

    @Test
    public void homeButtonShowsHomeAndFirstEndsEditing() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        enter(activity.urlField, "https://a.example/");
        assertEquals(View.GONE, activity.homeLayout.getVisibility());
        // Touching the bar starts editing, shown by the page label.
        touch(activity.urlField, MotionEvent.ACTION_UP, 5);
        assertEquals(View.VISIBLE, activity.pageLabel.getVisibility());
        // The first Home press only ends editing; the second one shows the home layout and hides
        // the browser.
        activity.homeButton.performClick();
        assertEquals(View.GONE, activity.pageLabel.getVisibility());
        assertEquals(View.GONE, activity.homeLayout.getVisibility());
        activity.homeButton.performClick();
        assertEquals(View.VISIBLE, activity.homeLayout.getVisibility());
        assertEquals(View.GONE, activity.browserLayout.getVisibility());
    }

    @Test
    public void phoneSmsAndAppLinksGoToApps() throws Exception {
        MainActivity activity = HomeScreenTest.start();
        // webView2's client decides which links leave the browser; true means the link was handed
        // to an app and not loaded.
        WebViewClient client = shadowOf(activity.webView2).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(activity.webView2, "tel:5551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView2, "sms:5551234?body=hi"));
        // The query part "?body=hi" is expected to be dropped from the started intent's data.
        assertEquals("sms:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView2, "sms:0307654321"));
        assertEquals("sms:0307654321", shadowOf(activity).getNextStartedActivity().getDataString());
        // An https link returns false, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView2, "https://a.example/"));
        // no app for the intent and no store: the store's page opens in the browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView2,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        // The intent's package becomes the id of the store's web page, which opens in the main web
        // view.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.scanner", loaded(activity));
    }
}
