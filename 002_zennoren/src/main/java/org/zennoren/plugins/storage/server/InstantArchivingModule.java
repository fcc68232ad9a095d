/*
 * Guice plugin module that wires instant archiving, with an enabled flag that selects one of two
 * sets of bindings. When disabled, it binds a disabled iceberg catalog and exposes no config
 * beans. It still installs the restore and deletion operation factories, the two scheduler jobs
 * and the UI settings provider before returning. When enabled, it also binds the MongoDB-backed
 * catalog, the server iceberg configuration with its S3 module, and the REST resource. It may bind
 * the archiver as the default message output, and it registers eager singletons whose constructors
 * run at startup.
 */
package org.zennoren.plugins.storage.server;

import com.google.inject.Key;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.OptionalBinder;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.zennoren.plugins.storage.common.iceberg.DisabledIcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.EnabledIcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.IcebergConfiguration;
import org.zennoren.plugins.storage.common.iceberg.IcebergS3Module;
import org.zennoren.plugins.storage.common.iceberg.MongoDBCatalog;
import org.zennoren.plugins.storage.server.archive.InstantArchivingDeletionJob;
import org.zennoren.plugins.storage.server.archive.InstantArchivingDeletionOperation;
import org.zennoren.plugins.storage.server.archive.InstantArchivingRestoreJob;
import org.zennoren.plugins.storage.server.archive.InstantArchivingRestoreOperation;
import org.zennoren.plugins.storage.server.output.ArchiverMessageOutput;
import org.zennoren.plugins.storage.server.output.EnabledArchivingConfigService;
import org.zennoren.plugins.storage.server.output.KafkaArchiverOutputConfiguration;
import org.zennoren.plugins.storage.server.rest.InstantArchivingResource;
import org.zennoren.plugins.storage.server.rest.InstantArchivingSettingsProvider;
import org.graylog2.Configuration;
import org.graylog2.outputs.DefaultMessageOutput;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.outputs.MessageOutput;

public class InstantArchivingModule extends PluginModule {
    private final Configuration configuration;
    private final boolean enabled;

    public InstantArchivingModule(Configuration configuration, boolean enabled) {
        this.configuration = configuration;
        this.enabled = enabled;
    }

    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        // When disabled, neither the Kafka archiver nor the server iceberg configuration bean is
        // offered.
        if (!enabled) {
            return Set.of();
        }
        return Set.of(
                new KafkaArchiverOutputConfiguration(),
                new ServerIcebergConfiguration(configuration)
        );
    }

    @Override
    protected void configure() {
        // IcebergCatalog is bound in both branches, to the disabled instance or the enabled
        // singleton, so it can be injected either way.
        if (!enabled) {
            bind(IcebergCatalog.class).toInstance(new DisabledIcebergCatalog());
        } else {
            bind(MongoDBCatalog.class).toProvider(ServerMongoDBCatalogProvider.class).in(Scopes.SINGLETON);
            bind(IcebergCatalog.class).to(EnabledIcebergCatalog.class).in(Scopes.SINGLETON);
        }
        // Factories, jobs and the settings provider are registered before the enabled check, so
        // they exist even when the plugin is disabled.
        install(new FactoryModuleBuilder().build(InstantArchivingRestoreOperation.Factory.class));
        install(new FactoryModuleBuilder().build(InstantArchivingDeletionOperation.Factory.class));

        addInstantArchivingJobs();

        addPluginUISettingsProvider("org.zennoren.plugins.storage.instant_archiving", InstantArchivingSettingsProvider.class);

        // Bail out if the plugin is not enabled.
        if (!enabled) {
            return;
        }

        // The archiver output becomes the default only when no default output class is configured.
        // setBinding on the OptionalBinder supplies the value for the DefaultMessageOutput key.
        if (StringUtils.isBlank(configuration.getDefaultMessageOutputClass())) {
            OptionalBinder.newOptionalBinder(binder(), Key.get(MessageOutput.class, DefaultMessageOutput.class))
                    .setBinding()
                    .to(ArchiverMessageOutput.class).in(Scopes.SINGLETON);
        }

        addRestResource(InstantArchivingResource.class);

        // ServerIcebergConfiguration also appears as a config bean in getConfigBeans; here it is
        // bound as the IcebergConfiguration.
        bind(IcebergConfiguration.class).to(ServerIcebergConfiguration.class);
        install(new IcebergS3Module());

        bind(InstantArchivingService.class).asEagerSingleton();
        bind(EnabledArchivingConfigService.class).asEagerSingleton();

        // Eager binding constructs the refresh service at injector start, which registers it on
        // the event bus and runs the first full sync on the leader.
        bind(InstantArchivingCatalogRefreshService.class).asEagerSingleton();
    }

    private void addInstantArchivingJobs() {
        // Each job type name is tied to its job class, factory, config and data types.
        addSchedulerJob(
                "instant-archiving-restore-v1",
                InstantArchivingRestoreJob.class,
                InstantArchivingRestoreJob.Factory.class,
                InstantArchivingRestoreJob.Config.class,
                InstantArchivingRestoreJob.Data.class
        );

        addSchedulerJob(
                "instant-archiving-delete-v1",
                InstantArchivingDeletionJob.class,
                InstantArchivingDeletionJob.Factory.class,
                InstantArchivingDeletionJob.Config.class,
                InstantArchivingDeletionJob.Data.class
        );
    }
}
