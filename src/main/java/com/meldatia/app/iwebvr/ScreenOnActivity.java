package com.meldatia.app.iwebvr;

import android.app.Activity;
import android.view.View;

/**
 * Activity that can keep the screen on while asked to
 */
public class ScreenOnActivity extends Activity {

    private View screenView;

    /**
     * Call after setContentView: the content view carries the keep-screen-on state.
     */
    protected void initKeepScreenOn() {
        screenView = findViewById(android.R.id.content);
    }

    /**
     * Keep the screen on (true) or let it sleep again (false)
     */
    protected void setKeepScreenOn(boolean keepScreenOn) {
        screenView.setKeepScreenOn(keepScreenOn);
    }

}
