/*
 * Binds RuleService to the on-disk rules when the named development-mode flag is true, and to
 * MongoDB otherwise. The decision is made inside get(), which delegates to the selected provider
 * on every call.
 */
package org.zennoren.plugins.illuminate.development;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.zennoren.plugins.pipelineprocessor.db.RuleService;
import org.zennoren.plugins.pipelineprocessor.db.mongodb.MongoDbRuleService;

public class RuleServiceProvider implements Provider<RuleService> {
    /**
     * Set once from the injected named value; later edits to that setting do not change this
     * instance.
     */
    private final boolean developmentModeEnabled;
    private final Provider<MongoDbRuleService> mongoDbRuleServiceProvider;
    private final Provider<OnDiskRuleService> onDiskRuleServiceProvider;

    @Inject
    public RuleServiceProvider(@Named("illuminate_development_mode_enabled") boolean developmentModeEnabled,
                               Provider<MongoDbRuleService> mongoDbRuleServiceProvider,
                               Provider<OnDiskRuleService> onDiskRuleServiceProvider) {
        this.developmentModeEnabled = developmentModeEnabled;
        this.mongoDbRuleServiceProvider = mongoDbRuleServiceProvider;
        this.onDiskRuleServiceProvider = onDiskRuleServiceProvider;
    }

    @Override
    public RuleService get() {
        if (developmentModeEnabled) {
            // With the flag on, rule lookups read and write through the configuration directory
            // rather than the database.
            return onDiskRuleServiceProvider.get();
        }

        return mongoDbRuleServiceProvider.get();
    }
}
