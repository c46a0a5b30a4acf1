/*
 * Checks rules that need no running activity: bookmark line parsing, device mode settings and
 * lookup, and the geometry FrameDoublerView computes for its two halves and for mapping touches
 * back onto the page. Geometry is read by reflection from the view's clip and source rectangles
 * after laying it out at 1000 by 1000.
 */
package com.meldatia.app.iwebvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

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
        // Three lines: a URL alone; a leading space with a blank title and a mode; a URL with two
        // empty fields. A missing mode becomes MOBILE, a blank title shows the URL, and toString
        // keeps the empty fields.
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

    /**
     * Applies a mode to a new session and returns the viewport and agent modes joined by a slash,
     * plus the agent override, which is null when none is set.
     */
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
        // MIXED differs from MOBILE only in agent mode, while DESKTOP changes both. Named modes
        // such as CH_ANDROID also set their own agent as the override.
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
        // Unknown ids map to index 0 and to MOBILE. SF_IPAD is last in the picker list.
        assertEquals(0, DeviceMode.getIndex("GONE"));
        assertEquals("MOBILE", DeviceMode.get("GONE").getId());
        assertEquals(DeviceMode.getModesList().length, DeviceMode.getIndex("SF_IPAD") + 1);
    }


    String rects(int bitmapWidth, int bitmapHeight, int mode, int padding, int gap) {
        FrameDoublerView view = new FrameDoublerView(RuntimeEnvironment.getApplication());
        view.setBitmap(Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888));
        // Laid out before padding, gap and mode are set, so each setter works from the final size.
        // The source rect is appended only when one is set.
        view.layout(0, 0, 1000, 1000);
        view.setVrPadding(padding);
        view.setVrGap(gap);
        view.setStretchMode(mode);
        Rect src = AppRun.field(view, "srcRect");
        return AppRun.<Rect>field(view, "clipLeft").toShortString() + AppRun.<Rect>field(view, "clipRight").toShortString()
                + (src == null ? "" : src.toShortString());
    }

    @Test
    public void doublerFitsOrCropsEachHalfAndTrimsPaddingAndGap() {
        // Each half is 500 by 1000. FIT scales 1000x1000 to 500x500 centred at top 250. For
        // 200x1000 the scale is 1, so the picture is centred at left 150. CROP takes a 500-wide
        // centre strip of 1000x1000, and a 1000x2000 centre band, rows 1000 to 3000, of 1000x4000.
        // With padding and gap, the right half mirrors the left about x 500.
        assertEquals("[0,250][500,750][500,250][1000,750]", rects(1000, 1000, FrameDoublerView.FIT, 0, 0));
        assertEquals("[150,0][350,1000][650,0][850,1000]", rects(200, 1000, FrameDoublerView.FIT, 0, 0));
        assertEquals("[0,0][500,1000][500,0][1000,1000][250,0][750,1000]", rects(1000, 1000, FrameDoublerView.CROP, 0, 0));
        assertEquals("[0,0][500,1000][500,0][1000,1000][0,1000][1000,3000]", rects(1000, 4000, FrameDoublerView.CROP, 0, 0));
        assertEquals("[0,0][500,1000][500,0][1000,1000]", rects(1000, 1000, FrameDoublerView.STRETCH, 0, 0));
        assertEquals("[50,100][450,900][550,100][950,900]", rects(1000, 1000, FrameDoublerView.NONE, 10, 10));
        assertEquals("[100,150][450,850][550,150][900,850]", rects(1000, 1000, FrameDoublerView.NONE, 20, 10));
        // Setting the mode before the bitmap gives the same FIT rectangle as the reverse order.
        FrameDoublerView view = new FrameDoublerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 1000, 1000);
        view.setStretchMode(FrameDoublerView.FIT);
        view.setBitmap(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));
        assertEquals("[0,250][500,750]", AppRun.<Rect>field(view, "clipLeft").toShortString());
    }

    @Test
    public void doublerMapsLeftEyeTouchesOntoThePage() {
        FrameDoublerView view = new FrameDoublerView(RuntimeEnvironment.getApplication());
        View page = new View(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 500, 1000);
        // Before layout, coordinates pass through unchanged. After layout, with padding and gap
        // 10, the left clip spans 400x800 from (50,100). That corner maps to the page origin, and
        // (250,500) scales to (250,500) on a 500x1000 page.
        assertEquals(new PointF(7, 9), view.getAdjustedLocation(7, 9, page));
        view.layout(0, 0, 1000, 1000);
        view.setVrPadding(10);
        view.setVrGap(10);
        assertEquals(new PointF(250, 500), view.getAdjustedLocation(250, 500, page));
        assertEquals(new PointF(0, 0), view.getAdjustedLocation(50, 100, page));
    }

}
