/*
 * Guice module that wires the archive plugin into the server: the config bean, helpers,
 * assisted-inject factories, REST resources, permissions, audit event types, a periodical,
 * migrations, metadata storage and scheduler job parts. Two configurations passed to the
 * constructor gate the optional parts. The retention strategy is bound only when "archive" is
 * absent from the disabled retention strategies, and the file system backend only outside cloud
 * mode. Each backend is registered twice, as a validator in a set and as a factory in a
 * string-keyed map, so adding a backend means touching both.
 */
package org.zennoren.plugins.archive;

import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.MapBinder;
import com.google.inject.multibindings.Multibinder;

import java.util.Collections;
import java.util.Set;

import org.zennoren.plugins.archive.audit.ArchiveAuditEventTypes;
import org.zennoren.plugins.archive.backends.ArchiveBackend;
import org.zennoren.plugins.archive.backends.OutputTemplate;
import org.zennoren.plugins.archive.backends.fs.FSBackend;
import org.zennoren.plugins.archive.backends.fs.FSBackendSettingsValidator;
import org.zennoren.plugins.archive.backends.s3.S3Backend;
import org.zennoren.plugins.archive.backends.s3.S3BackendSettingsValidator;
import org.zennoren.plugins.archive.capabilities.ArchiveSchedulerCapabilities;
import org.zennoren.plugins.archive.deletion.ArchiveDeletionPeriodical;
import org.zennoren.plugins.archive.indexer.ArchiveIndexSetProvider;
import org.zennoren.plugins.archive.indexer.IndexTools;
import org.zennoren.plugins.archive.indexer.retention.strategies.ArchiveRetentionStrategy;
import org.zennoren.plugins.archive.job.ArchiveCreateJob;
import org.zennoren.plugins.archive.job.ArchiveCreateSystemJob;
import org.zennoren.plugins.archive.job.ArchiveExecutionJob;
import org.zennoren.plugins.archive.job.ArchiveRestoreJob;
import org.zennoren.plugins.archive.job.ArchivingJobResourceHandler;
import org.zennoren.plugins.archive.job.BuildCatalogJob;
import org.zennoren.plugins.archive.job.BuildCatalogSystemJob;
import org.zennoren.plugins.archive.json.ArchiveObjectMapperProvider;
import org.zennoren.plugins.archive.metadata.db.ArchiveMetadataService;
import org.zennoren.plugins.archive.metadata.db.MongoArchiveMetadataService;
import org.zennoren.plugins.archive.metadata.json.JsonMetadataLoader;
import org.zennoren.plugins.archive.migrations.V20161201141300_AddArchiveIndexSet;
import org.zennoren.plugins.archive.migrations.V20170101000000_CreateDefaultConfig;
import org.zennoren.plugins.archive.migrations.V20170310153300_MoveArchivePathToBackend;
import org.zennoren.plugins.archive.migrations.V20170328140000_CreateArchiveRoles;
import org.zennoren.plugins.archive.migrations.V20220530173616_CreateArchiveJobDefinition;
import org.zennoren.plugins.archive.rest.ArchiveBackendsResource;
import org.zennoren.plugins.archive.rest.ArchiveConfigResource;
import org.zennoren.plugins.archive.rest.ArchiveRestPermissions;
import org.zennoren.plugins.archive.rest.ArchivesResource;
import org.zennoren.plugins.archive.rest.ClusterArchivesResource;
import org.zennoren.plugins.archive.rest.s3.S3Resource;
import org.zennoren.plugins.archive.validation.BackendSettingsValidator;
import org.graylog2.Configuration;
import org.graylog2.configuration.ElasticsearchConfiguration;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;

public class ArchivePluginModule extends PluginModule {
    /**
     * Read only during configure, to decide whether the archive retention strategy is registered.
     */
    private final ElasticsearchConfiguration elasticsearchConfiguration;
    /**
     * Read only during configure; isCloud decides whether the file system backend is bound.
     */
    private final Configuration configuration;

    public ArchivePluginModule(ElasticsearchConfiguration elasticsearchConfiguration, Configuration configuration) {
        this.elasticsearchConfiguration = elasticsearchConfiguration;
        this.configuration = configuration;
    }

    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        // Gives the server a new ArchiveSystemConfiguration as the plugin's single config bean.
        return Collections.singleton(new ArchiveSystemConfiguration());
    }

    @Override
    protected void configure() {
        bind(IndexTools.class);
        // Singleton scope makes every consumer share one provider instance.
        bind(ArchiveObjectMapperProvider.class).in(Scopes.SINGLETON);
        bind(ArchiveIndexSetProvider.class);

        // Each FactoryModuleBuilder generates an implementation of the named Factory interface, so
        // callers pass per-call assisted arguments while Guice injects the rest.
        install(new FactoryModuleBuilder().build(ArchiveCreateSystemJob.Factory.class));
        install(new FactoryModuleBuilder().build(ArchiveCreateJob.Factory.class));
        install(new FactoryModuleBuilder().build(ArchiveRestoreJob.Factory.class));
        install(new FactoryModuleBuilder().build(JsonMetadataLoader.Factory.class));
        install(new FactoryModuleBuilder().build(BuildCatalogJob.Factory.class));
        install(new FactoryModuleBuilder().build(BuildCatalogSystemJob.Factory.class));
        install(new FactoryModuleBuilder().build(OutputTemplate.Factory.class));
        // The check matches the exact string "archive"; when that string is listed, the strategy
        // is skipped and nothing else changes.
        if (!elasticsearchConfiguration.getDisabledRetentionStrategies().contains("archive")) {
            addRetentionStrategy(ArchiveRetentionStrategy.class);
        }

        addRestResource(ArchiveConfigResource.class);
        addRestResource(ArchiveBackendsResource.class);
        addRestResource(S3Resource.class);
        addRestResource(ArchivesResource.class);
        addRestResource(ClusterArchivesResource.class);

        addPermissions(ArchiveRestPermissions.class);
        addAuditEventTypes(ArchiveAuditEventTypes.class);

        addPeriodical(ArchiveDeletionPeriodical.class);

        // Every schema or data migration for the plugin needs its own addMigration call here, or
        // it is never registered.
        addMigration(V20161201141300_AddArchiveIndexSet.class);
        addMigration(V20170101000000_CreateDefaultConfig.class);
        addMigration(V20170310153300_MoveArchivePathToBackend.class);
        addMigration(V20170328140000_CreateArchiveRoles.class);
        addMigration(V20220530173616_CreateArchiveJobDefinition.class);

        // asEagerSingleton builds MongoArchiveMetadataService when the injector is created rather
        // than on first use, so any error in its construction surfaces at startup.
        bind(ArchiveMetadataService.class).to(MongoArchiveMetadataService.class).asEagerSingleton();

        // Collects every BackendSettingsValidator into one injected Set. It is kept in a local
        // because the cloud branch at the end may add another validator.
        final Multibinder<BackendSettingsValidator> validatorBinder = Multibinder.newSetBinder(binder(), BackendSettingsValidator.class);

        validatorBinder.addBinding().to(S3BackendSettingsValidator.class);
        install(new FactoryModuleBuilder().build(S3Backend.Factory.class));

        // The TypeLiteral subclasses carry the generic type ArchiveBackend.Factory<?>, which a
        // plain Class literal cannot express. String keys such as "s3-1" select the factory for a
        // backend type.
        final MapBinder<String, ArchiveBackend.Factory<?>> archiveBackendFactoryMapBinder = MapBinder.newMapBinder(binder(), new TypeLiteral<String>(){}, new TypeLiteral<ArchiveBackend.Factory<?>>(){});
        // The factory bound here gets its implementation from the install two lines above.
        archiveBackendFactoryMapBinder.addBinding("s3-1").to(S3Backend.Factory.class);

        addSchedulerCapabilities(ArchiveSchedulerCapabilities.class);
        // The same handler class is registered under three job type keys, so execution, restore
        // and delete jobs share one resource handling implementation.
        addJobResourceHandler("archive-execution-v1", ArchivingJobResourceHandler.class);
        addJobResourceHandler("instant-archiving-restore-v1", ArchivingJobResourceHandler.class);
        addJobResourceHandler("instant-archiving-delete-v1", ArchivingJobResourceHandler.class);

        // Uses the same "archive-execution-v1" key as the first handler above. The job class,
        // factory, config and data types together describe one scheduler job.
        addSchedulerJob(
                "archive-execution-v1",
                ArchiveExecutionJob.class,
                ArchiveExecutionJob.Factory.class,
                ArchiveExecutionJob.Config.class,
                ArchiveExecutionJob.Data.class);

        // The file system backend is only available outside the cloud
        if (!configuration.isCloud()) {
            // The factory install, the "fs-1" map key and the validator are added together, so in
            // cloud mode neither the file system backend type nor its settings validation exists.
            install(new FactoryModuleBuilder().build(FSBackend.Factory.class));
            archiveBackendFactoryMapBinder.addBinding("fs-1").to(FSBackend.Factory.class);
            validatorBinder.addBinding().to(FSBackendSettingsValidator.class);
        }
    }
}
