/*
 * Main Guice module of the cloud plugin. It exposes the plugin's three configuration beans, and
 * configure runs a fixed series of helpers. These bind the cluster id factory, the Okta auth
 * backend, user management, token and session factories, the CSV upload lookup adapter, REST
 * resources and the hide-on-cloud feature, the Kafka message queue, auth metrics, the license
 * manager, a UI settings provider and several migrations. Most of the service choices go through
 * OptionalBinder.setBinding, which takes precedence over any default set for the same optional
 * binding. The message queue bindings depend on the journal mode in the shared Configuration.
 */
package org.zennoren.plugins.cloud;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.multibindings.OptionalBinder;

import java.util.Set;

import org.zennoren.plugins.cloud.adapters.UploadCSVFileDataAdapter;
import org.zennoren.plugins.cloud.adapters.UploadCSVFileDataAdapterEventHandler;
import org.zennoren.plugins.cloud.adapters.V20210810120000_MigrateExistingCSVFileMetadata;
import org.zennoren.plugins.cloud.auth.AuthCodeTokenFactory;
import org.zennoren.plugins.cloud.auth.AuthConfiguration;
import org.zennoren.plugins.cloud.auth.OktaCloudAuthServiceBackend;
import org.zennoren.plugins.cloud.auth.V20201113150000_ActivateOktaAuthServiceBackend;
import org.zennoren.plugins.cloud.auth.rest.AuthConfigResource;
import org.zennoren.plugins.cloud.auth.rest.OktaSessionResponseFactory;
import org.zennoren.plugins.cloud.cluster.ConfigClusterIdFactory;
import org.zennoren.plugins.cloud.config.CloudPluginConfig;
import org.zennoren.plugins.cloud.config.PosthogSettingsProvider;
import org.zennoren.plugins.cloud.config.V20230523152622_IndexSetDefaultToTimeSizeOptimizedRotationStrategy;
import org.zennoren.plugins.cloud.license.CloudLicenseManager;
import org.zennoren.plugins.cloud.license.V20211015134000_AddLicenseMigration;
import org.zennoren.plugins.cloud.messageq.kafka.KafkaMessageQueueAcknowledger;
import org.zennoren.plugins.cloud.messageq.kafka.KafkaMessageQueueConfiguration;
import org.zennoren.plugins.cloud.messageq.kafka.KafkaMessageQueueReader;
import org.zennoren.plugins.cloud.messageq.kafka.KafkaMessageQueueWriter;
import org.zennoren.plugins.cloud.metrics.auth.AuthMetricsResource;
import org.zennoren.plugins.cloud.metrics.auth.AuthMetricsService;
import org.zennoren.plugins.cloud.metrics.auth.impl.AuthMetricsServiceImpl;
import org.zennoren.plugins.cloud.users.OktaUserClient;
import org.zennoren.plugins.cloud.users.OktaUserImpl;
import org.zennoren.plugins.cloud.users.OktaUserManagementServiceImpl;
import org.zennoren.plugins.license.api.LicenseManager;
import org.zennoren.plugins.security.authservice.backend.OktaAuthServiceBackendConfig;
import org.graylog2.Configuration;
import org.graylog2.migrations.Migration;
import org.graylog2.plugin.PluginConfigBean;
import org.graylog2.plugin.PluginModule;
import org.graylog2.plugin.cluster.ClusterIdFactory;
import org.graylog2.plugin.inputs.codecs.NullCodec;
import org.graylog2.rest.models.system.sessions.responses.SessionResponseFactory;
import org.graylog2.shared.security.ActorAwareAuthenticationTokenFactory;
import org.graylog2.shared.users.UserManagementService;

public class GraylogCloudModule extends PluginModule {
    private final Configuration configuration;

    public GraylogCloudModule(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Fresh bean instances on each call, one for auth settings, one for the Kafka queue and one
     * for the general plugin settings, so the host can bind their configuration values.
     */
    @Override
    public Set<? extends PluginConfigBean> getConfigBeans() {
        return ImmutableSet.of(
                new AuthConfiguration(),
                new KafkaMessageQueueConfiguration(),
                new CloudPluginConfig()
        );
    }

    /**
     * Each helper registers unrelated bindings. The calls do not depend on one another's order,
     * because Guice resolves everything only when the injector is built.
     */
    @Override
    protected void configure() {
        addCommonBindings();
        addAuthBindings();
        addUserManagementBinding();
        addAdapterBindings();
        addResourceBindings();
        addMessageQueueBindings();
        addMetricsBindings();
        addLicenseBindings();
        addPluginUISettingsProvider("org.zennoren.plugins.cloud", PosthogSettingsProvider.class);
        addMigrations();
    }

    private void addCommonBindings() {
        // setBinding overrides a default binding of ClusterIdFactory, so the config-based factory
        // supplies the cluster id.
        OptionalBinder.newOptionalBinder(binder(), ClusterIdFactory.class)
                .setBinding().to(ConfigClusterIdFactory.class);

        // The license migration goes into the Migration set directly through a Multibinder, while
        // the other migrations are added through addMigration.
        final Multibinder<Migration> migrationsBinder = Multibinder.newSetBinder(binder(), Migration.class);
        migrationsBinder.addBinding().to(V20211015134000_AddLicenseMigration.class);
    }

    private void addMessageQueueBindings() {
        // This uses the same mode switch as the preflight module: with "kafka", the reader, writer
        // and acknowledger are bound as a set, and NullCodec is registered. Any other mode leaves
        // the message queue bindings untouched.
        switch (configuration.getMessageJournalMode()) {
            case "kafka":
                bindMessageQueueImplementation(KafkaMessageQueueReader.class, KafkaMessageQueueWriter.class, KafkaMessageQueueAcknowledger.class);
                addCodec("NullCodec", NullCodec.class);
                break;
        }
    }

    private void addResourceBindings() {
        addRestResource(AuthConfigResource.class);
        addRestResource(AuthMetricsResource.class);
        // Adds the feature class to the Jersey dynamic features. For each resource method, the
        // feature decides whether HideOnCloudFilter is attached.
        jerseyDynamicFeatureBinder()
                .addBinding().toInstance(HideOnCloudDynamicFeature.class);
    }

    private void addAdapterBindings() {
        // Registers the lookup data adapter under the type name "uploadcsvfile", together with its
        // factory and its config class.
        installLookupDataAdapter("uploadcsvfile",
                UploadCSVFileDataAdapter.class,
                UploadCSVFileDataAdapter.Factory.class,
                UploadCSVFileDataAdapter.Config.class
        );
        // Eager singleton scope means the event handler is created when the injector is built, not
        // on first lookup, so it is active from startup.
        bind(UploadCSVFileDataAdapterEventHandler.class).asEagerSingleton();
        addMigration(V20210810120000_MigrateExistingCSVFileMetadata.class);
    }

    private void addUserManagementBinding() {
        // One OktaUserClient is shared by everything injected from this injector.
        bind(OktaUserClient.class).in(Scopes.SINGLETON);
        // Assisted inject generates the implementation of OktaUserImpl.Factory, combining the
        // caller's arguments with injected dependencies.
        install(new FactoryModuleBuilder().build(OktaUserImpl.Factory.class));
        OptionalBinder.newOptionalBinder(binder(), UserManagementService.class)
                .setBinding().to(OktaUserManagementServiceImpl.class);
    }

    private void addAuthBindings() {
        // Adds the "okta" auth service backend type, with its factory and config class.
        addAuthServiceBackend("okta", OktaCloudAuthServiceBackend.class, OktaCloudAuthServiceBackend.Factory.class, OktaAuthServiceBackendConfig.class);
        // Replaces the token factory and the session response factory with their cloud versions
        // through optional bindings.
        OptionalBinder.newOptionalBinder(binder(), ActorAwareAuthenticationTokenFactory.class)
                .setBinding().to(AuthCodeTokenFactory.class);
        OptionalBinder.newOptionalBinder(binder(), SessionResponseFactory.class)
                .setBinding().to(OktaSessionResponseFactory.class);
    }

    private void addMetricsBindings() {
        // The metrics service is a singleton, so AuthMetricsResource and other users share one
        // instance and its state.
        bind(AuthMetricsService.class).to(AuthMetricsServiceImpl.class).in(Scopes.SINGLETON);
    }

    private void addLicenseBindings() {
        // Binds CloudLicenseManager as the LicenseManager in place of any default.
        OptionalBinder.newOptionalBinder(binder(), LicenseManager.class)
                .setBinding().to(CloudLicenseManager.class);
    }

    /**
     * These migrations are registered beside the CSV metadata migration added in
     * addAdapterBindings and the license migration bound in addCommonBindings.
     */
    private void addMigrations() {
        addMigration(V20201113150000_ActivateOktaAuthServiceBackend.class);
        addMigration(V20230523152622_IndexSetDefaultToTimeSizeOptimizedRotationStrategy.class);
    }
}
