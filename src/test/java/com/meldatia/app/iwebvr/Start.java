/*
 * Launches MainActivity under Robolectric, with a view intent for the url system property when it
 * is set and a launcher intent otherwise. It then prints the title view's text, the activity's
 * private mURL field and the title of any alert dialog still showing.
 */
package com.meldatia.app.iwebvr;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows:
 * mvn -B -q test -Dtest=Start [-Durl=https://example.com]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        String url = System.getProperty("url");
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Drains the main looper so that posted work, such as the stub session's loads, has run
        // before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        // mURL is private, so it is read by reflection; if the field is renamed, this throws
        // NoSuchFieldException.
        java.lang.reflect.Field loaded = MainActivity.class.getDeclaredField("mURL");
        loaded.setAccessible(true);
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.txtTitle)).getText());
        System.out.println("URL: " + loaded.get(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        }
    }

}
