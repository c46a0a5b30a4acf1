// Stand-in for the GeckoView engine's StorageController: the stand-in stores no cookies, cache or
// site data, so there is nothing to clear.
package org.mozilla.geckoview;

public class StorageController {

    public static class ClearFlags {
        public static final long ALL = 1L << 9;
    }

    public GeckoResult<Void> clearData(long flags) {
        return GeckoResult.fromValue(null);
    }

}
