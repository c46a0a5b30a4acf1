/*
 * Drives the VR behaviour of MainActivity through the AppRun helpers and the GeckoView stubs: the
 * toolbar's VR press, the landscape split view drawn by the frame doubler, touch mapping from
 * either half back to the page, full-screen requests and the stretch button. Frames are detected
 * as a new Bitmap object appearing in the doubler; the stub view hands over one capture 16 ms
 * after each request. Several tests depend on this timing, so their idle periods are chosen
 * relative to 16 ms.
 */
package com.meldatia.app.iwebvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
public class VrTest extends AppRun {

    /**
     * Goes through the session's content delegate, the page-side path, so that the stub records
     * the full-screen flag that exitFullScreen checks. The idle then lets the activity's posted
     * reactions run.
     */
    void fullScreen(boolean on) {
        session().getContentDelegate().onFullScreen(session(), on);
        idle();
    }

    View view(int id) {
        return app.findViewById(id);
    }

    boolean screenKeptOn() {
        return view(android.R.id.content).getKeepScreenOn();
    }

    @Test
    public void vrButtonRefusesBlankPageAndAsksLandscapeOnAPage() {
        start();
        enter("");
        // On a blank page this toolbar press only shows a toast. The same press asks for sensor
        // landscape once a page has loaded.
        toolbar(4);
        assertEquals("Load a web page first!", toast());
        enter("https://a.org/");
        toolbar(4);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
    }

    @Test
    public void landscapeDoublesCapturedFramesUntilExitVr() {
        start();
        enter("https://a.org/");
        rotate("+land");
        assertFalse(shown(view(R.id.layoutToolbar)));
        assertTrue(shown(view(R.id.imgDoubler)) && shown(view(R.id.imgExitVR)));
        // Each eye gets half the doubler, so the page view is laid out at half its width: a 1000
        // px doubler gives a 500 px page, using integer division.
        assertEquals(view(R.id.imgDoubler).getWidth() / 2, view(R.id.geckoview).getWidth());
        assertTrue(screenKeptOn());
        // 100 ms spans several 16 ms capture periods, so at least one frame must have reached the
        // doubler.
        idleFor(100);
        Bitmap first = app.imgDoubler.getBitmap();
        assertNotNull(first);
        // 40 ms is more than two capture periods, so a different Bitmap object must be showing;
        // identity is compared, not pixels.
        idleFor(40);
        assertNotSame(first, app.imgDoubler.getBitmap());
        Bitmap shown = app.imgDoubler.getBitmap();
        // Steps to the moment a new frame lands and then 5 ms into it. This way the 160 ms counts
        // below start at the same phase of the capture chain.
        while (app.imgDoubler.getBitmap() == shown) {
            idleFor(1);
        }
        idleFor(5);
        int frames = frames();
        // A pause and resume must not leave a second capture chain running; two chains would
        // roughly double the count over the same 160 ms.
        controller.pause().resume();
        assertEquals(frames, frames());

        // Exit VR asks for portrait at once; rotate then applies that orientation, so the portrait
        // layout can be checked.
        view(R.id.imgExitVR).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        rotate("+port");
        assertTrue(shown(view(R.id.layoutToolbar)));
        assertFalse(shown(view(R.id.imgDoubler)) || shown(view(R.id.imgExitVR)));
        assertEquals(view(R.id.layoutWeb).getWidth(), view(R.id.geckoview).getWidth());
        assertFalse(screenKeptOn());
        // Portrait is only held for a while: after 5000 ms of idle, the request must have fallen
        // back to full sensor.
        idleFor(5000);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, app.getRequestedOrientation());
    }

    /** Frames that reach the doubler in 160 ms, looked for each ms: a capture chain gives one in 16. */
    int frames() {
        int frames = 0;
        for (int ms = 0; ms < 160; ms++) {
            Bitmap last = app.imgDoubler.getBitmap();
            idleFor(1);
            // A new frame means a different Bitmap object. Polling every 1 ms cannot miss a frame
            // that arrives every 16 ms, so one chain yields 160 / 16 = 10.
            frames += app.imgDoubler.getBitmap() == last ? 0 : 1;
        }
        return frames;
    }

    /**
     * Installs a listener on the page view that records where an event lands, then dispatches one
     * ACTION_DOWN at (x, y) on the doubler. The result is null if the doubler forwarded nothing to
     * the page. The one-element array lets the lambda store the point.
     */
    PointF touch(float x, float y) {
        PointF[] at = new PointF[1];
        view(R.id.geckoview).setOnTouchListener((v, e) -> {
            at[0] = new PointF(e.getX(), e.getY());
            return true;
        });
        long now = SystemClock.uptimeMillis();
        view(R.id.imgDoubler).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        return at[0];
    }

    @Test
    public void touchOnEitherEyeReachesTheSamePagePoint() {
        // With padding and gap set to 10, the mapping is not a plain halving. The centre of either
        // eye must still land on the page's horizontal middle, and y must be shifted from the raw
        // 100.
        prefs().edit().putInt("VR_PADDING", 10).putInt("VR_SPLIT_GAP", 10).commit();
        start();
        enter("https://a.org/");
        rotate("+land");
        int half = view(R.id.imgDoubler).getWidth() / 2;
        // These are the centres of the two halves: with a 1000 px doubler, half is 500, so the
        // touches are at x = 250 and x = 750.
        PointF left = touch(half / 2f, 100);
        PointF right = touch(half + half / 2f, 100);
        assertEquals(left, right);
        assertEquals(view(R.id.geckoview).getWidth() / 2f, left.x, 1);
        assertTrue(left.y != 100);
    }

    @Test
    public void fullScreenInPortraitSwitchesToVr() {
        start();
        enter("https://a.org/");
        // In portrait, a full-screen request first asks for sensor portrait and switches to sensor
        // landscape only after a delay, checked here at 500 ms.
        fullScreen(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, app.getRequestedOrientation());
        idleFor(500);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.getRequestedOrientation());
    }

    @Test
    public void fullScreenVideoInLandscapeIsSizedByQuality() {
        String[] qualities = {"LQ", "MQ", "HQ"};
        float[] scales = {0.33f, 0.6f, 1f};
        for (int i = 0; i < 3; i++) {
            prefs().edit().putString("QUALITY", qualities[i]).commit();
            start();
            rotate("+land");
            fullScreen(true);
            int screenWidth = app.getScreenSize()[0];
            View page = view(R.id.geckoview);
            // Width is the scale times half the screen. Height is the scale times a 16:9 height of
            // half the screen, computed in ints before scaling. For a 1920 px screen at MQ: width
            // (int)(1920 * 0.6 / 2) = 576; height (int)(0.6 * (9 * 960 / 16)) = (int)(0.6 * 540) =
            // 324.
            assertEquals((int) (screenWidth * scales[i] / 2), page.getLayoutParams().width);
            assertEquals((int) (scales[i] * (9 * (screenWidth / 2) / 16)), page.getLayoutParams().height);
            // Rotates back so that the next round's start begins in portrait, like the first
            // round.
            rotate("+port");
        }
    }

    /**
     * Reads, through the Robolectric shadow, which resource the stretch button's drawable was
     * created from, so the icon can be compared against R.drawable ids.
     */
    int stretchIcon() {
        return shadowOf(((ImageView) view(R.id.imgStretch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stretchButtonCyclesFitStretchCropSavedAndApplied() {
        start();
        enter("https://a.org/");
        rotate("+land");
        fullScreen(true);
        assertTrue(shown(view(R.id.imgStretch)));
        // These are the expected results after the first, second and third clicks. The two arrays
        // line up by index, and each step is checked in the prefs, the icon and the doubler's
        // private stretchMode.
        int[] modes = {FrameDoublerView.STRETCH, FrameDoublerView.CROP, FrameDoublerView.FIT};
        int[] icons = {R.drawable.ic_stretch, R.drawable.ic_crop, R.drawable.ic_no_stretch};
        for (int i = 0; i < 3; i++) {
            view(R.id.imgStretch).performClick();
            idleFor(1000);
            assertEquals(modes[i], prefs().getInt("STRETCH_MODE", -1));
            assertEquals(icons[i], stretchIcon());
            assertEquals(modes[i], (int) field(app.imgDoubler, "stretchMode"));
        }
        // Leaving full screen must hide the button. After the wait, the doubler itself drops to
        // NONE, whatever mode was saved.
        fullScreen(false);
        assertFalse(shown(view(R.id.imgStretch)));
        idleFor(1000);
        assertEquals(FrameDoublerView.NONE, (int) field(app.imgDoubler, "stretchMode"));
    }

}
