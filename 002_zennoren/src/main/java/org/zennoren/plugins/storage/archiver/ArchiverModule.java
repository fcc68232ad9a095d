/*
 * Builds the archiver's Guice graph: an eagerly created service manager, the Kafka consumer as a
 * managed service, the archiver's Iceberg settings with the shared S3 module, a singleton
 * MongoDB-backed catalog, and a fixed node identity. The consumer is contributed to a multibound
 * set of Service rather than bound directly, so other modules can add further services to the same
 * set.
 */
package org.zennoren.plugins.storage.archiver;

import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.multibindings.Multibinder;

import org.zennoren.plugins.storage.archiver.iceberg.ArchiverIcebergConfiguration;
import org.zennoren.plugins.storage.archiver.iceberg.ArchiverMongoDBCatalogProvider;
import org.zennoren.plugins.storage.archiver.kafka.ArchiverKafkaConsumer;
import org.zennoren.plugins.storage.common.iceberg.EnabledIcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.IcebergConfiguration;
import org.zennoren.plugins.storage.common.iceberg.IcebergS3Module;
import org.zennoren.plugins.storage.common.iceberg.MongoDBCatalog;
import org.graylog2.plugin.Tools;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.plugin.system.SimpleNodeId;
import org.graylog2.shared.bindings.providers.ServiceManagerProvider;
import org.graylog2.shared.utilities.StringUtils;

public class ArchiverModule extends AbstractModule {
    @Override
    protected void configure() {
        // Eager so the provider runs while the injector is built, not on first lookup.
        bind(ServiceManager.class).toProvider(ServiceManagerProvider.class).asEagerSingleton();
        final Multibinder<Service> serviceBinder = Multibinder.newSetBinder(binder(), Service.class);
        serviceBinder.addBinding().to(ArchiverKafkaConsumer.class);

        bind(IcebergConfiguration.class).to(ArchiverIcebergConfiguration.class);
        install(new IcebergS3Module());

        // Singleton scope means the catalog and the catalog provider's result are shared by
        // everything injected from this injector.
        bind(MongoDBCatalog.class).toProvider(ArchiverMongoDBCatalogProvider.class).in(Scopes.SINGLETON);
        bind(IcebergCatalog.class).to(EnabledIcebergCatalog.class).in(Scopes.SINGLETON);

        // The id is computed once while configure runs, so every injection in one process sees the
        // same "archiver-" prefixed value.
        bind(NodeId.class).toInstance(new SimpleNodeId(StringUtils.f("archiver-%s", Tools.generateServerId())));

    }
}
