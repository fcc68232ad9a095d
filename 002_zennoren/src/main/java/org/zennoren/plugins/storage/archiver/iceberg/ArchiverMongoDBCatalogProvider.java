/*
 * Adapts the shared MongoDB catalog provider for the archiver. It passes the collections, Iceberg
 * settings, S3 client and file-IO metrics straight to the parent, and supplies an event consumer
 * that forwards objects to the cluster event periodical.
 */
package org.zennoren.plugins.storage.archiver.iceberg;

import java.util.function.Consumer;

import javax.inject.Inject;

import org.zennoren.plugins.storage.common.iceberg.IcebergConfiguration;
import org.zennoren.plugins.storage.common.iceberg.MongoDBCatalogProvider;
import org.zennoren.plugins.storage.common.metrics.CustomFileIOMetricsContext;
import org.graylog2.database.MongoCollections;
import org.graylog2.events.ClusterEventPeriodical;

import software.amazon.awssdk.services.s3.S3Client;

public class ArchiverMongoDBCatalogProvider extends MongoDBCatalogProvider {

    private final ClusterEventPeriodical clusterEventPeriodical;

    @Inject
    public ArchiverMongoDBCatalogProvider(MongoCollections mongoCollections, IcebergConfiguration icebergConfiguration, S3Client s3Client, CustomFileIOMetricsContext customFileIOMetricsContext, ClusterEventPeriodical clusterEventPeriodical) {
        super(mongoCollections, icebergConfiguration, s3Client, customFileIOMetricsContext);
        this.clusterEventPeriodical = clusterEventPeriodical;
    }

    @Override
    protected Consumer<Object> getEventConsumer() {
        // Each object the parent hands to this consumer is published as a cluster event.
        return clusterEventPeriodical::publishClusterEvent;
    }
}
