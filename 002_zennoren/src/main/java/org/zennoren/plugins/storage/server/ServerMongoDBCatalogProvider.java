/*
 * Builds the Iceberg MongoDB catalog for the server. It ties each catalog's close to the graceful
 * shutdown and sends catalog events to the cluster event bus, so they reach other nodes.
 * Construction, S3 access and metrics are left to the parent provider.
 */
package org.zennoren.plugins.storage.server;

import java.util.function.Consumer;

import javax.inject.Inject;

import org.zennoren.plugins.storage.common.iceberg.IcebergConfiguration;
import org.zennoren.plugins.storage.common.iceberg.MongoDBCatalog;
import org.zennoren.plugins.storage.common.iceberg.MongoDBCatalogProvider;
import org.zennoren.plugins.storage.common.metrics.CustomFileIOMetricsContext;
import org.graylog2.database.MongoCollections;
import org.graylog2.events.ClusterEventBus;
import org.graylog2.system.shutdown.GracefulShutdownService;

import software.amazon.awssdk.services.s3.S3Client;

public class ServerMongoDBCatalogProvider extends MongoDBCatalogProvider {
    private final GracefulShutdownService gracefulShutdownService;
    private final ClusterEventBus clusterEventBus;

    @Inject
    public ServerMongoDBCatalogProvider(MongoCollections mongoCollections,
                                        IcebergConfiguration icebergConfiguration,
                                        S3Client s3Client,
                                        GracefulShutdownService gracefulShutdownService,
                                        CustomFileIOMetricsContext customFileIOMetricsContext,
                                        ClusterEventBus clusterEventBus) {
        super(mongoCollections, icebergConfiguration, s3Client, customFileIOMetricsContext);
        this.gracefulShutdownService = gracefulShutdownService;
        this.clusterEventBus = clusterEventBus;
    }

    @Override
    public MongoDBCatalog get() {
        // Each call registers the returned catalog's close with the shutdown service. Calling get
        // repeatedly therefore adds one shutdown hook per call.
        var mongoDBCatalog = super.get();
        gracefulShutdownService.register(mongoDBCatalog::close);
        return mongoDBCatalog;
    }

    @Override
    protected Consumer<Object> getEventConsumer() {
        // Every event the parent catalog emits is posted to the cluster bus.
        return clusterEventBus::post;
    }
}
