// Stand-in for the GeckoView engine's ContentBlocking: its settings builder keeps the values.
package org.mozilla.geckoview;

public class ContentBlocking {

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
