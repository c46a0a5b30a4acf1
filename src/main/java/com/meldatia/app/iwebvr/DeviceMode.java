/*
 * Defines the fixed table of device modes the browser can present, each with an id, a display
 * title and a user agent string, and maps them to GeckoView session settings. The saved choice
 * lives in SharedPreferences under one key; lookups by id, and therefore by stored preference,
 * fall back to the first entry, MOBILE, when nothing matches. Table order is shared by the spinner
 * list, the selector dialog and get(int), so picker positions map straight back to entries.
 * applyDeviceMode turns an entry into viewport and user-agent settings, and the selector dialog
 * saves, applies and reloads in that order.
 */
package com.meldatia.app.iwebvr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.mozilla.geckoview.GeckoSession;
import org.mozilla.geckoview.GeckoSessionSettings;

/**
 * Device mode picker
 */
public class DeviceMode {

    /**
     * Holds one mode; the three built-in modes carry an empty agent, which applyDeviceMode never
     * sends.
     */
    public static class DeviceModeItem {

        private String id;
        private String title;
        private String agent;

        public DeviceModeItem(String id, String title, String agent) {
            this.id = id;
            this.title = title;
            this.agent = agent;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAgent() {
            return agent;
        }

    }


    /**
     * Ids of the three modes that keep GeckoView's own user agent; applyDeviceMode matches them by
     * exact id.
     */
    public static String MODE_MOBILE = "MOBILE";
    public static String MODE_DESKTOP = "DESKTOP";
    public static String MODE_MIXED = "MIXED";

    /**
     * Order matters: index 0 is the fallback and the RESET target, and pickers use array positions
     * as indexes.
     */
    private static DeviceModeItem[] list = new DeviceModeItem[]{
        new DeviceModeItem(MODE_MOBILE, "MOBILE (DEFAULT)", ""),
        new DeviceModeItem(MODE_DESKTOP, "DESKTOP MODE", ""),
        new DeviceModeItem(MODE_MIXED, "MIXED MODE", ""),
        new DeviceModeItem("FF_WINDOWS", "Firefox on Windows", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:89.0) Gecko/20100101 Firefox/89.0"),
        new DeviceModeItem("FF_MAC", "Firefox on MacOS", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11.4; rv:89.0) Gecko/20100101 Firefox/89.0"),
        new DeviceModeItem("FF_LINUX", "Firefox on Linux", "Mozilla/5.0 (X11; Linux i686; rv:89.0) Gecko/20100101 Firefox/89.0"),
        new DeviceModeItem("FF_IPHONE", "Firefox on iPhone", "Mozilla/5.0 (iPhone; CPU iPhone OS 11_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) FxiOS/34.0 Mobile/15E148 Safari/605.1.15"),
        new DeviceModeItem("FF_IPAD", "Firefox on iPad", "Mozilla/5.0 (iPad; CPU OS 11_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) FxiOS/34.0 Mobile/15E148 Safari/605.1.15"),
        new DeviceModeItem("FF_ANDROID", "Firefox on Android", "Mozilla/5.0 (Android 11; Mobile; rv:68.0) Gecko/68.0 Firefox/89.0"),
        new DeviceModeItem("CH_WINDOWS", "Chrome on Windows", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.101 Safari/537.36"),
        new DeviceModeItem("CH_MAC", "Chrome on MacOS", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.101 Safari/537.36"),
        new DeviceModeItem("CH_LINUX", "Chrome on Linux", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.101 Safari/537.36"),
        new DeviceModeItem("CH_IPHONE", "Chrome on iPhone", "Mozilla/5.0 (iPhone; CPU iPhone OS 14_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) CriOS/91.0.4472.80 Mobile/15E148 Safari/604.1"),
        new DeviceModeItem("CH_IPAD", "Chrome on iPad", "Mozilla/5.0 (iPad; CPU OS 14_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) CriOS/91.0.4472.80 Mobile/15E148 Safari/604.1"),
        new DeviceModeItem("CH_ANDROID", "Chrome on Android", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.101 Mobile Safari/537.36"),
        new DeviceModeItem("SF_MAC", "Safari on MacOS", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_4) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.1 Safari/605.1.15"),
        new DeviceModeItem("SF_IPHONE", "Safari on iPhone", "Mozilla/5.0 (iPhone; CPU iPhone OS 14_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.0 Mobile/15E148 Safari/604.1"),
        new DeviceModeItem("SF_IPAD", "Safari on iPad", "Mozilla/5.0 (iPad; CPU OS 14_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.0 Mobile/15E148 Safari/604.1"),
    };

    /**
     * Preference key for the selected mode id.
     */
    private static String DEVICE_MODE_KEY = "DEVICE_MODE";



    /**
     * Return device mode data based on string id
     */
    public static DeviceModeItem get(String id) {
        // Linear scan by exact id; an unknown or stale id resolves to list[0], MOBILE.
        for (DeviceModeItem d : list)
            if (id.equals(d.getId()))
                return d;
        return list[0];
    }


    /**
     * Return user selected device mode
     */
    public static DeviceModeItem get(SharedPreferences sharedPreferences) {
        // A missing preference defaults to MODE_MOBILE, which resolves to the first entry.
        final String id = sharedPreferences.getString(DEVICE_MODE_KEY, MODE_MOBILE);
        return get(id);
    }


    /**
     * Return device mode data based on int array index (picker)
     */
    public static DeviceModeItem get(int index) {
        // There is no bounds check, so the index must come from a picker built over this array.
        return list[index];
    }


    /**
     * Return int array index based on string id (picker)
     */
    public static int getIndex(String id) {
        // Same fallback as get(String): an id not in the table gives 0, the MOBILE position.
        for (int i = 0; i < list.length; i++) {
            DeviceModeItem d = list[i];
            if (d.getId().equals(id)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Set user selected device mode
     */
    public static void set(SharedPreferences sharedPreferences, String id) {
        // apply writes in the background, while reads through the same SharedPreferences see the
        // new id at once.
        sharedPreferences.edit().putString(DEVICE_MODE_KEY, id).apply();
    }


    /**
     * Return array list of modes, eg for spinner
     */
    public static String[] getModesList() {
        // Titles are in table order, so a spinner position equals the index for get(int).
        String[] list = new String[DeviceMode.list.length];
        for (int i = 0; i < list.length; i++) {
            list[i] = DeviceMode.list[i].getTitle();
        }
        return list;
    }


    /**
     * Return TRUE when mobile device agent (default),
     * or FALSE when desktop agent.
     * Note: For default agent return TRUE too.
     */
    public static boolean isMobileAgent(String id) {
        // Substring match: FF_IPHONE, CH_ANDROID and SF_IPHONE count as mobile, while the IPAD
        // ids, DESKTOP and MIXED do not.
        return (
            id.equals(MODE_MOBILE) ||
            id.contains("IPHONE") ||
            id.contains("ANDROID")
        );
    }


    /**
     * Applies an agent to a session
     */
    public static void applyDeviceMode(GeckoSession session, DeviceModeItem deviceMode) {
        String id = deviceMode.getId();
        GeckoSessionSettings settings = session.getSettings();
        if (isMobileAgent(id)) {
            // Mobile ids get a mobile viewport and the mobile agent mode.
            settings.setViewportMode(GeckoSessionSettings.VIEWPORT_MODE_MOBILE);
            settings.setUserAgentMode(GeckoSessionSettings.USER_AGENT_MODE_MOBILE);
        } else if (id.equals(MODE_MIXED)) {
            // MIXED pairs a mobile viewport with the desktop agent mode.
            settings.setViewportMode(GeckoSessionSettings.VIEWPORT_MODE_MOBILE);
            settings.setUserAgentMode(GeckoSessionSettings.USER_AGENT_MODE_DESKTOP);
        } else {
            // Everything else, including DESKTOP, the IPAD ids and the desktop-browser ids, gets a
            // fully desktop setup.
            settings.setViewportMode(GeckoSessionSettings.VIEWPORT_MODE_DESKTOP);
            settings.setUserAgentMode(GeckoSessionSettings.USER_AGENT_MODE_DESKTOP);
        }
        // The built-in modes clear any override, and every other id sends its own agent string.
        // E.g. CH_IPAD is neither mobile nor MIXED, so it gets the desktop viewport and agent
        // mode, and then its Chrome on iPad string overrides the agent.
        if (id.equals(MODE_MOBILE) || id.equals(MODE_DESKTOP) || id.equals(MODE_MIXED)) {
            settings.setUserAgentOverride(null); // Reset custom override
        } else {
            settings.setUserAgentOverride(deviceMode.getAgent());
        }
    }


    /**
     * Show selector dialog box to select mobile/desktop mode
     * (As well as user agent)
     */
    public static void showDeviceModeSelector(Context context, SharedPreferences sharedPreferences, GeckoSession session) {
        // The mode saved before the dialog opens; both buttons compare against it, so an unchanged
        // choice does nothing.
        String id = DeviceMode.get(sharedPreferences).getId();
        String[] modes = new String[DeviceMode.list.length];
        // A one-element array lets the anonymous listeners update the current selection; it stays
        // 0 if the saved id is not in the table.
        final int[] selectedIndex = new int[]{0};
        for (int i = 0; i < modes.length; i++) {
            modes[i] = DeviceMode.list[i].getTitle();
            if (DeviceMode.list[i].getId().equals(id)) {
               selectedIndex[0] = i;
            }
        }
        new AlertDialog.Builder(context)
            .setIcon(R.drawable.ic_desktop)
            .setTitle("Device Mode")
            .setSingleChoiceItems(modes, selectedIndex[0], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    // Only tracks the radio choice; nothing is saved until APPLY.
                    selectedIndex[0] = pos;
                }
            })
            .setPositiveButton("APPLY", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int pos) {
                    DeviceMode.DeviceModeItem selected = DeviceMode.get(selectedIndex[0]);
                    String newId = selected.getId();
                    // Saves first, then applies to the session and reloads so the page is fetched
                    // again under the new settings.
                    if (!id.equals(newId)) {
                        DeviceMode.set(sharedPreferences, newId);
                        DeviceMode.applyDeviceMode(session, selected);
                        session.reload();
                    }
                }
            })
            .setNeutralButton("RESET", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int pos) {
                    // RESET always targets the first entry, MOBILE, and skips the work if that
                    // mode is already saved.
                    DeviceMode.DeviceModeItem selected = DeviceMode.get(0);
                    String newId = selected.getId();
                    if (!id.equals(newId)) {
                        DeviceMode.set(sharedPreferences, newId);
                        DeviceMode.applyDeviceMode(session, selected);
                        session.reload();
                    }
                }
            })
            .setNegativeButton("CLOSE", null)
            .show();
    }


}
