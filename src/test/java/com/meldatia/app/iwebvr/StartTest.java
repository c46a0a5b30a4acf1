/*
 * Checks a first launch with one stored bookmark and one stored suggestion. The privacy notice
 * shows first, and accepting it records acceptance and brings up quick help. The page is a
 * generated data: home page that links both entries, and the runtime was built with remote
 * debugging off.
 */
package com.meldatia.app.iwebvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.mozilla.geckoview.GeckoRuntime;

public class StartTest extends AppRun {

    @Test
    public void firstRunShowsPrivacyThenHelpOverGeneratedHomePage() throws Exception {
        // The labels My A and cats stored here must come back as the links for bookmark 0 and
        // suggestion 0 on the generated page.
        prefs().edit().putString("BOOKMARKS", "https://a.org/\tMy A\t")
                .putString("SUGGESTIONS", "5|cats").commit();
        start(new Intent(Intent.ACTION_MAIN), false);
        assertEquals("Privacy Notice", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Privacy.isPrivacyAccepted(prefs()));
        assertEquals("VR Browser Quick Help", dialogTitle());
        assertEquals("Enter url or search term", title());
        assertTrue(page(), page().startsWith("data:text/html,<!DOCTYPE html>"));
        assertTrue(page().contains("<h1>My Bookmarks</h1><div><a href='iwebvrbookmark:0'>My A</a></div>"
                + "<h1>My Activity</h1><div><a href='iwebvrsuggestion:0'>cats</a></div>"));
        java.lang.reflect.Field runtime = MainActivity.class.getDeclaredField("sRuntime");
        runtime.setAccessible(true);
        assertFalse(((GeckoRuntime) runtime.get(null)).getSettings().getRemoteDebuggingEnabled());
    }

}
