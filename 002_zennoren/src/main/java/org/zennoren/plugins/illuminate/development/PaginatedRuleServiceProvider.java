/*
 * Chooses the PaginatedRuleService implementation at lookup time. If the development-mode flag is
 * set, get() hands out the on-disk paginated rule service; otherwise it hands out the MongoDB one.
 * Each call delegates to the underlying provider, so whether instances are shared depends on that
 * provider's binding.
 */
package org.zennoren.plugins.illuminate.development;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.zennoren.plugins.pipelineprocessor.db.PaginatedRuleService;
import org.zennoren.plugins.pipelineprocessor.db.mongodb.PaginatedMongoDbRuleService;

public class PaginatedRuleServiceProvider implements Provider<PaginatedRuleService> {
    /**
     * Read once when the provider is constructed; the choice between backends stays the same for
     * this instance's lifetime.
     */
    private final boolean developmentModeEnabled;
    /**
     * Kept as a provider so that get() on it is reached only when development mode is off.
     */
    private final Provider<PaginatedMongoDbRuleService> mongoDbPaginatedRuleServiceProvider;
    private final Provider<PaginatedOnDiskRuleService> onDiskPaginatedRuleServiceProvider;

    @Inject
    public PaginatedRuleServiceProvider(@Named("illuminate_development_mode_enabled") boolean developmentModeEnabled,
                                        Provider<PaginatedMongoDbRuleService> mongoDbPaginatedRuleServiceProvider,
                                        Provider<PaginatedOnDiskRuleService> onDiskPaginatedRuleServiceProvider) {
        this.developmentModeEnabled = developmentModeEnabled;
        this.mongoDbPaginatedRuleServiceProvider = mongoDbPaginatedRuleServiceProvider;
        this.onDiskPaginatedRuleServiceProvider = onDiskPaginatedRuleServiceProvider;
    }

    @Override
    public PaginatedRuleService get() {
        if (developmentModeEnabled) {
            return onDiskPaginatedRuleServiceProvider.get();
        }

        return mongoDbPaginatedRuleServiceProvider.get();
    }
}
