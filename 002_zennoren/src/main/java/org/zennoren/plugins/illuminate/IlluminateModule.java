/*
 * Wires the plugin into the injector. getConfigBeans supplies the settings bean, and configure
 * registers initializers, the message processor and its pipeline function, eager singletons for
 * development mode and bundle management, DAO and override-provider bindings, an index template
 * provider, REST resources, permissions, audit event types, migrations, an internal CSV lookup
 * adapter, optional pipeline and rule service providers, an entity scope and a status periodical.
 * installInternalLookupDataAdapter chains three steps under one name: it builds an assisted-inject
 * factory, adds that factory to an annotated map binding, and registers the config class as a
 * Jackson subtype. The two protected binder methods expose the maps that those steps and the
 * override provider add to.
 */
package org.zennoren.plugins.illuminate;

import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.OptionalBinder;

import java.util.Collections;
import java.util.Set;

import org.zennoren.plugins.illuminate.audit.DataAdapterOverrideAuditEventTypes;
import org.zennoren.plugins.illuminate.audit.IlluminateBundleManagementAuditEventTypes;
import org.zennoren.plugins.illuminate.bundle.BundleManagementService;
import org.zennoren.plugins.illuminate.bundle.dao.BundleDao;
import org.zennoren.plugins.illuminate.bundle.dao.MongoBundleDao;
import org.zennoren.plugins.illuminate.development.DevelopmentConfigDirectoryLoader;
import org.zennoren.plugins.illuminate.development.DevelopmentConfigDirectoryManager;
import org.zennoren.plugins.illuminate.development.DevelopmentDirectoryObserverService;
import org.zennoren.plugins.illuminate.development.DevelopmentFileChangeListener;
import org.zennoren.plugins.illuminate.development.PaginatedPipelineServiceProvider;
import org.zennoren.plugins.illuminate.development.PaginatedRuleServiceProvider;
import org.zennoren.plugins.illuminate.development.PipelineServiceProvider;
import org.zennoren.plugins.illuminate.development.RuleServiceProvider;
import org.zennoren.plugins.illuminate.installation.IlluminateIndexTemplateProvider;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateCSVFileDataAdapter;
import org.zennoren.plugins.illuminate.lookup.adapters.IlluminateOverrideProvider;
import org.zennoren.plugins.illuminate.migrations.V20211129190000_FixIlluminateIndexRegularField;
import org.zennoren.plugins.illuminate.migrations.V20220727090000_CreateLookupEntityMappings;
import org.zennoren.plugins.illuminate.migrations.V20230816142400_RemapIlluminateCsvDataAdapters;
import org.zennoren.plugins.illuminate.processing.IlluminateFunctionRegistryFactory;
import org.zennoren.plugins.illuminate.processing.IlluminateMessageProcessor;
import org.zennoren.plugins.illuminate.processing.IlluminatePipelineInterpreterState;
import org.zennoren.plugins.illuminate.processing.functions.RouteToPipelineGroup;
import org.zennoren.plugins.illuminate.processing.state.ProcessingConfigurationManager;
import org.zennoren.plugins.illuminate.rest.BundleManagementResource;
import org.zennoren.plugins.illuminate.rest.BundleManagementRestPermissions;
import org.zennoren.plugins.illuminate.rest.CSVFileDataAdapterOverrideResource;
import org.zennoren.plugins.illuminate.rest.IlluminateSimulatorResource;
import org.zennoren.plugins.illuminate.status.IlluminateStatusPeriodical;
import org.zennoren.plugins.lookup.service.MongoDBOverrideProvider;
import org.zennoren.plugins.pipelineprocessor.db.PaginatedPipelineService;
import org.zennoren.plugins.pipelineprocessor.db.PaginatedRuleService;
import org.zennoren.plugins.pipelineprocessor.db.PipelineService;
import org.zennoren.plugins.pipelineprocessor.db.RuleService;
import org.zennoren.plugins.pipelineprocessor.functions.ProcessorFunctionsModule;
import org.graylog2.indexer.IndexTemplateProvider;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.lookup.LookupDataAdapter;
import org.graylog2.plugin.lookup.LookupDataAdapterConfiguration;
import org.graylog2.system.SystemEntity;

/**
 * Extend {@link ProcessorFunctionsModule} for easy message processing
 * function registration and other Pipeline specific extensions.
 */
public class IlluminateModule extends ProcessorFunctionsModule {
    /**
     * Returns a new IlluminateConfiguration on each call, whose field initializers supply the
     * defaults for any key left unset.
     */
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return Collections.singleton(new IlluminateConfiguration());
    }

    @Override
    protected void configure() {
        // Services
        addInitializer(DevelopmentDirectoryObserverService.class);
        addInitializer(ProcessingConfigurationManager.class);

        // Interpreter
        install(new FactoryModuleBuilder().build(IlluminatePipelineInterpreterState.Factory.class));

        // Message Processor
        addMessageProcessor(IlluminateMessageProcessor.class, IlluminateMessageProcessor.Descriptor.class);

        // Functions
        addMessageProcessorFunction("route_to_pipeline_group", RouteToPipelineGroup.class);

        // Development mode
        bind(DevelopmentConfigDirectoryLoader.class).asEagerSingleton();
        // Eager singletons are constructed when the injector is created rather than on first use,
        // so any work in their constructors runs at startup. A single instance is shared by every
        // injection point.
        bind(DevelopmentConfigDirectoryManager.class).asEagerSingleton();
        bind(DevelopmentFileChangeListener.class).asEagerSingleton();
        bind(IlluminateFunctionRegistryFactory.class).asEagerSingleton();

        // Bundle download/install/remove functionality
        bind(BundleManagementService.class).asEagerSingleton();
        // Consumers of BundleDao get the Mongo-backed implementation. The next line gives
        // IlluminateOverrideProvider a Mongo-backed default in the same way.
        bind(BundleDao.class).to(MongoBundleDao.class);
        bind(IlluminateOverrideProvider.class).to(MongoDBOverrideProvider.class);

        // ES
        MapBinder.newMapBinder(binder(),
                        String.class, IndexTemplateProvider.class)
                .addBinding("illuminate_content")
                .to(IlluminateIndexTemplateProvider.class);

        // REST endpoints
        addRestResource(IlluminateSimulatorResource.class);
        addRestResource(BundleManagementResource.class);
        addRestResource(CSVFileDataAdapterOverrideResource.class);
        addPermissions(BundleManagementRestPermissions.class);

        // AuditEvents
        addAuditEventTypes(IlluminateBundleManagementAuditEventTypes.class);
        addAuditEventTypes(DataAdapterOverrideAuditEventTypes.class);

        // Migrations
        addMigration(V20211129190000_FixIlluminateIndexRegularField.class);
        addMigration(V20220727090000_CreateLookupEntityMappings.class);
        addMigration(V20230816142400_RemapIlluminateCsvDataAdapters.class);

        // Installs internal IlluminateCSVFileDataAdapter
        installInternalLookupDataAdapter("illuminate_csv", IlluminateCSVFileDataAdapter.class,
                IlluminateCSVFileDataAdapter.Factory.class, IlluminateCSVFileDataAdapter.Config.class);

        // MongoDBOverrideProvider is reachable two ways: through the direct
        // IlluminateOverrideProvider binding above, and under the "mongo" key of this map.
        illuminateLookupOverrideProviderBinder()
                .addBinding("mongo")
                .to(MongoDBOverrideProvider.class);

        // For each service, setBinding takes precedence over any default set with setDefault
        // elsewhere. The instance handed out is whatever the named provider class returns.
        OptionalBinder.newOptionalBinder(binder(), PipelineService.class).setBinding().toProvider(PipelineServiceProvider.class);
        OptionalBinder.newOptionalBinder(binder(), RuleService.class).setBinding().toProvider(RuleServiceProvider.class);
        OptionalBinder.newOptionalBinder(binder(), PaginatedPipelineService.class).setBinding().toProvider(PaginatedPipelineServiceProvider.class);
        OptionalBinder.newOptionalBinder(binder(), PaginatedRuleService.class).setBinding().toProvider(PaginatedRuleServiceProvider.class);

        // Makes IlluminateEntityScope known to the server, so entities in that scope report as
        // deletable but not mutable.
        addEntityScope(IlluminateEntityScope.class);

        // The status periodical runs on the interval set by IlluminateConfiguration's
        // status_publish_interval key.
        addPeriodical(IlluminateStatusPeriodical.class);
    }

    /**
     * MapBinder for {@link LookupDataAdapter}.
     * It is used for implementing plugin specific adapters.
     */
    protected MapBinder<String, LookupDataAdapter.Factory2> illuminateLookupDataAdapterBinder() {
        // The SystemEntity annotation keeps this map separate from an unannotated Map<String,
        // Factory2>. Repeated calls within this module add to the same annotated map, and Guice
        // rejects a second binding for a key already present.
        return MapBinder.newMapBinder(binder(), String.class, LookupDataAdapter.Factory2.class, SystemEntity.class);
    }

    /**
     * Returns a binder for the unannotated map of override providers keyed by name. Each call
     * contributes to the same map.
     */
    protected MapBinder<String, IlluminateOverrideProvider> illuminateLookupOverrideProviderBinder() {
        return MapBinder.newMapBinder(binder(), String.class, IlluminateOverrideProvider.class);
    }

    /**
     * Callers must use the same name they expect in stored adapter configs, because this one
     * string keys both the factory map and the Jackson subtype.
     */
    protected void installInternalLookupDataAdapter(
            String name,
            Class<? extends LookupDataAdapter> adapterClass,
            Class<? extends LookupDataAdapter.Factory2> factoryClass,
            Class<? extends LookupDataAdapterConfiguration> configClass
    ) {
        // Methods on factoryClass that return LookupDataAdapter will construct adapterClass,
        // passing assisted parameters through and injecting the rest.
        install(new FactoryModuleBuilder()
                .implement(LookupDataAdapter.class, adapterClass)
                .build(factoryClass));
        // Adds the factory under name to the SystemEntity-annotated map from
        // illuminateLookupDataAdapterBinder. For the call in configure, the key is
        // "illuminate_csv".
        illuminateLookupDataAdapterBinder().addBinding(name).to(factoryClass);

        // With this registration, JSON whose type identifier equals name deserializes into
        // configClass. For example, a config typed "illuminate_csv" becomes
        // IlluminateCSVFileDataAdapter.Config.
        registerJacksonSubtype(configClass, name);
    }
}
