/*
 * Runs a GeckoView browser that can also show pages in a side-by-side landscape view. onCreate
 * reads preferences, builds a session through createSession, opens it on one static runtime and
 * picks the start URL from the launching intent or the saved home page. loadUrl turns typed text
 * into a home page, a blank page, a direct URL or a search. In landscape, adjustPlayerSize shrinks
 * geckoView, the capture loop copies its pixels into imgDoubler, and touches on imgDoubler are
 * mapped back onto geckoView. Most methods share mURL, mTitle, isLand, mFullScreen and the
 * suggestions list, which is stored in preferences under SUGGESTIONS.
 */
package com.meldatia.app.iwebvr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.mozilla.geckoview.ContentBlocking;
import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoRuntime;
import org.mozilla.geckoview.GeckoRuntimeSettings;
import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;
import org.mozilla.geckoview.GeckoView;
import org.mozilla.geckoview.StorageController;
import org.mozilla.geckoview.WebRequestError;

import qgw.iiiiiiiiii.iiiiiiiiiI.iiiiiiiiii;

public class MainActivity extends ScreenOnActivity {
    /**
     * Request code checked in onActivityResult; with it, the Base64 part of downloadUrl is written
     * to the document Uri the picker returned.
     */
    private static final int DOWNLOAD_REQUEST_CODE = 121;
    private static final int SETTINGS = 100;
    /**
     * Message code used by sendKey: the KeyEvent travels in Message.obj to the target view's own
     * handler.
     */
    public static final int DISPATCH_KEY_FROM_IME = 1011;
    /**
     * Gecko is never given "about:home" to load; loadUrl recognises it through isHomePage and
     * builds the page from home.html instead.
     */
    private static final String DEFAULT_HOME_PAGE = "about:home";
    /**
     * Preference holding an int FrameDoublerView mode; read by updateStretchMode with FIT as
     * default and cycled by imgStretchClicked.
     */
    private static final String STRETCH_MODE_KEY = "STRETCH_MODE";

    public static final int CLEAR_NONE = 0;
    public static final int CLEAR_TODAY = 1;
    public static final int CLEAR_ALL = 2;

    /**
     * Both help pages are assets shown in a plain WebView inside a dialog, not in the Gecko
     * session.
     */
    private static final String HELP_URL = "file:///android_asset/help.html";
    private static final String HELP_DETAILED_URL = "file:///android_asset/help_detailed.html";

    /**
     * Static, so it is created once per process and reused by every later instance, including
     * those made by recreate(); settings in onCreate apply only on first creation.
     */
    private static GeckoRuntime sRuntime;

    private TextView txtTitle;
    private AutoCompleteTextView txtUrl;
    /**
     * Takes focus after startup so txtUrl does not, and its window token is what hideSoftKeyboard
     * uses.
     */
    private EditText dummy;

    private GeckoView geckoView;
    private GeckoSession mSession;

    /**
     * Shown only in landscape; capture() feeds it frames and its touch listener forwards events to
     * geckoView.
     */
    FrameDoublerView imgDoubler;

    private View layoutToolbar;
    private View layoutPopup;
    private ListView listPopupMenu;
    private GridView gridActionBar;
    private ImageView imgIcon;
    private ImageView imgExitVR;
    private ImageView imgStretch;
    private RelativeLayout layoutWeb;

    private Context context = this;

    /**
     * Real display size in pixels from getScreenSize, refreshed on every adjustPlayerSize, so in
     * landscape screenWidth is the long side.
     */
    private int screenWidth;
    private int screenHeight;
    private int maxScreenWidth;
    private int minScreenWidth;
    /**
     * Drawable shown on imgIcon when no page is loading; fixed in onCreate, which is enough
     * because toggling private mode recreates the activity.
     */
    private int defaultIcon;
    private int headerHeight;

    /**
     * Expected to hold a data URL; onActivityResult decodes everything after its first comma.
     */
    private String downloadUrl = null;
    /**
     * Text of error.html, read on the first load error and reused afterwards.
     */
    private String mErrorTemplate;
    private SharedPreferences sharedPreferences;
    private BookmarkManager bookmarkManager;

    /**
     * Set when txtUrl gains focus; cleared by touches on the page, by resetToolbar and when a page
     * reaches 100 percent.
     */
    protected boolean mIsEntryMode = false;
    /**
     * Set true when progress reaches 100.
     */
    public boolean mIsLoaded = false;

    /**
     * Each new instance replaces the static reference, so getMainActivity returns the most
     * recently constructed activity.
     */
    public MainActivity() {
        mainActivity = this;
    }

    public Context activity = this;
    /**
     * Also serves as a marker: getDefaultHomePage writes it into the generated page, and
     * isHomePage treats a data: HTML URL containing it as the home page.
     */
    private String defaultTitle = "Enter url or search term";
    /**
     * Last page title; while null, resetToolbar falls back to the URL's host name.
     */
    private String mTitle;
    /**
     * Current address, normalised to "about:home" or "about:blank" for those pages; read by
     * resetToolbar, the bookmark picker, the VR button and back handling.
     */
    private String mURL;
    /**
     * Mirrors Gecko's onCanGoBack; goBack and onBackPressed do nothing with history while it is
     * false.
     */
    private boolean mCanGoBack = false;
    private boolean mCanGoForward = false;
    /**
     * Share of the half screen that geckoView gets in full-screen landscape: 1 for HQ, 0.6 for MQ,
     * 0.33 for LQ.
     */
    private float scale = 1.0f;

    private boolean isLand;
    private boolean isPrivateMode;
    private boolean isVRMode = false;
    /**
     * Set by onFullScreen; stretch modes and the stretch button apply only while it is true in
     * landscape.
     */
    private boolean mFullScreen;

    private int mStretchMode;

    /**
     * One of "LQ", "MQ" or "HQ"; defaults to MQ and is used by adjustPlayerSize to pick scale.
     */
    private String mVideoQuality;
    private String QUALITY_KEY = "QUALITY";
    private String OVERRIDE_DEVICE_KEY = "OVERRIDE_DEVICE";

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    private static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        iiiiiiiiii.iiiiiiiiii(this);
        // Window flags and the starting portrait orientation are set before the layout is
        // inflated; landscape is what switches to the side-by-side view.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Volume keys adjust the media stream, which page video and audio use.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initKeepScreenOn();
        // Screen sizes are needed before adjustPlayerSize below computes view sizes.
        updateScreenSizes();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        geckoView = findViewById(R.id.geckoview);
        imgDoubler = findViewById(R.id.imgDoubler);

        layoutToolbar = findViewById(R.id.layoutToolbar);
        listPopupMenu = findViewById(R.id.listPopupMenu);
        layoutPopup = findViewById(R.id.layoutPopup);
        gridActionBar = findViewById(R.id.gridActionBar);
        imgIcon = findViewById(R.id.imgIcon);
        txtUrl = findViewById(R.id.txtUrl);
        txtTitle = findViewById(R.id.txtTitle);
        dummy = findViewById(R.id.dummy);
        layoutWeb = findViewById(R.id.layoutWeb);
        imgExitVR = findViewById(R.id.imgExitVR);
        imgStretch = findViewById(R.id.imgStretch);

        mVideoQuality = sharedPreferences.getString(QUALITY_KEY, "MQ");

        // createSession sets isPrivateMode from the PRIVATE_MODE preference, so the secure flag
        // and defaultIcon below depend on this call coming first.
        mSession = createSession(null);
        if (isPrivateMode) {
            // FLAG_SECURE keeps private pages out of screenshots and the recent-apps thumbnail.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        defaultIcon = isPrivateMode ? R.drawable.ic_private : R.drawable.ic_home_white;

        // Lays out views for the current orientation before any page loads.
        adjustPlayerSize();

        if (sRuntime == null) {
            // Remote debugging only in debug builds, tracking protection and safe browsing on,
            // cookies accepted only from non-trackers, HTTPS-only in private browsing.
            GeckoRuntimeSettings runtimeSettings = new GeckoRuntimeSettings.Builder()
                    .remoteDebuggingEnabled(BuildConfig.DEBUG)
                    .contentBlocking(new ContentBlocking.Settings.Builder()
                            .antiTracking(ContentBlocking.AntiTracking.DEFAULT
                                    | ContentBlocking.AntiTracking.STP)
                            .safeBrowsing(ContentBlocking.SafeBrowsing.DEFAULT)
                            .cookieBehavior(ContentBlocking.CookieBehavior.ACCEPT_NON_TRACKERS)
                            .cookieBehaviorPrivateMode(ContentBlocking.CookieBehavior.ACCEPT_NON_TRACKERS)
                            .enhancedTrackingProtectionLevel(ContentBlocking.EtpLevel.DEFAULT)
                            .build())
                    .preferredColorScheme(GeckoRuntimeSettings.COLOR_SCHEME_SYSTEM)
                    .javaScriptEnabled(true)
                    .allowInsecureConnections(GeckoRuntimeSettings.HTTPS_ONLY_PRIVATE)
                    .build();

            sRuntime = GeckoRuntime.create(this, runtimeSettings);
        }
        // The session must be opened on the runtime before it is attached to the view.
        mSession.open(sRuntime);
        geckoView.setSession(mSession);

        txtTitle.setText(defaultTitle);
        bookmarkManager = new BookmarkManager(context, sharedPreferences);

        // Any touch on the page leaves URL entry and restores the title bar; returning false lets
        // GeckoView still receive the event.
        geckoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mIsEntryMode = false;
                resetToolbar();
                return false;
            }
        });

        // Both halves map to the same page point: with screenWidth 2000, a touch at x=1300 becomes
        // x=300, like a left-half touch at 300, before getAdjustedLocation converts it to
        // geckoView coordinates; the event is consumed.
        imgDoubler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                if (x > (screenWidth / 2)) {    //Right
                    x -= (screenWidth / 2);
                }

                PointF location = imgDoubler.getAdjustedLocation(x, y, geckoView);
                event.setLocation(location.x, location.y);
                geckoView.dispatchTouchEvent(event);
                return true;
            }
        });

        // Suggestions are loaded before the URL field's listeners are set so autocomplete has its
        // adapter from the start.
        loadSuggestions();

        // Keeps the keyboard out of full-screen extract mode and shows a search action key.
        txtUrl.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_ACTION_SEARCH);
        // actionId is not checked, so any editor action, including a hardware Enter, loads the
        // typed text.
        txtUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                loadUrl(txtUrl.getText().toString());
                return true;
            }
        });
        // Only gaining focus is handled; losing focus leaves mIsEntryMode unchanged.
        txtUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mIsEntryMode = true;
                }
            }
        });

        // The saved home page is the fallback start URL when the intent gives none.
        mURL = sharedPreferences.getString("HOME_PAGE", DEFAULT_HOME_PAGE);

        try {
            Intent intent = getIntent();
            String url = null;
            String type = intent.getType();
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action) && type != null &&
                    type.startsWith("text/")) {
                url = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (url != null) {
                    url = url.trim();
                    if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                        //All is OK!
                    } else {
                        url = null;
                        say("Unrecognised URL format");
                    }
                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                // A VIEW intent with no data falls back to the home page.
                Uri data = intent.getData();
                if (data != null) {
                    url = data.toString();
                } else {
                    url = mURL;
                }
            } else {
                url = mURL;
            }
            // A null or blank result leaves mURL at the home page.
            if (!isBlankPage(url)) {
                intent.setAction("");
                mURL = url;
            }
        } catch (Exception ex) {
        }

        loadUrl(mURL);
        // Moving focus to dummy keeps the URL field from taking focus and raising the keyboard.
        dummy.requestFocus();
        hideSoftKeyboard();

        // processIntent runs only when privacy is already accepted, and loads only a VIEW link that
        // onCreate has not taken and cleared above. On first run the privacy dialog is shown,
        // followed by help.
        if (!Privacy.isPrivacyAccepted(sharedPreferences)) {
            // The dismiss listener chains the privacy dialog into the quick help dialog.
            Privacy.show(context, sharedPreferences, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showHelp();
                }
            });
        } else {
            processIntent();
        }

        // Makes sure startup ends with the title label shown rather than the edit field.
        if (isVisible(txtUrl)) {
            showViews(txtTitle);
            hideViews(txtUrl);
            hideSoftKeyboard();
        }

        if (isPrivateMode) {
            say("In Private Browsing Mode");
        }
        // Pushes the saved VR padding and split gap into imgDoubler.
        updatePadding();
    }

    /**
     * The WebView is built in code and loaded after the dialog is shown; FULL HELP opens the
     * detailed help as a second dialog.
     */
    private void showHelp() {
        WebView wvContent = new WebView(context);

        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.app_name) + " Quick Help")
                .setView(wvContent)
                .setCancelable(true)
                .setNeutralButton("FULL HELP", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showDetailedHelp();
                    }
                })
                .setNegativeButton("CLOSE", null)
                .show();
        wvContent.loadUrl(HELP_URL);
    }

    /**
     * Same pattern as showHelp, with a PRIVACY button that reopens the privacy dialog without a
     * dismiss listener.
     */
    private void showDetailedHelp() {
        WebView wvContent = new WebView(context);

        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.app_name) + " Help")
                .setView(wvContent)
                .setCancelable(true)
                .setNeutralButton("PRIVACY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Privacy.show(context, sharedPreferences, null);
                    }
                })
                .setNegativeButton("CLOSE", null)
                .show();
        wvContent.loadUrl(HELP_DETAILED_URL);
    }

    /**
     * Replaces the session with a fresh one built from current preferences and reloads mURL in it;
     * the old session is closed first.
     */
    private void recreateSession() {
        mSession.close();
        mSession = createSession(null);
        mSession.open(sRuntime);
        geckoView.setSession(mSession);
        loadUrl(mURL);
    }
    /**
     * Reads PRIVATE_MODE and stores it in isPrivateMode as a side effect, builds a session with
     * tracking protection and JavaScript on, attaches the four delegates that drive the toolbar
     * and VR layout, and applies the saved device mode; the url argument is not read.
     */
    private GeckoSession createSession(String url) {
        isPrivateMode = sharedPreferences.getBoolean("PRIVATE_MODE", false);
        GeckoSessionSettings.Builder sessionSettingsBuilder = new GeckoSessionSettings.Builder();

        sessionSettingsBuilder
                .usePrivateMode(isPrivateMode)
                .useTrackingProtection(true)
                .suspendMediaWhenInactive(true)
                .displayMode(GeckoSessionSettings.DISPLAY_MODE_BROWSER)
                .allowJavascript(true);

        GeckoSession session = new GeckoSession(sessionSettingsBuilder.build());

        session.setNavigationDelegate(new MyNavigationDelegate());
        session.setProgressDelegate(new MyProgressDelegate());
        session.setContentDelegate(new MyContentDelegate());
        session.setPermissionDelegate(new MyPermissionDelegate());

        DeviceMode.DeviceModeItem defaultDeviceMode = DeviceMode.get(sharedPreferences);
        DeviceMode.applyDeviceMode(session, defaultDeviceMode);

        return session;
    }

    /**
     * Loads the saved mode and shows its icon; any value other than FIT or STRETCH shows the crop
     * icon, and the button is visible only in full screen.
     */
    private void updateStretchMode() {
        mStretchMode = sharedPreferences.getInt(STRETCH_MODE_KEY, FrameDoublerView.FIT);
        int imgID;
        if (mStretchMode == FrameDoublerView.FIT) {
            imgID = R.drawable.ic_no_stretch;
        } else if (mStretchMode == FrameDoublerView.STRETCH) {
            imgID = R.drawable.ic_stretch;
        } else {
            imgID = R.drawable.ic_crop;
        }
        imgStretch.setImageResource(imgID);
        imgStretch.setVisibility(mFullScreen ? View.VISIBLE : View.GONE);
    }

    /**
     * Cycles FIT to STRETCH to CROP and back to FIT, with any other value going to FIT;
     * adjustPlayerSize then re-reads the saved value and reapplies it.
     */
    public void imgStretchClicked(View view) {
        if (mStretchMode == FrameDoublerView.FIT) {
            mStretchMode = FrameDoublerView.STRETCH;
        } else if (mStretchMode == FrameDoublerView.STRETCH) {
            mStretchMode = FrameDoublerView.CROP;
        } else {
            mStretchMode = FrameDoublerView.FIT;
        }
        setPref(STRETCH_MODE_KEY, mStretchMode);
        adjustPlayerSize();
    }

    /**
     * Landscape hides the system bars and installs MyUIChecker to keep them hidden; portrait
     * restores the bars and removes the listener.
     */
    private void checkUIMode() {
        if (isLand) {
            hideSystemUI();
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new MyUIChecker());
        } else {
            showUI();
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
    }

    /**
     * Worked example in full-screen landscape with screenWidth 2400 and MQ: vidHeight = 9*1200/16
     * = 675, width = 2400*0.6/2 = 720, height = 0.6*675 = 405. Outside full screen, scale stays 1
     * and geckoView gets 1200 by screenHeight.
     */
    private void adjustPlayerSize() {
        isLand = isLandscape();
        setKeepScreenOn(isLand);

        checkUIMode();

        updateStretchMode();

        // Sizes are re-read here because width and height swap when the orientation changes.
        updateScreenSizes();

        if (isLand) {
            int vidHeight;
            scale = 1.0f;

            if (mFullScreen) {  //Compute the height from screenWidth
                if (mVideoQuality.equals("MQ")) {
                    scale = 0.6f;
                } else if (mVideoQuality.equals("LQ")) {
                    scale = 0.33f;
                }
                // Height of a 16:9 frame whose width is half the screen.
                vidHeight = 9*(screenWidth/2)/16;
            } else {    //Non-full screen mode so keep the height of the screen
                vidHeight = screenHeight;
            }
            int width = (int) (screenWidth * scale / 2.0f);
            int height = (int) (scale*vidHeight);

            resizeViews(width, height, geckoView);
            // layoutWeb always takes the left half at full height, whatever geckoView's size.
            resizeViews((screenWidth / 2), screenHeight, layoutWeb);
        } else {
            // Portrait always leaves page full screen. Both views fill their parent again.
            mSession.exitFullScreen();
            resizeViews(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    geckoView, layoutWeb);
        }

        imgDoubler.setVisibility(isLand ? View.VISIBLE : View.GONE);
        layoutToolbar.setVisibility(isLand ? View.GONE : View.VISIBLE);
        imgExitVR.setVisibility(isLand ? View.VISIBLE : View.GONE);

        // Each runnable reads isLand, mFullScreen and mStretchMode when it runs, so the mode is
        // reapplied at 1, 2 and 5 seconds with the values current then.
        setStretchMode(1000, 2000, 5000);
    }

    /**
     * Posts one runnable per delay on imgDoubler; the result is NONE unless landscape and full
     * screen are both true.
     */
    private void setStretchMode(int ...delays) {
        for (int delay : delays) {
            imgDoubler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imgDoubler.setStretchMode(isLand && mFullScreen ? mStretchMode : FrameDoublerView.NONE);
                }
            }, delay);
        }
    }

    /**
     * In landscape, each successful capture immediately requests the next one before handing the
     * bitmap to imgDoubler, which keeps the doubled frame updating continuously. In portrait, or
     * after any failure, it retries every 100 ms through delayedCapture. A capture that completes
     * after a pause ends its chain, so a resume leaves only the chain it starts.
     */
    private void capture() {
        if (!isLand) {
            delayedCapture(100);
            return;
        }

        // Snapshot of the chain number; the callbacks compare it with captureChain to see whether
        // a pause happened since this capture started.
        final int chain = captureChain;
        try {
            geckoView.capturePixels().then(new GeckoResult.OnValueListener<Bitmap, Object>() {
                @Nullable
                @Override
                public GeckoResult<Object> onValue(final @Nullable Bitmap bitmap) throws Throwable {
                    if (chain != captureChain) {
                        return null;
                    }
                    capture();
                    imgDoubler.setBitmap(bitmap);
                    return null;
                }
            }, new GeckoResult.OnExceptionListener<Object>() {
                @Nullable
                @Override
                public GeckoResult<Object> onException(@NonNull Throwable exception) throws Throwable {
                    // A failure in the current chain retries after 100 ms; a failure from a chain
                    // ended by a pause does nothing.
                    if (chain == captureChain) {
                        delayedCapture(100);
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            // A synchronous exception from capturePixels also retries after 100 ms.
            delayedCapture(100);
        }
    }

    /**
     * Clears every pending runnable on captureHandler before posting, so at most one delayed
     * capture waits at a time and two quick calls leave only the later.
     */
    private void delayedCapture(int delay) {
        captureHandler.removeCallbacksAndMessages(null);
        captureHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, delay);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            checkUIMode();
        }
    }

    /**
     * Non-sticky immersive flags: a swipe brings the bars back, and MyUIChecker hides them again
     * after five seconds.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Main-thread handler used only for delayed capture retries, emptied by delayedCapture,
     * onPause and onDestroy.
     */
    private Handler captureHandler = new Handler();
    /**
     * Counts pauses: capture() ends a chain that started before the latest pause.
     */
    private int captureChain = 0;

    /**
     * Pending delayed captures are dropped and the capture in flight ends its chain while paused.
     * onResume starts capturing again.
     */
    @Override
    protected void onPause() {
        captureHandler.removeCallbacksAndMessages(null);
        captureChain++;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Starts a new capture chain; in portrait it only polls every 100 ms until the orientation
        // turns to landscape.
        super.onResume();
        capture();
    }

    @Override
    protected void onDestroy() {
        // Drops pending captures so none runs after the session is closed.
        captureHandler.removeCallbacksAndMessages(null);
        mSession.close();
        txtTitle.setText("");
        txtUrl.setText("");
        super.onDestroy();
    }

    /**
     * A width or height of 0 keeps the current value; negative layout constants such as
     * MATCH_PARENT pass the != 0 check and are applied.
     */
    void resizeViews(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (width != 0) {
                lp.width = width;
            }
            if (height != 0) {
                lp.height = height;
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * Returns null on any failure, such as a missing asset; each line is rejoined with "\n", so
     * the result always ends with a newline when the file is not empty.
     */
    private String readAssetFile(String filePath) {
        StringBuilder sb = new StringBuilder();
        InputStream inputStream;
        BufferedReader reader;
        String line;
        try {
            inputStream = getResources().getAssets().open(filePath);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            inputStream.close();
            reader.close();
            return sb.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds "CATEGORY : CODE" from the two lookups below and puts it in place of $ERROR in the
     * cached template.
     */
    private String createErrorPage(int category, int error) {
        if (mErrorTemplate == null) {
            mErrorTemplate = readAssetFile("error.html");
        }
        String contents = categoryToString(category) + " : " + errorToString(error);
        return mErrorTemplate.replace("$ERROR", contents);
    }

    /**
     * Loads the intent's data only for a VIEW action with a scheme starting with "http", which
     * covers http and https; with no data, getScheme on null throws and the catch ends the method.
     */
    private void processIntent() {
        try {
            Intent intent = getIntent();
            Uri data = intent.getData();
            String scheme = data.getScheme();
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && scheme.startsWith("http")) {
                String url = data.toString();
                if (url != null) {
                    loadUrl(url);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the physical horizontal density xdpi against the 160 dpi baseline: with xdpi 320, 10 dp
     * gives Math.round(10*2.0) = 20 px.
     */
    int dpToPx(int dp) {
        return Math.round(dp *  (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Swaps the title label for the editable field, focuses it and opens the keyboard; the View
     * parameter lets a layout onClick call it.
     */
    public void txtTitleClicked(View view) {
        hidePopupMenu(null);
        hideViews(txtTitle);
        showViews(txtUrl);
        txtUrl.requestFocus();
        showSoftKeyboard(txtUrl);
    }

    /**
     * Menu rows and action-bar cells both dispatch through doActions by drawable id, so each id
     * must have a case there; the Private Mode row shows checked or unchecked from isPrivateMode,
     * and both ids lead to the same toggle.
     */
    private void showPopupMenu() {
        resetToolbar();

        final int[] icons = {R.drawable.ic_bookmark, R.drawable.ic_desktop, isPrivateMode ? R.drawable.ic_checked : R.drawable.ic_unchecked, R.drawable.ic_history, R.drawable.ic_settings, R.drawable.ic_help};
        final String[] text = {"Bookmarks", "Device Mode", "Private Mode", "Clear History", "Settings", "Help"};
        PopupMenuAdapter adapter = new PopupMenuAdapter(context, icons, text, 0);
        listPopupMenu.setAdapter(adapter);

        listPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                hidePopupMenu(null);
                doActions(icons[pos]);
            }
        });

        // Grid columns equal the icon count, so all four actions fit one row.
        final int[] act_icons = {R.drawable.ic_backward, R.drawable.ic_refresh, R.drawable.ic_forward, R.drawable.ic_exit};
        gridActionBar.setNumColumns(act_icons.length);
        GridActionBarAdapter gridAdapter = new GridActionBarAdapter(context, act_icons);
        gridActionBar.setAdapter(gridAdapter);
        gridActionBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                hidePopupMenu(null);
                doActions(act_icons[pos]);
            }
        });

        showViews(layoutPopup, gridActionBar);
    }

    /**
     * Same list view as the main menu with other rows; the action grid is hidden because these
     * rows are settings.
     */
    private void showSettingsPopupMenu() {
        resetToolbar();

        final int[] icons = {R.drawable.ic_video, R.drawable.ic_padding, R.drawable.ic_split_gap, R.drawable.ic_search, R.drawable.ic_home, R.drawable.ic_apps};
        final String[] text = {"Video Quality", "VR Padding", "VR Split Gap", "Search Provider", "Home Page", "More Apps"};
        PopupMenuAdapter adapter = new PopupMenuAdapter(context, icons, text, 0);
        listPopupMenu.setAdapter(adapter);

        listPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                hidePopupMenu(null);
                doActions(icons[pos]);
            }
        });

        showViews(layoutPopup);
        hideViews(gridActionBar);
    }

    /**
     * Both keys store a percentage from {0, 5, 10, 15, 20} as an int.
     */
    String VR_PADDING_KEY = "VR_PADDING";
    String VR_SPLIT_GAP_KEY = "VR_SPLIT_GAP";

    /**
     * Ticks the row equal to the saved value; a saved value outside the list leaves no row ticked.
     */
    private void showVRPaddingPopupMenu() {
        resetToolbar();
        final String[] text = {"No Padding", "Small Padding", "Medium Padding", "Big Padding", "Max Padding"};
        final int[] perc = {0, 5, 10, 15, 20};
        int[] icons = new int[perc.length];

        int currentVRPadding = sharedPreferences.getInt(VR_PADDING_KEY, 0);

        for (int i = 0; i < perc.length; i++) {
            icons[i] = currentVRPadding == perc[i] ? R.drawable.ic_done : R.drawable.ic_clear;
        }

        PopupMenuAdapter adapter = new PopupMenuAdapter(context, icons, text, 0);
        listPopupMenu.setAdapter(adapter);

        listPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                hidePopupMenu(null);
                // Stores the chosen percentage and pushes it to imgDoubler at once through
                // updatePadding.
                setPref(VR_PADDING_KEY, perc[pos]);
                updatePadding();
            }
        });

        showViews(layoutPopup);
        hideViews(gridActionBar);
    }

    /**
     * Same pattern as the padding menu, for the gap between the two halves.
     */
    private void showVRSplitGapPopupMenu() {
        resetToolbar();
        final String[] text = {"No Center Gap", "Small Gap", "Medium Gap", "Big Gap", "Max Gap"};
        final int[] perc = {0, 5, 10, 15, 20};
        int[] icons = new int[perc.length];

        int currentVRSplitGap = sharedPreferences.getInt(VR_SPLIT_GAP_KEY, 0);

        for (int i = 0; i < perc.length; i++) {
            icons[i] = currentVRSplitGap == perc[i] ? R.drawable.ic_done : R.drawable.ic_clear;
        }

        PopupMenuAdapter adapter = new PopupMenuAdapter(context, icons, text, 0);
        listPopupMenu.setAdapter(adapter);

        listPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                hidePopupMenu(null);
                setPref(VR_SPLIT_GAP_KEY, perc[pos]);
                updatePadding();
            }
        });

        showViews(layoutPopup);
        hideViews(gridActionBar);
    }

    private void updatePadding() {
        imgDoubler.setVrPadding(sharedPreferences.getInt(VR_PADDING_KEY, 0));
        imgDoubler.setVrGap(sharedPreferences.getInt(VR_SPLIT_GAP_KEY, 0));
    }

    /**
     * The View parameter lets layouts use it as an onClick handler; code passes null.
     */
    public void hidePopupMenu(View view) {
        if (isVisible(layoutPopup)) {
            hideViews(layoutPopup);
        }
    }

    /**
     * Prefills the current URL unless blank. APPLY saves the trimmed text even if empty; an empty
     * home page later loads as about:blank through loadUrl, while DEFAULT restores "about:home".
     */
    private void showSetHomePageDialog() {
        View contentView = View.inflate(context, R.layout.edit_home_page, null);
        final EditText etUrl = contentView.findViewById(R.id.etUrl);
        if (!isBlankPage(mURL)) {
            etUrl.setText(mURL);
        }
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_home)
                .setTitle("Set Home Page")
                .setView(contentView)
                .setPositiveButton("APPLY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String home = etUrl.getText().toString().trim();
                        setPref("HOME_PAGE", home);
                        say("Home Page " + (home.isEmpty() ? "cleared" : "set"));
                    }
                })
                .setNeutralButton("DEFAULT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setPref("HOME_PAGE", DEFAULT_HOME_PAGE);
                        say("Home Page reset to default");
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    private void showDeviceModeSelector() {
        DeviceMode.showDeviceModeSelector(context, sharedPreferences, mSession);
    }

    /**
     * Finds the saved engine case-insensitively in the values array and falls back to index 0;
     * search_engine_texts and search_engine_values must line up by index.
     */
    private void showSearchSelectorDialog() {
        String searchEngineUrl = sharedPreferences.getString("SEARCH_ENGINE", getString(R.string.default_search_engine));

        String[] itemsValues = getResources().getStringArray(R.array.search_engine_values);

        // A one-element array so the anonymous listeners can change the selection.
        final int[] selIndex = new int[] {0};
        for (int i = 0; i < itemsValues.length; i++) {
            if (itemsValues[i].equalsIgnoreCase(searchEngineUrl)) {
                selIndex[0] = i;
                break;
            }
        }

        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_search)
                .setTitle("Search Provider")
                .setSingleChoiceItems(R.array.search_engine_texts, selIndex[0], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        selIndex[0] = item;
                    }
                })
                .setPositiveButton("APPLY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setPref("SEARCH_ENGINE", itemsValues[selIndex[0]]);
                    }
                })
                .setNegativeButton("CLOSE", null)
                .show();
    }

    /**
     * Both choices end in recreate(), so a new activity builds a new session and reloads
     * suggestions from the updated preference.
     */
    private void showClearHistoryDialog() {
        new AlertDialog.Builder(context)
                .setIcon(R.drawable.ic_history)
                .setTitle("Clear History")
                .setMessage("Do you wish to clear the browsing history?")
                .setPositiveButton("RECENT", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearHistoryRecent();
                        txtUrl.setText("");
                        say("Recent browsing history deleted.");
                        recreate();
                    }
                })
                .setNeutralButton("ALL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        clearHistory();
                        txtUrl.setText("");
                        say("Browsing history deleted.");
                        recreate();
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    /**
     * Refuses on a blank page; otherwise forces landscape from the sensor, and the side-by-side
     * layout follows from that orientation.
     */
    public void imgVRClicked(View view) {
        if (isBlankPage(mURL)) {
            say("Load a web page first!");
            return;
        }
        hidePopupMenu(null);
        isVRMode = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Holds portrait for five seconds, then allows any orientation again.
     */
    public void imgExitVRClicked(View view) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }, 5000);
    }

    public void imgOverflowClicked(View view) {
        if (isVisible(layoutPopup)) {
            hidePopupMenu(null);
        } else {
            showPopupMenu();
        }
    }

    /**
     * Returns false for an id with no case. The exit case finishes and ends the process, which
     * also discards the static runtime.
     */
    private boolean doActions(int type) {
        boolean ok = true;
        switch (type) {
            case R.drawable.ic_bookmark:
                btnBookmarksClicked(null);
                break;
            case R.drawable.ic_backward:
                btnBackwardClicked(null);
                break;
            case R.drawable.ic_forward:
                btnForwardClicked(null);
                break;
            case R.drawable.ic_refresh:
                btnRefreshClicked(null);
                break;
            case R.drawable.ic_home:
                showSetHomePageDialog();
                break;
            case R.drawable.ic_history:
                showClearHistoryDialog();
                break;
            case R.drawable.ic_search:
                showSearchSelectorDialog();
                break;
            case R.drawable.ic_desktop:
                showDeviceModeSelector();
                break;
            case R.drawable.ic_exit:
                finish();
                System.exit(0);
                break;
            case R.drawable.ic_help:
                showHelp();
                break;
            case R.drawable.ic_checked:
            case R.drawable.ic_unchecked:
                // Saves the opposite of the current mode; the recreated activity reads it in
                // createSession.
                setPref("PRIVATE_MODE", !isPrivateMode);
                recreate();
                break;
            case R.drawable.ic_settings:
                showSettingsPopupMenu();
                break;
            case R.drawable.ic_video:
                showVideoQualityDialog();
                break;
            case R.drawable.ic_padding:
                showVRPaddingPopupMenu();
                break;
            case R.drawable.ic_split_gap:
                showVRSplitGapPopupMenu();
                break;
            case R.drawable.ic_apps:
                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle("Get More Apps!")
                        .setMessage("Hope you are enjoying " + getString(R.string.app_name) + ".\n\nDo you wish to checkout more tiny apps and games from Sample Studio on Google Play Store?")
                        .setPositiveButton("GET APPS", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                moreClicked(null);
                            }
                        })
                        .setNegativeButton("CLOSE", null)
                        .show();
                break;
            default:
                ok = false;
                break;
        }
        return ok;
    }

    /**
     * The chosen quality is saved and stored in mVideoQuality but takes effect at the next
     * adjustPlayerSize, such as the next rotation or full-screen change.
     */
    private void showVideoQualityDialog() {
        final String[] items = {"Low Quality (LQ)", "Medium Quality (MQ)", "High Quality (HQ)"};
        final String[] vals = {"LQ", "MQ", "HQ"};

        final int[] selIndex = new int[] {0};
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].contains(mVideoQuality)) {
                selIndex[0] = i;
                break;
            }
        }

        new AlertDialog.Builder(context)
                .setTitle("Video Quality")
                .setSingleChoiceItems(items, selIndex[0], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        selIndex[0] = item;
                    }
                })
                .setPositiveButton("APPLY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mVideoQuality = vals[selIndex[0]];
                        setPref(QUALITY_KEY, mVideoQuality);
                    }
                })
                .setNegativeButton("CLOSE", null)
                .show();
    }

    /**
     * The intent is restricted to the store app's package; if that app is absent, startActivity
     * throws and a toast is shown.
     */
    public void moreClicked(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_url)));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception ex) {
            say("Unable to connect to Google Play!");
        }
    }

    private void showShare() {
        showShare(getString(R.string.rate_url));
    }

    /**
     * Wraps a plain-text send in a chooser; failure to start it shows a toast.
     */
    private void showShare(String url) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception ex) {
            say("Unable to share!");
        }
    }

    /**
     * Null, empty, whitespace-only and "about:blank" in any case all count as blank.
     */
    boolean isBlankPage(String url) {
        if (url == null) return true;
        url = url.trim();
        return ((url.isEmpty()) || (url.equalsIgnoreCase("about:blank")));
    }

    /**
     * Keeps mURL and the back and forward flags in step with what Gecko reports and refreshes the
     * toolbar on each location change.
     */
    private class MyNavigationDelegate implements GeckoSession.NavigationDelegate {
        @Override
        public void onLocationChange(@NonNull GeckoSession session, @Nullable String url, @NonNull List<GeckoSession.PermissionDelegate.ContentPermission> perms) {
            GeckoSession.NavigationDelegate.super.onLocationChange(session, url, perms);
            // Home and blank pages are stored under fixed names so later checks need not parse
            // data: URLs.
            if (isHomePage(url)) {
                mURL = "about:home";
                mTitle = defaultTitle;
            } else if (isBlankPage(url)) {
                mURL = "about:blank";
                mTitle = defaultTitle;
            } else {
                mURL = url;
            }
            resetToolbar();
        }

        @Override
        public void onCanGoBack(@NonNull GeckoSession session, boolean canGoBack) {
            mCanGoBack = canGoBack;
        }

        @Override
        public void onCanGoForward(@NonNull GeckoSession session, boolean canGoForward) {
            mCanGoForward = canGoForward;
        }

        @Nullable
        @Override
        public GeckoResult<String> onLoadError(@NonNull GeckoSession session, @Nullable String uri, @NonNull WebRequestError error) {
            // Shows a toast, opens the URL field so the address can be edited, and answers with a
            // data: URL that Gecko loads as the error page.
            say("There were errors loading page.");
            txtTitleClicked(null);
            imgIcon.setImageResource(defaultIcon);

            return GeckoResult.fromValue("data:text/html," + createErrorPage(error.category, error.code));
        }
    }

    /**
     * Drives the loading icon and turns the home page's custom links into real loads.
     */
    private class MyProgressDelegate implements GeckoSession.ProgressDelegate {
        @Override
        public void onPageStart(@NonNull GeckoSession session, @NonNull String url) {
            imgIcon.setImageResource(R.drawable.loading);
            // The home page's links use these two prefixes; a suggestion index is checked against
            // the list size, while a bookmark index is checked only for being non-negative and any
            // failure in loadBookmark is swallowed.
            if (url.startsWith("iwebvrsuggestion:")) {
                int index = parseIndex(url, "iwebvrsuggestion:");
                if (index >= 0 && index < suggestions.size()) {
                    loadUrl(suggestions.get(index).getText());
                }
            } else if (url.startsWith("iwebvrbookmark:")) {
                int index = parseIndex(url, "iwebvrbookmark:");
                if (index >= 0) {
                    try {
                        loadBookmark(index);
                    } catch (Exception ex) {
                    }
                }
            }
        }

        /**
         * "iwebvrsuggestion:3" with that prefix gives 3; anything left that is not a number gives
         * -1.
         */
        private int parseIndex(String url, String prefix) {
            try {
                return Integer.parseInt(url.replace(prefix, ""));
            } catch (NumberFormatException ex) {
                return -1;
            }
        }

        @Override
        public void onPageStop(@NonNull GeckoSession session, boolean success) {
            resetToolbar();
        }

        @Override
        public void onProgressChange(@NonNull GeckoSession session, int progress) {
            imgIcon.setImageResource(R.drawable.loading);
            if (progress == 100) {
                mIsLoaded = true;
                mIsEntryMode = false;
                imgIcon.setImageResource(defaultIcon);
            }
        }
    }

    private class MyContentDelegate implements GeckoSession.ContentDelegate {
        /**
         * A blank page keeps the default title whatever Gecko reports.
         */
        @Override
        public void onTitleChange(@NonNull GeckoSession session, @Nullable String title) {
            mTitle = isBlankPage(mURL) ? defaultTitle : title;
            txtTitle.setText(mTitle);
            showViews(txtTitle);
            hideViews(txtUrl);
        }

        @Override
        public void onFullScreen(@NonNull GeckoSession session, boolean fullScreen) {
            mFullScreen = fullScreen;
            adjustPlayerSize();
            if (fullScreen) {
                showUI();
                handlerFullScreen.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLand) {
                            hideSystemUI();
                        } else {
                            imgVRClicked(null);
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Android permission requests are only logged.
     */
    private class MyPermissionDelegate implements GeckoSession.PermissionDelegate {
        @Override
        public void onAndroidPermissionsRequest(@NonNull GeckoSession session, @Nullable String[] permissions, @NonNull Callback callback) {
            Log.i("WebVrLog", "onAndroidPermissionsRequest");
        }

        @Nullable
        @Override
        public GeckoResult<Integer> onContentPermissionRequest(@NonNull GeckoSession session, @NonNull ContentPermission perm) {
            // Allow autoplay (audible or not) and media key system access, deny everything else
            int permission = perm.permission;
            if (permission != PERMISSION_AUTOPLAY_AUDIBLE && permission != PERMISSION_AUTOPLAY_INAUDIBLE
                    && permission != PERMISSION_MEDIA_KEY_SYSTEM_ACCESS) {
                return GeckoResult.fromValue(ContentPermission.VALUE_DENY);
            }
            return GeckoResult.fromValue(ContentPermission.VALUE_ALLOW);
        }
    }

    public void btnRefreshClicked(View view) {
        mSession.reload();
    }

    public void btnBackwardClicked(View view) {
        goBack();
    }

    public void btnForwardClicked(View view) {
        goForward();
    }

    /**
     * Shared so that each back press cancels the previous pending home-page check.
     */
    Handler goBackHandler = new Handler();
    /**
     * After one second mURL has been updated by onLocationChange, so the check sees where the back
     * step landed.
     */
    void goBack() {
        if (mCanGoBack) {
            mSession.goBack();
            goBackHandler.removeCallbacksAndMessages(null);
            goBackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Regenerate the home page content when navigating back to it
                    if (isHomePage(mURL)) {
                        loadHomePage();
                    }
                }
            }, 1000);
        }
    }

    void goForward() {
        if (mCanGoForward) {
            mSession.goForward();
        }
    }

    public void btnBookmarksClicked(View view) {
        String initialURL = mURL;
        String initialTitle = txtTitle.getText().toString();

        if (isBlankPage(initialURL)) {
            initialURL = "";
            initialTitle = "";
        }

        for (final String searchEngine : getResources().getStringArray(R.array.search_engine_values)) {
            if (initialURL.startsWith(searchEngine)) {
                initialURL = initialURL.replace(searchEngine, "");
                initialTitle = "GO: " + initialURL;
                break;
            }
        }

        BookmarkManager.OnBookmarkSelected selected = new BookmarkManager.OnBookmarkSelected() {
            @Override
            public void onBookmarkSelected(int index) {
                loadBookmark(index);
            }
        };

        bookmarkManager.showPickerDialog(initialURL, initialTitle, selected);
    }

    /**
     * Loads the bookmark, then if its saved device mode differs from the default mode, applies it
     * to the session and reloads after two seconds so the page uses it.
     */
    private void loadBookmark(int index) {
        BookmarkManager.BookmarkItem item = bookmarkManager.get(index);
        loadUrl(item.getUrl());

        String defDevice = DeviceMode.get(sharedPreferences).getId();
        DeviceMode.DeviceModeItem dmi = DeviceMode.get(item.getMode());
        if (!dmi.getId().equals(defDevice)) {
            DeviceMode.applyDeviceMode(mSession, dmi);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSession.reload();
                }
            }, 2000);
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dummy.getWindowToken(), 0);
    }

    /**
     * Focus is requested before showSoftInput, which acts on the focused view.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    protected boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    protected boolean isVisible(int id) {
        View view = findViewById(id);
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Stops the current load and goes to the saved home page; exceptions are swallowed.
     */
    public void imgIconClicked(View view) {
        hidePopupMenu(null);
        try {
            mSession.stop();
            imgIcon.setImageResource(defaultIcon);
            loadUrl(sharedPreferences.getString("HOME_PAGE", DEFAULT_HOME_PAGE));
        } catch (Exception ex) {
        }
    }

    void loadUrl(String url) {
        url = isBlankPage(url) ? "" : url.trim();

        if (isHomePage(url)) {
            mTitle = defaultTitle;
            url = "about:home";
        } else if (url.isEmpty()) {
            url = "about:blank";
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            addToSuggestions(url);
        } else {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                addToSuggestions(url);
                url = "http://" + url;
            } else {
                addToSuggestions(url);
                String searchEngineUrl = sharedPreferences.getString("SEARCH_ENGINE", getString(R.string.default_search_engine));
                url = searchEngineUrl + url;
            }
        }
        mURL = url;
        imgIcon.setImageResource(defaultIcon);
        // The home page is generated and loaded as data instead of being passed to Gecko as a URI.
        if (isHomePage(mURL)) {
            loadHomePage();
        } else {
            mSession.loadUri(url);
        }
        resetToolbar();
        hideSoftKeyboard();
    }

    /**
     * True for "about:home" and for the generated page's data URL, which contains defaultTitle.
     */
    private boolean isHomePage(String url) {
        return (url != null) && (url.equals("about:home") || (url.startsWith("data:text/html") && url.contains(defaultTitle)));
    }

    /**
     * The data load makes onLocationChange report a data: URL, which isHomePage maps back to
     * "about:home".
     */
    private void loadHomePage() {
        mSession.load(new GeckoSession.Loader().data(getDefaultHomePage(), "text/html"));
    }

    /**
     * Reads the asset fresh each time and fills in bookmarks and up to 50 suggestions, so the page
     * reflects the current lists.
     */
    private String getDefaultHomePage() {
        String html = readAssetFile("home.html");
        String extraContent = bookmarkManager.getBookmarksListHtml() + getSuggestionsListHtml(50);

        html = html.replace("$PAGE_TITLE", defaultTitle).replace("$EXTRA_CONTENT", extraContent);
        return html;
    }

    boolean isLandscape() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void updateScreenSizes() {
        int [] screenSize = getScreenSize();
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
    }

    /**
     * Returns the full display size including system bars. Before API 17 it tries getRawWidth and
     * getRawHeight, from 17 on getRealSize, both by reflection; on any failure it keeps the
     * metrics size, which excludes the bars.
     */
    public int[] getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);
            } catch (Exception ex) {
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                width = realSize.x;
                height = realSize.y;
            } catch (Exception ex) {
            }
        }

        return new int[]{width, height};
    }

    /**
     * Builds a string of count copies of ch; a negative count throws NegativeArraySizeException.
     */
    String repChar(char ch, int count) {
        char[] val = new char[count];
        Arrays.fill(val, ch);
        return new String(val);
    }

    private void resetToolbar() {
        mIsEntryMode = false;
        imgIcon.setImageResource(defaultIcon);
        String title = defaultTitle;

        if (isHomePage(mURL)) {
            mURL = "about:home";
            mTitle = defaultTitle;
        }

        if (!isBlankPage(mURL)) {
            if (mTitle != null) {
                title = mTitle;
            } else {
                try {
                    title = new URL(mURL).getHost().replace("www.", "");
                } catch (Exception ex) {
                    title = defaultTitle;
                }
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        txtTitle.setText(title);
        showViews(txtTitle);
        hideViews(txtUrl);
        hideSoftKeyboard();
    }

    Handler uiHider = new Handler();
    int uiOptions;

    /**
     * Each time the bars appear, the previous timer is dropped and the bars are hidden again after
     * five seconds.
     */
    class MyUIChecker implements View.OnSystemUiVisibilityChangeListener {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){    //System bars appeared
                uiHider.removeCallbacksAndMessages(null);
                uiHider.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemUI();
                    }
                }, 5000);
            }
        }
    }

    boolean doubleBackToExitPressedOnce = false;

    /**
     * Back is handled in this order: close the menu, leave URL entry, go back in history, return
     * from landscape to portrait, then exit only if pressed twice within two seconds.
     */
    @Override
    public void onBackPressed() {
        if (isVisible(layoutPopup)) {
            hidePopupMenu(null);
        } else if (isVisible(txtUrl)) {
            resetToolbar();
        } else if (!isHomePage(mURL) && mCanGoBack) {
            goBack();
        } else if (isLand) { //Landscape orientation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
                System.exit(0);
            } else {
                doubleBackToExitPressedOnce = true;
                say("Please click BACK again to exit");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustPlayerSize();
    }

    /**
     * Sends only an ACTION_DOWN event; the view must be attached, or getHandler returns null.
     */
    private void sendKey(View view, int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        Message message = new Message();
        message.what = DISPATCH_KEY_FROM_IME;
        message.obj = event;
        view.getHandler().sendMessage(message);
    }

    /**
     * Newest first; saved by joining each item's toString with DELIMITER, and loadSuggestions
     * rebuilds each item from one part with the String constructor.
     */
    ArrayList<WebSuggestion> suggestions = new ArrayList<>();

    void loadSuggestions() {
        suggestions.clear();

        final String history = sharedPreferences.getString("SUGGESTIONS", "");
        if (!history.isEmpty()) {
            String[] parts = history.split(DELIMITER);
            for (String part : parts) {
                suggestions.add(new WebSuggestion(part));
            }
        }
        updateSuggestions();
    }

    /**
     * String.split reads it as a regular expression, but none of its characters is special there,
     * so it matches literally.
     */
    final String DELIMITER = "<!DELIM!>";

    /**
     * Skipped in private mode and for empty text. One earlier entry equal ignoring case is
     * removed, the new one goes to the front with the current time, and the list is saved and the
     * adapter rebuilt.
     */
    void addToSuggestions(String suggestion) {
        if (isPrivateMode) {
            return;
        }

        if ((suggestion == null) || suggestion.isEmpty()) {
            return;
        }

        for (int i = suggestions.size() - 1; i >= 0; i--) {
            WebSuggestion item = suggestions.get(i);
            if (item.getText().equalsIgnoreCase(suggestion)) {
                suggestions.remove(i);
                break;
            }
        }

        suggestions.add(0, new WebSuggestion(System.currentTimeMillis(), suggestion));
        setPref("SUGGESTIONS", TextUtils.join(DELIMITER, suggestions));
        updateSuggestions();
    }

    /**
     * Links carry the list index rather than the text, so onPageStart resolves them against the
     * list as it is when clicked; with max 50, at most 50 rows are written.
     */
    public String getSuggestionsListHtml(int max) {
        if (suggestions.isEmpty()) {
            return "";
        }

        int counter = 0;
        List<String> links = new ArrayList<>();
        for (int i = 0; i < suggestions.size(); i++) {
            String url = "iwebvrsuggestion:" + i;
            String link = "<div><a href='" + url + "'>" + TextUtils.htmlEncode(suggestions.get(i).getText()) + "</a></div>";
            links.add(link);
            counter++;
            if (counter >= max) {
                break;
            }
        }
        return "<h1>My Activity</h1>" + TextUtils.join("", links);
    }

    /**
     * Empties the saved list and closes the session; the caller then recreates the activity, whose
     * loadSuggestions reads the empty preference.
     */
    void clearHistory() {
        setPref("SUGGESTIONS", "");
        updateSuggestions();
        mSession.purgeHistory();
        mSession.close();
        cleanup();
    }

    /**
     * Removes entries stamped at or after the cutoff, saves what is left and clears Gecko history
     * and storage.
     */
    void clearHistoryRecent() {
        if (suggestions.isEmpty()) return;
        // Remove entries from the last four hours
        long cutoff = Calendar.getInstance().getTimeInMillis() - 4 * 60 * 60 * 1000;
        for (int i = suggestions.size() - 1; i >= 0; i--) {
            WebSuggestion item = suggestions.get(i);
            long time = item.getTime();
            if (time >= cutoff) {
                suggestions.remove(i);
            }
        }
        if (suggestions.isEmpty()) {
            setPref("SUGGESTIONS", "");
        } else {
            setPref("SUGGESTIONS", TextUtils.join(DELIMITER, suggestions));
        }
        mSession.purgeHistory();
        mSession.close();
        cleanup();
    }

    /**
     * Clears every data category that ClearFlags.ALL covers on the shared runtime, so it affects
     * all sessions.
     */
    private void cleanup() {
        sRuntime.getStorageController().clearData(StorageController.ClearFlags.ALL);
    }

    /**
     * An empty list removes the adapter; a click on a suggestion loads the text the view has
     * already placed in the field.
     */
    void updateSuggestions() {
        if (suggestions.isEmpty()) {
            txtUrl.setAdapter(null);
            return;
        }
        String[] texts = new String[suggestions.size()];
        for (int i = 0; i < suggestions.size(); i++) {
            texts[i] = suggestions.get(i).getText();
        }
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, texts);
        txtUrl.setAdapter(adapter);
        txtUrl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                loadUrl(txtUrl.getText().toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the download request is handled; other codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == DOWNLOAD_REQUEST_CODE) {
                OutputStream stream = null;
                try {
                    // For a URL of the form "data:<type>;base64,<payload>", only the payload after
                    // the first comma is decoded.
                    byte[] bytes = Base64.decode(downloadUrl.substring(downloadUrl.indexOf(",") + 1), Base64.DEFAULT);
                    stream = getContentResolver().openOutputStream(data.getData());
                    stream.write(bytes);
                } catch (IOException ex) {
                    say("Unable to download image!");
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Like hideSystemUI but with sticky immersive mode on KitKat and later, so bars shown by a
     * swipe hide again by themselves.
     */
    void hideUI() {
        uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Below KitKat the flags are left as they are.
     */
    void showUI() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    /**
     * Uses the application context so the toast does not hold the activity.
     */
    private void say(CharSequence text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    Handler handlerFullScreen = new Handler();

    /**
     * Same as the two-size overload, plus an optional text size in pixels when textSize is
     * positive.
     */
    void resizeViews(int width, int height, int textSize, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (width != 0) {
                lp.width = width;
            }
            if (height != 0) {
                lp.height = height;
            }
            view.setLayoutParams(lp);
            if (textSize > 0) {
                setTextSize(view, textSize);
            }
        }
    }

    /**
     * Only positive sizes are applied here, so layout constants such as MATCH_PARENT cannot be set
     * through this overload.
     */
    void resizeViews(int width, int height, int textSize, int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (width > 0) {
                lp.width = width;
            }
            if (height > 0) {
                lp.height = height;
            }
            view.setLayoutParams(lp);
            if (textSize > 0) {
                setTextSize(id, textSize);
            }
        }
    }

    void setTextSize(int id, int textSize) {
        View view = findViewById(id);
        setTextSize(view, textSize);
    }

    /**
     * Sizes are in pixels; views that are not text views are left unchanged.
     */
    void setTextSize(View view, int textSize) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else if (view instanceof Button) {
            ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else if (view instanceof EditText) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else if (view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else if (view instanceof CheckBox) {
            ((CheckBox) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * Keys and values are paired by index, so vals must be at least as long as keys; one apply()
     * writes them all.
     */
    void setPrefs(String[] keys, String[] vals) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], vals[i]);
        }
        editor.apply();
    }

    /**
     * apply() writes to disk in the background, but later reads from sharedPreferences see the new
     * value at once.
     */
    void setPref(String key, String val) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    void setPref(String key, long val) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, val);
        editor.apply();
    }

    void setPref(String key, Boolean val) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    void setPref(String key, int val) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    /**
     * INVISIBLE keeps the view's space in the layout, whereas hideViews uses GONE and releases it.
     */
    void inviViews(int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(View.INVISIBLE);
        }
    }

    void hideViews(int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    void showViews(int... ids) {
        for (int id : ids) {
            findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    void inviViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a Gecko error category to its constant name; any other value gives "UNKNOWN".
     */
    private String categoryToString(int category) {
        switch (category) {
            case WebRequestError.ERROR_CATEGORY_SECURITY:
                return "ERROR_CATEGORY_SECURITY";

            case WebRequestError.ERROR_CATEGORY_CONTENT:
                return "ERROR_CATEGORY_CONTENT";

            case WebRequestError.ERROR_CATEGORY_NETWORK:
                return "ERROR_CATEGORY_NETWORK";

            case WebRequestError.ERROR_CATEGORY_PROXY:
                return "ERROR_CATEGORY_PROXY";

            case WebRequestError.ERROR_CATEGORY_URI:
                return "ERROR_CATEGORY_URI";

            case WebRequestError.ERROR_CATEGORY_UNKNOWN:
                return "ERROR_CATEGORY_UNKNOWN";

            case WebRequestError.ERROR_CATEGORY_SAFEBROWSING:
                return "ERROR_CATEGORY_SAFEBROWSING";
        }
        return "UNKNOWN";
    }

    /**
     * Maps a Gecko error code to its constant name for the error page; any other value gives
     * "UNKNOWN".
     */
    private String errorToString(int error) {
        switch (error) {
            case WebRequestError.ERROR_MALFORMED_URI:
                return "ERROR_MALFORMED_URI";

            case WebRequestError.ERROR_CONNECTION_REFUSED:
                return "ERROR_CONNECTION_REFUSED";

            case WebRequestError.ERROR_CONTENT_CRASHED:
                return "ERROR_CONTENT_CRASHED";

            case WebRequestError.ERROR_CORRUPTED_CONTENT:
                return "ERROR_CORRUPTED_CONTENT";

            case WebRequestError.ERROR_FILE_ACCESS_DENIED:
                return "ERROR_FILE_ACCESS_DENIED";

            case WebRequestError.ERROR_FILE_NOT_FOUND:
                return "ERROR_FILE_NOT_FOUND";

            case WebRequestError.ERROR_INVALID_CONTENT_ENCODING:
                return "ERROR_INVALID_CONTENT_ENCODING";

            case WebRequestError.ERROR_NET_INTERRUPT:
                return "ERROR_NET_INTERRUPT";

            case WebRequestError.ERROR_SAFEBROWSING_UNWANTED_URI:
                return "ERROR_SAFEBROWSING_UNWANTED_URI";

            case WebRequestError.ERROR_NET_RESET:
                return "ERROR_NET_RESET";

            case WebRequestError.ERROR_NET_TIMEOUT:
                return "ERROR_NET_TIMEOUT";

            case WebRequestError.ERROR_OFFLINE:
                return "ERROR_OFFLINE";

            case WebRequestError.ERROR_PORT_BLOCKED:
                return "ERROR_PORT_BLOCKED";

            case WebRequestError.ERROR_PROXY_CONNECTION_REFUSED:
                return "ERROR_PROXY_CONNECTION_REFUSED";

            case WebRequestError.ERROR_REDIRECT_LOOP:
                return "ERROR_REDIRECT_LOOP";

            case WebRequestError.ERROR_SAFEBROWSING_HARMFUL_URI:
                return "ERROR_SAFEBROWSING_HARMFUL_URI";

            case WebRequestError.ERROR_SAFEBROWSING_MALWARE_URI:
                return "ERROR_SAFEBROWSING_MALWARE_URI";

            case WebRequestError.ERROR_SAFEBROWSING_PHISHING_URI:
                return "ERROR_SAFEBROWSING_PHISHING_URI";

            case WebRequestError.ERROR_SECURITY_BAD_CERT:
                return "ERROR_SECURITY_BAD_CERT";

            case WebRequestError.ERROR_SECURITY_SSL:
                return "ERROR_SECURITY_SSL";

            case WebRequestError.ERROR_UNKNOWN_HOST:
                return "ERROR_UNKNOWN_HOST";

            case WebRequestError.ERROR_UNKNOWN_PROTOCOL:
                return "ERROR_UNKNOWN_PROTOCOL";

            case WebRequestError.ERROR_UNKNOWN_PROXY_HOST:
                return "ERROR_UNKNOWN_PROXY_HOST";

            case WebRequestError.ERROR_UNKNOWN_SOCKET_TYPE:
                return "ERROR_UNKNOWN_SOCKET_TYPE";

            case WebRequestError.ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";

            case WebRequestError.ERROR_UNSAFE_CONTENT_TYPE:
                return "ERROR_UNSAFE_CONTENT_TYPE";
        }
        return "UNKNOWN";
    }

}
