// Stand-in for the GeckoView engine's GeckoRuntime: the engine instance that sessions open on.
package org.mozilla.geckoview;

import android.content.Context;

public class GeckoRuntime {

    private final GeckoRuntimeSettings settings;
    private final StorageController storageController = new StorageController();

    private GeckoRuntime(GeckoRuntimeSettings settings) {
        this.settings = settings;
    }

    /**
     * Ignores the context and starts no engine, unlike the real create.
     */
    public static GeckoRuntime create(Context context, GeckoRuntimeSettings settings) {
        return new GeckoRuntime(settings);
    }

    public GeckoRuntimeSettings getSettings() {
        return settings;
    }

    public StorageController getStorageController() {
        return storageController;
    }

}
