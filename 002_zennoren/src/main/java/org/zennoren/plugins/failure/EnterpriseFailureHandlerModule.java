/*
 * Guice plugin module that wires enterprise failure handling into the server. It registers the
 * indexing and processing failure handlers, the failure index set migration, the index template
 * for failures, permissions, audit event types, two REST resources and a config bean. Its
 * FailureHandlingConfiguration binding is how the rest of the server reads the cluster-stored
 * flags.
 */
package org.zennoren.plugins.failure;

import com.google.common.collect.ImmutableSet;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.multibindings.OptionalBinder;

import java.util.Set;

import org.zennoren.failure.FailureHandler;
import org.zennoren.failure.FailureHandlingConfiguration;
import org.zennoren.plugins.failure.audit.EnterpriseFailureHandlerAuditEventTypes;
import org.zennoren.plugins.failure.config.EnterpriseFailureHandlingConfiguration;
import org.zennoren.plugins.failure.handler.EnterpriseIndexingFailureHandler;
import org.zennoren.plugins.failure.handler.EnterpriseProcessingFailureHandler;
import org.zennoren.plugins.failure.index.FailureIndexTemplateProvider;
import org.zennoren.plugins.failure.migrations.V20210705181600_AddFailureIndexSetsMigration;
import org.zennoren.plugins.failure.rest.EnterpriseFailureHandlerConfigResource;
import org.zennoren.plugins.failure.rest.EnterpriseFailureHandlerRestPermissions;
import org.zennoren.plugins.failure.rest.EnterpriseFailuresResource;
import org.graylog2.indexer.IndexTemplateProvider;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;

public class EnterpriseFailureHandlerModule extends PluginModule {

    @Override
    protected void configure() {
        // Adds both handlers to the shared set of FailureHandler bindings, which other modules can
        // also contribute to.
        Multibinder<FailureHandler> failureHandlerBinder = Multibinder.newSetBinder(binder(), FailureHandler.class);
        failureHandlerBinder.addBinding().to(EnterpriseIndexingFailureHandler.class);
        failureHandlerBinder.addBinding().to(EnterpriseProcessingFailureHandler.class);

        addMigration(V20210705181600_AddFailureIndexSetsMigration.class);
        // The key "failures" is how this template provider is found in the map of providers.
        MapBinder.newMapBinder(binder(), String.class, IndexTemplateProvider.class)
                .addBinding("failures")
                .to(FailureIndexTemplateProvider.class);

        // setBinding replaces any default given to this optional binding, so anything injecting
        // FailureHandlingConfiguration receives the enterprise implementation.
        OptionalBinder.newOptionalBinder(binder(), FailureHandlingConfiguration.class)
                .setBinding()
                .to(EnterpriseFailureHandlingConfiguration.class);

        addPermissions(EnterpriseFailureHandlerRestPermissions.class);
        addAuditEventTypes(EnterpriseFailureHandlerAuditEventTypes.class);

        addRestResource(EnterpriseFailureHandlerConfigResource.class);
        addRestResource(EnterpriseFailuresResource.class);
    }

    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        // The module's config bean supplies the cache TTL that
        // EnterpriseFailureHandlerConfigService reads.
        return ImmutableSet.of(new EnterpriseFailureHandlerModuleConfig());
    }
}
