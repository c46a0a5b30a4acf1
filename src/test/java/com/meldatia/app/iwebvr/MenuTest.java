/*
 * Covers each overflow menu row: bookmarks (adding, replacing, picking, deleting), device mode,
 * private mode, and the settings submenu rows for video quality, VR padding and split gap, search
 * provider, home page, more apps and help. Dialogs are driven through the latest alert dialog's
 * fields and buttons. Results are checked in saved preferences, engine session settings, toasts
 * and the popup list itself.
 */
package com.meldatia.app.iwebvr;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;

public class MenuTest extends AppRun {

    /**
     * Fills the open add-bookmark dialog and presses its positive button. The mode is a spinner
     * index, and the saved lines map 0 to MOBILE, 1 to DESKTOP and 2 to MIXED.
     */
    void addBookmark(String url, String title, int mode) {
        ((EditText) dialog().findViewById(R.id.etUrl)).setText(url);
        ((EditText) dialog().findViewById(R.id.etTitle)).setText(title);
        ((Spinner) dialog().findViewById(R.id.spinMode)).setSelection(mode);
        press(BUTTON_POSITIVE);
    }

    String bookmarks() {
        return prefs().getString("BOOKMARKS", null);
    }

    @Test
    public void bookmarksAddPickAndDelete() {
        start();
        menu(0);
        assertEquals("Add Bookmark", dialogTitle());
        addBookmark(" ", "T", 0);
        // A blank URL is rejected with an error on the URL field.
        assertEquals("Field cannot be blank!", ((EditText) dialog().findViewById(R.id.etUrl)).getError());
        addBookmark("https://a.org/", "A", 0);
        menu(0);
        // Once bookmarks exist, menu row 0 first opens a picker, and its positive button leads to
        // the add dialog.
        press(BUTTON_POSITIVE);
        addBookmark("https://b.org/", "B", 1);
        // Bookmarks are stored newest first, one tab-separated line each.
        assertEquals("https://b.org/\tB\tDESKTOP\nhttps://a.org/\tA\tMOBILE", bookmarks());
        menu(0);
        press(BUTTON_POSITIVE);
        addBookmark("https://a.org/", "A2", 2);
        // Re-adding an existing URL asks first. Positive replaces the entry in place, and neutral,
        // in the A3 case, replaces it and moves it to the front.
        assertEquals("Bookmark Present", dialogTitle());
        press(BUTTON_POSITIVE);
        assertEquals("https://b.org/\tB\tDESKTOP\nhttps://a.org/\tA2\tMIXED", bookmarks());
        menu(0);
        press(BUTTON_POSITIVE);
        addBookmark("https://a.org/", "A3", 0);
        press(BUTTON_NEUTRAL);
        assertTrue(bookmarks().startsWith("https://a.org/\tA3\tMOBILE\nhttps://b.org/"));

        menu(0);
        assertEquals("Select a Bookmark", dialogTitle());
        // Picking row 1 loads it with its saved device mode applied, and one more load follows
        // 2000 ms later.
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals("https://b.org/", page());
        assertEquals(GeckoSessionSettings.USER_AGENT_MODE_DESKTOP, session().getSettings().getUserAgentMode());
        int loads = field(session(), "loads");
        idleFor(2000);
        assertEquals(loads + 1, (int) field(session(), "loads"));

        menu(0);
        // Neutral in the picker, then positive in the next dialog, enters delete mode with an
        // instruction toast. Ticking rows 0 and 2 deletes both and leaves only b.org.
        press(BUTTON_NEUTRAL);
        press(BUTTON_POSITIVE);
        assertEquals("Select bookmarks to delete from the list", toast());
        assertEquals("Select Bookmarks to Delete", dialogTitle());
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(2);
        press(BUTTON_POSITIVE);
        assertEquals("2 bookmarks deleted", toast());
        assertEquals("https://b.org/\tB\tDESKTOP", bookmarks());
    }

    @Test
    public void searchResultPrefillsBookmarkWithQuery() {
        start();
        enter("cats and dogs");
        menu(0);
        // After a search, the bookmark form holds the query as the URL and "GO: " plus the query
        // as the title.
        assertEquals("cats and dogs", ((EditText) dialog().findViewById(R.id.etUrl)).getText().toString());
        assertEquals("GO: cats and dogs", ((EditText) dialog().findViewById(R.id.etTitle)).getText().toString());
    }

    @Test
    public void deviceModeApplyResetAndSame() {
        start();
        enter("https://a.org/");
        GeckoSessionSettings settings = session().getSettings();
        int loads = field(session(), "loads");
        menu(1);
        assertEquals("Device Mode", dialogTitle());
        // Confirming the unchanged current mode does not reload.
        press(BUTTON_POSITIVE);
        assertEquals(loads, (int) field(session(), "loads"));
        menu(1);
        // Row 3 is FF_WINDOWS. Saving it sets the desktop viewport and a Windows agent override
        // and reloads once. Neutral later resets to MOBILE, clears the override and reloads again.
        shadowOf(dialog()).clickOnItem(3);
        press(BUTTON_POSITIVE);
        assertEquals("FF_WINDOWS", prefs().getString("DEVICE_MODE", null));
        assertEquals(GeckoSessionSettings.VIEWPORT_MODE_DESKTOP, settings.getViewportMode());
        assertTrue(settings.getUserAgentOverride().contains("Windows NT 10.0"));
        assertEquals(loads + 1, (int) field(session(), "loads"));
        menu(1);
        press(BUTTON_NEUTRAL);
        assertEquals("MOBILE", prefs().getString("DEVICE_MODE", null));
        assertEquals(GeckoSessionSettings.VIEWPORT_MODE_MOBILE, settings.getViewportMode());
        assertNull(settings.getUserAgentOverride());
        assertEquals(loads + 2, (int) field(session(), "loads"));
    }

    @Test
    public void privateModeOnAndOff() {
        start();
        GeckoSession before = session();
        menu(2);
        // Toggling private mode closes the old session and recreates the activity. The new one
        // uses private mode, the secure window flag and the private icon, shows a toast and saves
        // no history.
        assertFalse(before.isOpen());
        current();
        assertTrue(session().getSettings().getUsePrivateMode());
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(R.drawable.ic_private, shadowOf(((ImageView) app.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("In Private Browsing Mode", toast());
        enter("https://secret.org/");
        assertEquals("", prefs().getString("SUGGESTIONS", ""));
        menu(2);
        current();
        assertFalse(session().getSettings().getUsePrivateMode());
        enter("https://open.org/");
        // Turning private mode off records history again, so only open.org is present.
        assertEquals(1, app.suggestions.size());
    }

    @Test
    public void videoQualityIsSaved() {
        start();
        // Menu row 4 opens a submenu in the same popup list. Its row 0 is video quality, where
        // choice 0 saves LQ.
        menu(4);
        row(0);
        assertEquals("Video Quality", dialogTitle());
        shadowOf(dialog()).clickOnItem(0);
        press(BUTTON_POSITIVE);
        assertEquals("LQ", prefs().getString("QUALITY", null));
    }

    /**
     * Builds each row's view from the adapter and finds the one whose icon is the tick drawable.
     * It returns -1 when none is ticked and the last match when several are.
     */
    int tickedRow() {
        ListView list = app.findViewById(R.id.listPopupMenu);
        int ticked = -1;
        for (int i = 0; i < list.getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            if (shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId() == R.drawable.ic_done) {
                ticked = i;
            }
        }
        return ticked;
    }

    @Test
    public void vrPaddingAndSplitGapTickSaveAndApply() {
        start();
        menu(4);
        // Submenu row 1 opens the padding values, and picking row 2 saves 10. Gap row 4 later
        // saves 20. On reopening, the tick marks the saved row.
        row(1);
        assertEquals(0, tickedRow());
        row(2);
        assertEquals(10, prefs().getInt("VR_PADDING", -1));
        assertEquals(10, app.imgDoubler.getVrPadding());
        menu(4);
        row(1);
        assertEquals(2, tickedRow());
        toolbar(5);
        menu(4);
        row(2);
        row(4);
        assertEquals(20, prefs().getInt("VR_SPLIT_GAP", -1));
        assertEquals(20, app.imgDoubler.getVrGap());
        menu(4);
        row(2);
        assertEquals(4, tickedRow());
    }

    @Test
    public void searchProviderIsUsedBySearches() {
        start();
        menu(4);
        row(3);
        assertEquals("Search Provider", dialogTitle());
        shadowOf(dialog()).clickOnItem(1);
        press(BUTTON_POSITIVE);
        // Choosing provider 1 makes later searches use that provider's query URL.
        enter("cats");
        assertEquals("https://www.google.com/search?q=cats", page());
    }

    @Test
    public void homePageApplyClearAndDefault() {
        start();
        menu(4);
        row(4);
        ((EditText) dialog().findViewById(R.id.etUrl)).setText(" https://h.org/ ");
        press(BUTTON_POSITIVE);
        assertEquals("https://h.org/", prefs().getString("HOME_PAGE", null));
        app.findViewById(R.id.imgIcon).performClick();
        idle();
        assertEquals("https://h.org/", page());
        menu(4);
        row(4);
        assertEquals("https://h.org/", ((EditText) dialog().findViewById(R.id.etUrl)).getText().toString());
        ((EditText) dialog().findViewById(R.id.etUrl)).setText("");
        press(BUTTON_POSITIVE);
        assertEquals("Home Page cleared", toast());
        app.findViewById(R.id.imgIcon).performClick();
        idle();
        assertEquals("about:blank", page());
        menu(4);
        row(4);
        press(BUTTON_NEUTRAL);
        assertEquals("about:home", prefs().getString("HOME_PAGE", null));
    }

    @Test
    public void moreAppsOpensTheStore() {
        start();
        menu(4);
        row(5);
        assertEquals("Get More Apps!", dialogTitle());
        press(BUTTON_POSITIVE);
        // The positive button starts an activity aimed at the store package with a search URI.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals("market://search?q=pub:Sample+Studio", intent.getDataString());
    }

    @Test
    public void helpFullHelpThenPrivacy() {
        start();
        menu(5);
        assertEquals("VR Browser Quick Help", dialogTitle());
        // Neutral buttons chain quick help, full help and the privacy notice, and accepting the
        // notice closes it.
        press(BUTTON_NEUTRAL);
        assertEquals("VR Browser Help", dialogTitle());
        press(BUTTON_NEUTRAL);
        assertEquals("Privacy Notice", dialogTitle());
        press(BUTTON_POSITIVE);
        assertFalse(dialog().isShowing());
    }

}
