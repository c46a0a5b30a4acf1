package com.meldatia.app.iwebvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void bookmarkLinesParseWithMissingFieldsAndBlankTitles() {
        AppRun.prefs().edit().putString("BOOKMARKS", "https://a.org/\n https://b.org/\t \tFF_MAC\nhttps://c.org/\t\t").commit();
        BookmarkManager manager = new BookmarkManager(RuntimeEnvironment.getApplication(), AppRun.prefs());
        assertEquals("MOBILE", manager.get(0).getMode());
        assertEquals("FF_MAC", manager.get(1).getMode());
        assertEquals(" https://b.org/", manager.get(1).getFormattedTitle());
        assertEquals("https://c.org/\t\t", manager.get(2).toString());
        assertEquals("", manager.get(2).getTitle());
        assertTrue(manager.getBookmarksListHtml().startsWith(
                "<h1>My Bookmarks</h1><div><a href='iwebvrbookmark:0'>https://a.org/</a></div><div>"));
    }

    String[] applied(String id) {
        GeckoSession session = new GeckoSession(new GeckoSessionSettings.Builder().build());
        DeviceMode.applyDeviceMode(session, DeviceMode.get(id));
        GeckoSessionSettings s = session.getSettings();
        return new String[]{s.getViewportMode() + "/" + s.getUserAgentMode(), s.getUserAgentOverride()};
    }

    @Test
    public void deviceModesChooseViewportAgentAndOverride() {
        assertEquals("0/0", applied("MOBILE")[0]);
        assertNull(applied("MOBILE")[1]);
        assertEquals("0/1", applied("MIXED")[0]);
        assertEquals("1/1", applied("DESKTOP")[0]);
        assertNull(applied("DESKTOP")[1]);
        assertEquals("0/0", applied("CH_ANDROID")[0]);
        assertEquals(DeviceMode.get("CH_ANDROID").getAgent(), applied("CH_ANDROID")[1]);
        assertEquals("1/1", applied("CH_IPAD")[0]);
    }

    @Test
    public void pickerIndexesAndUnknownIdsFallBackToMobile() {
        assertEquals(3, DeviceMode.getIndex("FF_WINDOWS"));
        assertEquals("FF_WINDOWS", DeviceMode.get(3).getId());
        assertEquals(0, DeviceMode.getIndex("GONE"));
        assertEquals("MOBILE", DeviceMode.get("GONE").getId());
        assertEquals(DeviceMode.getModesList().length, DeviceMode.getIndex("SF_IPAD") + 1);
    }

}
