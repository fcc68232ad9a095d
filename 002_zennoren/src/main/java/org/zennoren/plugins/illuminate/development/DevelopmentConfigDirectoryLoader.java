package org.zennoren.plugins.illuminate.development;

import javax.inject.Inject;
import javax.inject.Named;

/** In development mode, loads the configuration directory once when the server starts. */
public class DevelopmentConfigDirectoryLoader {
    @Inject
    public DevelopmentConfigDirectoryLoader(DevelopmentConfigDirectoryManager manager,
                                            @Named("illuminate_development_mode_enabled") boolean developmentModeEnabled) {
        if (developmentModeEnabled) {
            manager.load();
        }
    }
}
