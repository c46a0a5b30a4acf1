// Stand-in for the GeckoView engine's GeckoRuntimeSettings: its builder keeps the values.
package org.mozilla.geckoview;

public class GeckoRuntimeSettings {

    public static final int COLOR_SCHEME_SYSTEM = -1;
    public static final int HTTPS_ONLY_PRIVATE = 1;

    /**
     * Only remote debugging can be read back here. The real class also has getters for the other
     * values, which this stub only stores.
     */
    private boolean remoteDebuggingEnabled;
    private ContentBlocking.Settings contentBlocking;
    private int preferredColorScheme;
    private boolean javaScriptEnabled;
    private int allowInsecureConnections;

    public boolean getRemoteDebuggingEnabled() {
        return remoteDebuggingEnabled;
    }

    public static class Builder {

        private final GeckoRuntimeSettings settings = new GeckoRuntimeSettings();

        public Builder remoteDebuggingEnabled(boolean enabled) {
            settings.remoteDebuggingEnabled = enabled;
            return this;
        }

        public Builder contentBlocking(ContentBlocking.Settings contentBlocking) {
            settings.contentBlocking = contentBlocking;
            return this;
        }

        public Builder preferredColorScheme(int scheme) {
            settings.preferredColorScheme = scheme;
            return this;
        }

        public Builder javaScriptEnabled(boolean enabled) {
            settings.javaScriptEnabled = enabled;
            return this;
        }

        public Builder allowInsecureConnections(int level) {
            settings.allowInsecureConnections = level;
            return this;
        }

        public GeckoRuntimeSettings build() {
            return settings;
        }
    }

}
