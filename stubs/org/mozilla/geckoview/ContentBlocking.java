// Stand-in for the GeckoView engine's ContentBlocking: its settings builder keeps the values.
package org.mozilla.geckoview;

public class ContentBlocking {

    public static class AntiTracking {
        /** Ad, analytic, social and test trackers. */
        public static final int DEFAULT = (1 << 1) | (1 << 2) | (1 << 3) | (1 << 5);
        public static final int STP = 1 << 8;
    }

    public static class SafeBrowsing {
        /** Malware, unwanted, harmful and phishing sites. */
        public static final int DEFAULT = (1 << 10) | (1 << 11) | (1 << 12) | (1 << 13);
    }

    public static class CookieBehavior {
        public static final int ACCEPT_NON_TRACKERS = 4;
    }

    public static class EtpLevel {
        public static final int DEFAULT = 1;
    }

    /**
     * Values set through this builder are only stored. Nothing in this stub reads them back,
     * unlike the real engine, which applies them to its loads.
     */
    public static class Settings {

        private int antiTracking;
        private int safeBrowsing;
        private int cookieBehavior;
        private int cookieBehaviorPrivateMode;
        private int enhancedTrackingProtectionLevel;

        public static class Builder {

            private final Settings settings = new Settings();

            public Builder antiTracking(int categories) {
                settings.antiTracking = categories;
                return this;
            }

            public Builder safeBrowsing(int categories) {
                settings.safeBrowsing = categories;
                return this;
            }

            public Builder cookieBehavior(int behavior) {
                settings.cookieBehavior = behavior;
                return this;
            }

            public Builder cookieBehaviorPrivateMode(int behavior) {
                settings.cookieBehaviorPrivateMode = behavior;
                return this;
            }

            public Builder enhancedTrackingProtectionLevel(int level) {
                settings.enhancedTrackingProtectionLevel = level;
                return this;
            }

            public Settings build() {
                return settings;
            }
        }
    }

}
