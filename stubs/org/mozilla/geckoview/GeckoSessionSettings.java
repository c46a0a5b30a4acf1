// Stand-in for the GeckoView engine's GeckoSessionSettings: a session's settings, kept as given.
package org.mozilla.geckoview;

import androidx.annotation.Nullable;

public class GeckoSessionSettings {

    public static final int DISPLAY_MODE_BROWSER = 0;
    public static final int VIEWPORT_MODE_MOBILE = 0;
    public static final int VIEWPORT_MODE_DESKTOP = 1;
    public static final int USER_AGENT_MODE_MOBILE = 0;
    public static final int USER_AGENT_MODE_DESKTOP = 1;

    private boolean usePrivateMode;
    private boolean useTrackingProtection;
    private boolean suspendMediaWhenInactive;
    private boolean allowJavascript;
    private int displayMode;
    private int viewportMode;
    private int userAgentMode;
    private String userAgentOverride;

    public static class Builder {

        private final GeckoSessionSettings settings = new GeckoSessionSettings();

        public Builder usePrivateMode(boolean flag) {
            settings.usePrivateMode = flag;
            return this;
        }

        public Builder useTrackingProtection(boolean flag) {
            settings.useTrackingProtection = flag;
            return this;
        }

        public Builder suspendMediaWhenInactive(boolean flag) {
            settings.suspendMediaWhenInactive = flag;
            return this;
        }

        public Builder displayMode(int mode) {
            settings.displayMode = mode;
            return this;
        }

        public Builder allowJavascript(boolean flag) {
            settings.allowJavascript = flag;
            return this;
        }

        public GeckoSessionSettings build() {
            return settings;
        }
    }

    public boolean getUsePrivateMode() {
        return usePrivateMode;
    }

    public int getViewportMode() {
        return viewportMode;
    }

    /**
     * The setters here only store the value. Nothing in the stub session reads the viewport or
     * user-agent settings, so unlike in the real engine they change no page.
     */
    public void setViewportMode(int mode) {
        viewportMode = mode;
    }

    public int getUserAgentMode() {
        return userAgentMode;
    }

    public void setUserAgentMode(int mode) {
        userAgentMode = mode;
    }

    @Nullable
    public String getUserAgentOverride() {
        return userAgentOverride;
    }

    public void setUserAgentOverride(@Nullable String agent) {
        userAgentOverride = agent;
    }

}
