package com.melterio.core.application;

import app.init.AppInitializer;

public class MelterioApplication extends BaseApplication {
    /**
     * Initializes the container's components on the first call only.
     */
    public void ensureInjected() {
        // The initialized flag is shared with initInjector, so whichever runs first is the only
        // one that calls initComponents.
        if (!initialized) {
            // Reuses the injector made in onCreate; a new one is built only when none exists.
            if (injector == null) {
                injector = new AppInitializer();
            }
            injector.initComponents(this, getContainer());
            initialized = true;
        }
    }
}
