/*
 * Resolves PipelineService to either the on-disk or the MongoDB implementation. The choice depends
 * on a boolean injected under "illuminate_development_mode_enabled". Only the selected provider's
 * get() is called, each time get() is invoked.
 */
package org.zennoren.plugins.illuminate.development;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.zennoren.plugins.pipelineprocessor.db.PipelineService;
import org.zennoren.plugins.pipelineprocessor.db.mongodb.MongoDbPipelineService;

public class PipelineServiceProvider implements Provider<PipelineService> {
    /**
     * Fixed when the provider is constructed, so a running instance keeps returning the same
     * backend type.
     */
    private final boolean developmentModeEnabled;
    private final Provider<MongoDbPipelineService> mongoDbPipelineServiceProvider;
    private final Provider<OnDiskPipelineService> onDiskPipelineServiceProvider;

    @Inject
    public PipelineServiceProvider(@Named("illuminate_development_mode_enabled") boolean developmentModeEnabled,
                                   Provider<MongoDbPipelineService> mongoDbPipelineServiceProvider,
                                   Provider<OnDiskPipelineService> onDiskPipelineServiceProvider) {
        this.developmentModeEnabled = developmentModeEnabled;
        this.mongoDbPipelineServiceProvider = mongoDbPipelineServiceProvider;
        this.onDiskPipelineServiceProvider = onDiskPipelineServiceProvider;
    }

    @Override
    public PipelineService get() {
        // A true flag routes every pipeline read and write to the configuration directory instead
        // of the database.
        if (developmentModeEnabled) {
            return onDiskPipelineServiceProvider.get();
        }

        return mongoDbPipelineServiceProvider.get();
    }
}
