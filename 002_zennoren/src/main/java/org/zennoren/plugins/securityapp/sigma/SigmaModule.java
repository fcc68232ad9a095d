/*
 * Registers the Sigma feature with the plugin framework. It provides the config bean, audit event
 * types, permissions, REST resources and schema migrations. It also registers the Sigma event
 * processor type and a periodical, so each part is bound when the module's configure runs.
 */
package org.zennoren.plugins.securityapp.sigma;

import java.util.Collections;
import java.util.Set;

import org.zennoren.plugins.pipelineprocessor.functions.ProcessorFunctionsModule;
import org.zennoren.plugins.securityapp.sigma.audit.GitRepositoryAuditEventTypes;
import org.zennoren.plugins.securityapp.sigma.audit.SigmaAuditEventTypes;
import org.zennoren.plugins.securityapp.sigma.migrations.V202211181530_UpdateSigmaRuleMongoIndex;
import org.zennoren.plugins.securityapp.sigma.migrations.V202301101700_UpdateSigmaRulesForListsOfMaps;
import org.zennoren.plugins.securityapp.sigma.migrations.V202305031400_UpdateSigmaRepoFileMetadata;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessor;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessorConfig;
import org.zennoren.plugins.securityapp.sigma.processor.SigmaEventProcessorParameters;
import org.zennoren.plugins.securityapp.sigma.rest.GitRepositoryResource;
import org.zennoren.plugins.securityapp.sigma.rest.SigmaRulePermissions;
import org.zennoren.plugins.securityapp.sigma.rest.SigmaRuleResource;
import org.graylog2.plugin.PluginConfigBean;

public class SigmaModule extends ProcessorFunctionsModule {
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        // Exposes a single new SigmaConfiguration instance as the plugin's only config bean.
        return Collections.singleton(new SigmaConfiguration());
    }

    @Override
    protected void configure() {
        addAuditEventTypes(SigmaAuditEventTypes.class);
        addPermissions(SigmaRulePermissions.class);
        addRestResource(SigmaRuleResource.class);
        addAuditEventTypes(GitRepositoryAuditEventTypes.class);
        addRestResource(GitRepositoryResource.class);

        // Registers three migration classes that update stored Sigma rule and repository data.
        addMigration(V202211181530_UpdateSigmaRuleMongoIndex.class);
        addMigration(V202301101700_UpdateSigmaRulesForListsOfMaps.class);
        addMigration(V202305031400_UpdateSigmaRepoFileMetadata.class);

        // Binds the "sigma-v1" processor type to its processor class, factory, config and
        // parameter classes. SigmaEventProcessorConfig is the config type that
        // SigmaEventDefinitionDtoFactory puts into each event definition.
        addEventProcessor("sigma-v1", SigmaEventProcessor.class, SigmaEventProcessor.Factory.class,
                SigmaEventProcessorConfig.class, SigmaEventProcessorParameters.class);
        addPeriodical(SigmaRuleStatusSyncPeriodical.class);
    }
}
