/*
 * Supplies the PaginatedPipelineService binding by picking a backend from the named
 * development-mode flag. When the flag is true, get() delegates to the on-disk paginated provider;
 * otherwise it delegates to the MongoDB one. The flag is fixed at construction, and the scope of
 * each returned instance is whatever the chosen provider's binding gives.
 */
package org.zennoren.plugins.illuminate.development;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.zennoren.plugins.pipelineprocessor.db.PaginatedPipelineService;
import org.zennoren.plugins.pipelineprocessor.db.mongodb.PaginatedMongoDbPipelineService;

public class PaginatedPipelineServiceProvider implements Provider<PaginatedPipelineService> {
    /**
     * Captured once at injection, so changing the setting later does not affect an existing
     * instance.
     */
    private final boolean developmentModeEnabled;
    /**
     * Injecting providers rather than services means this class only ever calls get() on the
     * backend it selects.
     */
    private final Provider<PaginatedMongoDbPipelineService> mongoDbPaginatedPipelineServiceProvider;
    private final Provider<PaginatedOnDiskPipelineService> onDiskPaginatedPipelineServiceProvider;

    @Inject
    public PaginatedPipelineServiceProvider(@Named("illuminate_development_mode_enabled") boolean developmentModeEnabled,
                                            Provider<PaginatedMongoDbPipelineService> mongoDbPaginatedPipelineServiceProvider,
                                            Provider<PaginatedOnDiskPipelineService> onDiskPaginatedPipelineServiceProvider) {
        this.developmentModeEnabled = developmentModeEnabled;
        this.mongoDbPaginatedPipelineServiceProvider = mongoDbPaginatedPipelineServiceProvider;
        this.onDiskPaginatedPipelineServiceProvider = onDiskPaginatedPipelineServiceProvider;
    }

    @Override
    public PaginatedPipelineService get() {
        if (developmentModeEnabled) {
            return onDiskPaginatedPipelineServiceProvider.get();
        }

        return mongoDbPaginatedPipelineServiceProvider.get();
    }
}
