/*
 * Exercises the browser's navigation end to end: the address bar and its history dropdown, the
 * generated home page and its links, the action row, the back key, load errors, shared and viewed
 * links, clearing history, history across restarts and page permission answers. Each test starts a
 * fresh activity. It then checks the loaded page, the stored URL, toasts or preferences after the
 * main looper is drained.
 */
package com.meldatia.app.iwebvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSession.PermissionDelegate.ContentPermission;

public class BrowsingTest extends AppRun {

    /**
     * Placeholder title shown when nothing is loaded, as after a blank entry.
     */
    static final String HOME = "Enter url or search term";

    /**
     * Texts of the activity's suggestions in their stored order, which the assertions show is
     * newest first.
     */
    List<String> history() {
        List<String> texts = new ArrayList<>();
        for (WebSuggestion s : app.suggestions) {
            texts.add(s.getText());
        }
        return texts;
    }

    @Test
    public void addressBarLoadsUrlDomainOrSearchAndRecordsEach() {
        start();
        enter("https://example.com/a");
        assertEquals("https://example.com/a", page());
        assertEquals("https://example.com/a", title());
        enter("example.org");
        assertEquals("http://example.org", page());
        enter("cats and dogs");
        assertEquals("https://duckduckgo.com/?q=cats and dogs", page());
        assertEquals(List.of("cats and dogs", "example.org", "https://example.com/a"), history());
        // Whitespace-only input loads about:blank, restores the placeholder title and hides the
        // address field.
        enter("  ");
        assertEquals("about:blank", page());
        assertEquals(HOME, title());
        assertFalse(shown(app.findViewById(R.id.txtUrl)));
    }

    @Test
    public void historyDropdownLoadsThePickedEntry() {
        start();
        enter("example.org");
        enter("https://z.org/");
        AutoCompleteTextView txtUrl = app.findViewById(R.id.txtUrl);
        app.findViewById(R.id.txtTitle).performClick();
        txtUrl.setText("exa");
        idle();
        txtUrl.showDropDown();
        idle();
        txtUrl.setListSelection(0);
        txtUrl.performCompletion();
        idle();
        assertEquals("http://example.org", page());
    }

    @Test
    public void bareDomainFromHomePageSettingIsRecorded() {
        // The home page setting is read at startup. A bare domain there is loaded like a typed one
        // and is also added to history.
        prefs().edit().putString("HOME_PAGE", "example.net").commit();
        start();
        assertEquals("http://example.net", page());
        assertEquals(List.of("example.net"), history());
    }

    @Test
    public void homeIconAndHomePageLinks() {
        // Bookmark line format: URL, title and device mode, separated by tabs.
        prefs().edit().putString("BOOKMARKS", "https://b.org/\tB\tDESKTOP").commit();
        start();
        enter("https://example.com/");
        app.findViewById(R.id.imgIcon).performClick();
        idle();
        assertEquals("about:home", url());
        // The generated home page links each history entry as iwebvrsuggestion:N, where N is its
        // index.
        assertTrue(page().contains("iwebvrsuggestion:0'>https://example.com/<"));
        session().loadUri("iwebvrsuggestion:0");
        idle();
        assertEquals("https://example.com/", page());
        session().loadUri("iwebvrbookmark:0");
        idle();
        assertEquals("https://b.org/", page());
        // An out-of-range index and a non-numeric one are both ignored, so the page stays on the
        // bookmark.
        session().loadUri("iwebvrbookmark:1");
        session().loadUri("iwebvrsuggestion:x");
        idle();
        assertEquals("https://b.org/", page());
    }

    @Test
    public void actionRowBackRefreshForwardAndBackToRegeneratedHome() {
        start();
        String home = page();
        enter("https://a.org/");
        enter("https://b.org/");
        action(0);
        assertEquals("https://a.org/", page());
        action(2);
        assertEquals("https://b.org/", page());
        // loads counts load calls on the session. Refresh adds one without changing the page.
        int loads = field(session(), "loads");
        action(1);
        assertEquals(loads + 1, (int) field(session(), "loads"));
        assertEquals("https://b.org/", page());
        // Two backs from b.org pass a.org and reach about:home, which is rebuilt after a delay. By
        // then history holds b.org at 0 and a.org at 1, so the page differs from the empty one at
        // start.
        action(0);
        action(0);
        assertEquals("about:home", url());
        idleFor(1000);
        assertTrue(page().contains("iwebvrsuggestion:1'>https://a.org/<"));
        assertFalse(home.equals(page()));
    }

    @Test
    public void backKeyOrder() {
        start();
        enter("https://a.org/");
        toolbar(5);
        // Back closes the popup first, then the address field, then steps back a page, and on the
        // home page asks for a second press.
        back();
        assertFalse(shown(app.findViewById(R.id.layoutPopup)));
        app.findViewById(R.id.txtTitle).performClick();
        back();
        assertFalse(shown(app.findViewById(R.id.txtUrl)));
        back();
        assertEquals("about:home", url());
        back();
        assertEquals("Please click BACK again to exit", toast());
        assertFalse(app.isFinishing());
        idleFor(2000);
        // After the wait, back pressed in landscape requests sensor portrait orientation, and the
        // activity keeps running.
        rotate("+land");
        back();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, app.getRequestedOrientation());
        assertFalse(app.isFinishing());
    }

    /**
     * Sends the down and then the up event of one press.
     */
    void back() {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void loadErrorShowsErrorPageWithNames() {
        start();
        // A tel: URI fails with an unknown-protocol error. The resulting page is a data: URL that
        // names the error category and code.
        session().loadUri("tel:123");
        idle();
        assertEquals("There were errors loading page.", toast());
        assertTrue(url().startsWith("data:text/html,"));
        assertTrue(url().contains("ERROR_CATEGORY_URI : ERROR_UNKNOWN_PROTOCOL"));
    }

    @Test
    public void sharedAndViewedLinks() {
        // Shared text is trimmed before loading. Text that is not a URL shows a toast and leaves
        // the app on the home page.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, " https://s.org/x ");
        start(send, true);
        assertEquals("https://s.org/x", page());
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"), true);
        assertEquals("Unrecognised URL format", toast());
        assertEquals("about:home", url());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://v.org/")), true);
        assertEquals("https://v.org/", page());
        // A VIEW intent loads its URI exactly once.
        assertEquals(1, (int) field(session(), "loads"));
        // Menu row 2 toggles private mode, which recreates the activity, and the new one opens at
        // home.
        menu(2);
        current();
        assertEquals("about:home", url());
    }

    @Test
    public void clearHistoryRecentKeepsOlderThanFourHoursAllClearsEverything() {
        // An entry stamped five hours ago, in the saved time|text form.
        long old = System.currentTimeMillis() - 5 * 60 * 60 * 1000;
        prefs().edit().putString("SUGGESTIONS", old + "|old.org").commit();
        start();
        enter("new.org");
        enter("https://c.org/");
        menu(3);
        // Positive keeps only the old entry in memory and in SUGGESTIONS, closing the session as
        // the activity is recreated. Neutral empties history.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(session().isOpen());
        current();
        assertEquals(List.of("old.org"), history());
        assertEquals(old + "|old.org", prefs().getString("SUGGESTIONS", null));
        menu(3);
        press(DialogInterface.BUTTON_NEUTRAL);
        current();
        assertEquals(List.of(), history());
        assertTrue(session().isOpen());
    }

    @Test
    public void historySurvivesRestartInOrder() {
        start();
        enter("a.org");
        enter("b.org");
        // A.ORG replaces a.org regardless of case and moves to the front, and that order survives
        // a restart.
        enter("A.ORG");
        start();
        assertEquals(List.of("A.ORG", "b.org"), history());
    }

    @Test
    public void pagePermissionsFourFiveSixAllowedOthersDenied() {
        start();
        GeckoSession.PermissionDelegate delegate = session().getPermissionDelegate();
        // The array is indexed by permission type. Types 0 to 2 are never requested and stay 0,
        // while types 4 to 6 get one answer value and types 3 and 7 another.
        int[] answers = new int[8];
        for (int type = 3; type <= 7; type++) {
            int t = type;
            delegate.onContentPermissionRequest(session(), new ContentPermission(type))
                    .then(v -> { answers[t] = v; return null; }, e -> null);
        }
        idle();
        assertEquals("[0, 0, 0, 2, 1, 1, 1, 2]", java.util.Arrays.toString(answers));
    }

}
