/*
 * Records and reads the user's acceptance of the privacy notice as one boolean in the given
 * SharedPreferences, which reads false until it is set. The dialog cannot be cancelled, so the
 * user closes it with ACCEPT, which stores acceptance before the dismiss listener runs.
 */
package com.meldatia.app.iwebvr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Privacy notice
 */
public class Privacy {

    /**
     * The tests write this same key directly, so a rename must be matched there.
     */
    private static final String PRIVACY_ACCEPTED_KEY = "PRIVACY_ACCEPTED";

    public static boolean isPrivacyAccepted(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(PRIVACY_ACCEPTED_KEY, false);
    }

    /**
     * Show the notice. ACCEPT stores the acceptance; onDismiss (may be null) runs when the dialog
     * closes.
     */
    public static void show(Context context, SharedPreferences sharedPreferences,
                            DialogInterface.OnDismissListener onDismiss) {
        new AlertDialog.Builder(context)
            .setIcon(R.drawable.ic_launcher)
            .setTitle("Privacy Notice")
            .setMessage(context.getString(R.string.app_name) + " keeps your bookmarks, browsing history"
                + " and settings on this device only. Pages you open are loaded from their own"
                + " web sites and search words are sent to the search provider you choose."
                + " Private mode keeps no history. Clear History removes it at any time.")
            .setCancelable(false)
            .setPositiveButton("ACCEPT", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // apply writes to disk in the background, but the in-memory value changes at
                    // once, so isPrivacyAccepted returns true straight away.
                    sharedPreferences.edit().putBoolean(PRIVACY_ACCEPTED_KEY, true).apply();
                }
            })
            .setOnDismissListener(onDismiss)
            .show();
    }

}
