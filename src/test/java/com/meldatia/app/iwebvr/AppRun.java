/*
 * Base for Robolectric tests that start MainActivity, drive it through its own views and read back
 * its state. start stores the privacy flag, builds and sets up the activity, then drains the main
 * looper. Every helper that clicks or types also idles, so posted work finishes before the
 * assertions. field reads private state of the activity and the engine session by reflection.
 * current re-fetches the activity because some actions replace it.
 */
package com.meldatia.app.iwebvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.runner.RunWith;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives MainActivity as a user would; the host's part (rotation, the page) is played here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    /**
     * Controller from the latest start. rotate uses it to deliver configuration changes.
     */
    ActivityController<MainActivity> controller;
    MainActivity app;

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    MainActivity start(Intent intent, boolean privacyAccepted) {
        // Written synchronously before the activity is built, so its startup reads the chosen
        // value.
        prefs().edit().putBoolean("PRIVACY_ACCEPTED", privacyAccepted).commit();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        app = controller.get();
        idle();
        return app;
    }

    MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN), true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The newest activity: clearing history and private mode recreate it. */
    MainActivity current() {
        idle();
        // Also reassigns app, so later helpers act on the replacement activity.
        return app = MainActivity.getMainActivity();
    }

    GeckoSession session() {
        return ((GeckoView) app.findViewById(R.id.geckoview)).getSession();
    }

    /** The page the engine shows now. */
    String page() {
        // The session's list of loaded URIs and its current position, both read by reflection.
        List<String> history = field(session(), "history");
        return history.get(field(session(), "index"));
    }

    String url() {
        return field(app, "mURL");
    }

    String title() {
        return ((TextView) app.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** The toolbar's VR (4) and overflow (5) buttons. */
    void toolbar(int child) {
        ((ViewGroup) app.findViewById(R.id.layoutToolbar)).getChildAt(child).performClick();
        idle();
    }

    void enter(String text) {
        app.findViewById(R.id.txtTitle).performClick();
        TextView txtUrl = app.findViewById(R.id.txtUrl);
        txtUrl.setText(text);
        // Takes the same path as pressing search on the keyboard, after the title tap has shown
        // the address field.
        txtUrl.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** The host turns the device: "+land" or "+port". */
    void rotate(String orientation) {
        // Qualifiers such as "+land" are layered onto the current ones, and configurationChange
        // then delivers them to the running activity.
        RuntimeEnvironment.setQualifiers(orientation);
        controller.configurationChange();
        idle();
    }

    /** Taps a row of the popup list that shows now. */
    void row(int pos) {
        AdapterView<?> list = app.findViewById(R.id.listPopupMenu);
        // Clicks with a null view and passes the position as the row id, which matches adapters
        // whose getItemId returns the position.
        list.performItemClick(null, pos, pos);
        idle();
    }

    /** Overflow button, then the menu row. */
    void menu(int pos) {
        toolbar(5);
        row(pos);
    }

    /** Overflow button, then the action row's cell: back, refresh, forward, exit. */
    void action(int pos) {
        toolbar(5);
        AdapterView<?> grid = app.findViewById(R.id.gridActionBar);
        grid.performItemClick(null, pos, pos);
        idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    static void press(int button) {
        // Button constants are DialogInterface values such as BUTTON_POSITIVE.
        dialog().getButton(button).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

}
