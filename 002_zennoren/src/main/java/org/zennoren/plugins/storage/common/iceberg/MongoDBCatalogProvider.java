/*
 * Provider that builds a MongoDBCatalog over the shared MongoCollections. The catalog's warehouse
 * is the root of the configured bucket, and its files are read and written through an S3FileIO
 * subclass that reports metrics. Each get makes sure the staging directory exists and then builds
 * a new catalog and FileIO. Subclasses supply only the event consumer.
 */
package org.zennoren.plugins.storage.common.iceberg;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Consumer;

import javax.inject.Provider;

import org.apache.iceberg.aws.s3.S3FileIO;
import org.apache.iceberg.aws.s3.S3FileIOProperties;
import org.apache.iceberg.aws.s3.S3InputFile;
import org.apache.iceberg.aws.s3.S3OutputFile;
import org.apache.iceberg.io.InputFile;
import org.apache.iceberg.io.OutputFile;
import org.apache.iceberg.metrics.MetricsContext;
import org.graylog2.database.MongoCollections;
import org.zennoren.plugins.storage.common.metrics.CustomFileIOMetricsContext;

import software.amazon.awssdk.services.s3.S3Client;

/**
 * Builds the MongoDB catalog whose files live in the configured S3 bucket. Files being uploaded
 * are staged in "s3-staging" under the data directory. What the catalog's events reach is up to
 * the subclass.
 */
public abstract class MongoDBCatalogProvider implements Provider<MongoDBCatalog> {
    /**
     * This name is stored in every table and namespace document and matched by every query.
     * Changing it would hide the tables and namespaces stored under the old name.
     */
    static final String CATALOG_NAME = "instant_archiving";

    private final MongoCollections mongoCollections;
    private final IcebergConfiguration icebergConfiguration;
    private final S3Client s3Client;
    private final CustomFileIOMetricsContext customFileIOMetricsContext;

    protected MongoDBCatalogProvider(MongoCollections mongoCollections, IcebergConfiguration icebergConfiguration, S3Client s3Client, CustomFileIOMetricsContext customFileIOMetricsContext) {
        this.mongoCollections = mongoCollections;
        this.icebergConfiguration = icebergConfiguration;
        this.s3Client = s3Client;
        this.customFileIOMetricsContext = customFileIOMetricsContext;
    }

    @Override
    public MongoDBCatalog get() {
        // For example, dataDir "/data" gives the staging path "/data/s3-staging".
        final Path stagingDir = Path.of(icebergConfiguration.dataDir(), "s3-staging");
        try {
            // createDirectories also succeeds when the directory exists. An IOException is
            // rethrown unchecked because Provider.get cannot declare it.
            Files.createDirectories(stagingDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new MongoDBCatalog(CATALOG_NAME, mongoCollections,
                new MetricsS3FileIO(s3Client, Map.of(S3FileIOProperties.STAGING_DIRECTORY, stagingDir.toString()), customFileIOMetricsContext),
                "s3://" + icebergConfiguration.s3Bucket(), getEventConsumer());
    }

    /**
     * The returned consumer receives every table event of the catalog built in that get call.
     */
    protected abstract Consumer<Object> getEventConsumer();

    /** S3 file access whose read and write counters go to the given metrics context. */
    static class MetricsS3FileIO extends S3FileIO {
        private final transient S3Client client;
        private final S3FileIOProperties properties;
        private final transient MetricsContext metrics;

        MetricsS3FileIO(S3Client client, Map<String, String> properties, MetricsContext metrics) {
            // The supplier gives the base class this same client, and initialize applies the
            // staging directory to the base class's own settings.
            super(() -> client);
            initialize(properties);
            this.client = client;
            // A separate S3FileIOProperties built from the same map, used by the three overridden
            // factories below.
            this.properties = new S3FileIOProperties(properties);
            this.metrics = metrics;
        }

        @Override
        public InputFile newInputFile(String path) {
            // Only these three factories are overridden. They pass the metrics context on to each
            // S3InputFile and S3OutputFile, and every other S3FileIO operation keeps the base
            // class's behavior.
            return S3InputFile.fromLocation(path, client, properties, metrics);
        }

        @Override
        public InputFile newInputFile(String path, long length) {
            // This overload passes the caller's known object length on to the input file along
            // with the metrics context.
            return S3InputFile.fromLocation(path, length, client, properties, metrics);
        }

        @Override
        public OutputFile newOutputFile(String path) {
            // Written files are staged in the directory set through initialize before upload.
            return S3OutputFile.fromLocation(path, client, properties, metrics);
        }
    }
}
