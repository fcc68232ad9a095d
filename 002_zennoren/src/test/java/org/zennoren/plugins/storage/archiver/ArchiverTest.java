/*
 * Runs the archiver end to end against an in-memory MongoDB, an S3Proxy store and an embedded
 * Kafka. The main test first lets the server-side preflight check and a Kafka producer fill the
 * topic. It then builds the archiver's Guice injector from settings bound into the configuration
 * beans and starts its services. It waits for the consumer group's committed offset, then checks
 * the Iceberg rows, the S3 keys, the cluster events in MongoDB and the Prometheus output. A second
 * test runs the S3 bucket preflight check against a store that lacks the bucket and then against a
 * closed store.
 */
package org.zennoren.plugins.storage.archiver;

import com.codahale.metrics.MetricRegistry;
import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.guice.NamedConfigParametersModule;
import com.github.joschi.jadconfig.repositories.InMemoryRepository;
import com.google.common.util.concurrent.ServiceManager;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Stage;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import org.apache.iceberg.data.IcebergGenerics;
import org.apache.iceberg.data.Record;
import org.apache.iceberg.io.CloseableIterable;
import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.bson.Document;
import org.graylog2.bindings.MongoDBModule;
import org.graylog2.bootstrap.preflight.PreflightCheckException;
import org.graylog2.configuration.MongoDbConfiguration;
import org.graylog2.configuration.TLSProtocolsConfiguration;
import org.graylog2.database.MongoConnection;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.common.metrics.MetricsModule;
import org.zennoren.plugins.common.metrics.PrometheusExportConfiguration;
import org.zennoren.plugins.storage.archiver.iceberg.ArchiverIcebergConfiguration;
import org.zennoren.plugins.storage.archiver.iceberg.IcebergS3PreflightCheck;
import org.zennoren.plugins.storage.archiver.kafka.KafkaArchiverCommandConfiguration;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalogSchema;
import org.zennoren.plugins.storage.common.iceberg.MongoDBCatalog;
import org.zennoren.plugins.storage.EmbeddedKafka;
import org.zennoren.plugins.storage.server.ArchiverKafkaPreflightCheck;
import org.zennoren.plugins.storage.server.output.KafkaArchiverOutputConfiguration;
import org.zennoren.testing.S3Store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The archiver's services as its run command joins them (MongoDB, configuration, archiver and
 * metrics modules), with an in-process Kafka broker, the Iceberg files in S3Proxy and
 * MongoDB in memory.
 */
class ArchiverTest {
    /**
     * JadConfig fills each bean from the settings map. The same instances are returned so that
     * NamedConfigParametersModule can bind their named parameters for injection.
     */
    private static List<Object> beans(Map<String, String> settings) throws Exception {
        final List<Object> beans = List.of(new ArchiverConfiguration(), new MongoDbConfiguration(), new KafkaArchiverCommandConfiguration(),
                new ArchiverIcebergConfiguration(), new TLSProtocolsConfiguration(), new PrometheusExportConfiguration());
        new JadConfig(new InMemoryRepository(settings), beans.toArray()).process();
        return beans;
    }

    /**
     * The HashMap copy keeps the map mutable for callers, who add or override keys. The Prometheus
     * flag is put separately because Map.of takes at most ten pairs, and these ten fill it.
     */
    private static Map<String, String> settings(S3Store s3, String mongoUri) throws Exception {
        final Map<String, String> settings = new HashMap<>(Map.of("mongodb_uri", mongoUri, "kafka_topic", "archive",
                "kafka_enable_tls", "false", "kafka_auth_mechanism", "manual", "kafka_commit_interval", "0s",
                "s3_bucket", "archives", "s3_endpoint", s3.endpoint(),
                "s3_access_key_id", "key", "s3_secret_access_key", "secret", "data_dir", Files.createTempDirectory("archiver").toString()));
        // The exporter is off by default; the main test turns it on with its own port.
        settings.put("prometheus_exporting_enabled", "false");
        return settings;
    }

    /**
     * The value is the JSON {"id":"<id>"}, and headers come as alternating name and value
     * arguments. For example ("m2", "archive-name", "web") adds one header, archive-name=web. An
     * odd count of header arguments throws at headers[i + 1].
     */
    private static ProducerRecord<String, byte[]> record(String id, String... headers) {
        final ProducerRecord<String, byte[]> record = new ProducerRecord<>("archive", ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < headers.length; i += 2) {
            record.headers().add(headers[i], headers[i + 1].getBytes(StandardCharsets.UTF_8));
        }
        return record;
    }

    @Test
    void archivesKafkaRecordsIntoIcebergAndCommitsAfterTheFlush() throws Exception {
        final MongoServer mongo = new MongoServer(new MemoryBackend());
        // Port 0 lets the in-memory MongoDB take any free port; the URI later reads it back from
        // getLocalAddress().
        mongo.bind("127.0.0.1", 0);
        final int metricsPort;
        // The metrics exporter needs a fixed address in its settings, so a free port is chosen up
        // front and released for the exporter to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            metricsPort = socket.getLocalPort();
        }
        try (S3Store s3 = new S3Store("archives"); EmbeddedKafka kafka = new EmbeddedKafka()) {
            // The server's preflight check writes a canary record, which the archiver skips.
            final KafkaArchiverOutputConfiguration output = new KafkaArchiverOutputConfiguration();
            // The output configuration is bound separately because the preflight check and the
            // producer both need its Kafka settings.
            new JadConfig(new InMemoryRepository(Map.of("instant_archiving_kafka_topic", "archive", "instant_archiving_kafka_bootstrap_servers", kafka.bootstrapServers(),
                    "instant_archiving_kafka_auth_mechanism", "manual", "instant_archiving_kafka_enable_tls", "false", "instant_archiving_kafka_probe_attempts", "3")), output).process();
            new ArchiverKafkaPreflightCheck(output).runCheck();
            // These headers are shared by m1, m4 and m3. The timestamp is milliseconds since the
            // epoch.
            final String[] archive = {"archive-name", "web", "archive-config-id", "cfg1", "stream-ids", "s1,s2", "message-timestamp", "1767262500000"};
            try (Producer<String, byte[]> producer = new KafkaProducer<>(output.builderWithProducer().build())) {
                producer.send(record("m1", concat(archive, "message-id", "m1", "ingested-index-name", "graylog_0")));
                // m2 carries only archive-name and message-id, with no config id, stream ids or
                // timestamp. The assertions below expect it missing from the web/cfg1 table.
                producer.send(record("m2", "archive-name", "web", "message-id", "m2"));
                // A record that fails to archive costs none of the records after it.
                producer.send(record("m4", concat(archive, "message-id", "m4", "message-timestamp", "soon")));
                // get() blocks until m3 is acknowledged. By then, everything the archiver should
                // read is in the topic before its services start.
                producer.send(record("m3", concat(archive, "message-id", "m3"))).get();
            }

            final Map<String, String> settings = settings(s3, "mongodb://127.0.0.1:" + mongo.getLocalAddress().getPort() + "/graylog");
            settings.put("kafka_bootstrap_servers", kafka.bootstrapServers());
            // This overrides the false set in settings(), so the exporter starts on metricsPort.
            settings.put("prometheus_exporting_enabled", "true");
            settings.put("prometheus_exporting_tcp_bind_address", "127.0.0.1:" + metricsPort);
            // Stage.PRODUCTION makes Guice create singletons eagerly, so binding errors show up
            // here rather than when the services start.
            final Injector injector = Guice.createInjector(Stage.PRODUCTION, List.<Module>of(
                    new MongoDBModule(),
                    new NamedConfigParametersModule(beans(settings), true),
                    new ArchiverModule(),
                    binder -> binder.bind(MetricRegistry.class).toInstance(new MetricRegistry()),
                    new MetricsModule()));
            final ServiceManager services = injector.getInstance(ServiceManager.class);
            // awaitHealthy blocks until every managed service is running, or throws if one fails
            // to start.
            services.startAsync().awaitHealthy();
            try (Admin admin = Admin.create(Map.of("bootstrap.servers", kafka.bootstrapServers()))) {
                final TopicPartition partition = new TopicPartition("archive", 0);
                OffsetAndMetadata committed = null;
                // Polls every 100 ms, up to 300 times (about 30 seconds), until group
                // archiver-archive has committed offset 5. The canary and the four records take
                // offsets 0 to 4, and a committed offset names the next record to read.
                for (int i = 0; i < 300 && (committed == null || committed.offset() < 5); i++) {
                    Thread.sleep(100);
                    committed = admin.listConsumerGroupOffsets("archiver-archive").partitionsToOffsetAndMetadata().get().get(partition);
                }
                assertEquals(5, committed.offset());

                final List<String> ids = new ArrayList<>();
                // The table is loaded through the archiver's own MongoDB-backed catalog, so the
                // test reads what the archiver wrote.
                try (CloseableIterable<Record> rows = IcebergGenerics.read(injector.getInstance(MongoDBCatalog.class)
                        .loadTable(IcebergCatalogSchema.tableIdentifier("web", "cfg1"))).build()) {
                    // Each row becomes "id@ingested_index@streams", and the sort puts m1 before
                    // m3. m3 had no ingested-index-name header, so its field reads back as null.
                    rows.forEach(row -> ids.add(row.getField("id") + "@" + row.getField("ingested_index") + "@" + row.getField("streams")));
                }
                ids.sort(null);
                assertEquals(2, ids.size());
                assertTrue(ids.get(0).startsWith("m1@graylog_0@"), ids.toString());
                assertTrue(ids.get(1).startsWith("m3@null@"), ids.toString());
                // The data files must be under this table's prefix in the archives bucket.
                assertTrue(s3.keys("archives").stream().anyMatch(key -> key.startsWith("instant_archiving/web/cfg1/messages/data/")));

                // The catalog's events go to the server through MongoDB.
                final List<String> events = new ArrayList<>();
                // Each event is turned into "class table", read from event_class and the payload's
                // table_identifier.
                injector.getInstance(MongoConnection.class).getMongoDatabase().getCollection("cluster_events").find()
                        .forEach(event -> events.add(event.getString("event_class") + " " + event.get("payload", Document.class).getString("table_identifier")));
                assertTrue(events.contains("org.zennoren.plugins.storage.common.iceberg.events.TableCreatedEvent instant_archiving.web.cfg1.messages"), events.toString());

                // Three records were read (the canary is not counted); the exporter serves the project's metrics only.
                final String metrics = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + metricsPort + "/metrics")).build(),
                        HttpResponse.BodyHandlers.ofString()).body();
                assertTrue(metrics.contains("org_zennoren_plugins_storage_archiver_kafka_ArchiverKafkaConsumer_read_messages_total 3.0"), metrics);
                assertTrue(metrics.contains("org_zennoren_iceberg_"), metrics);
            } finally {
                // The services and MongoDB are stopped in finally, so a failed assertion still
                // releases them. Kafka and S3 are closed afterwards by the outer
                // try-with-resources.
                services.stopAsync().awaitStopped();
                mongo.shutdownNow();
            }
        }
    }

    /**
     * copyOf pads the result with nulls to the combined length, and arraycopy then fills the tail.
     * For example, concat({"a","b"}, "c") gives {"a","b","c"}.
     */
    private static String[] concat(String[] first, String... second) {
        final String[] all = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    @Test
    void s3PreflightCheckRefusesAMissingBucketAndAnUnreachableStore() throws Exception {
        // The store holds only the bucket "other", so the configured bucket "archives" does not
        // exist.
        try (S3Store s3 = new S3Store("other")) {
            // Only the S3 module and its configuration binding are built, so the empty MongoDB URI
            // is never used.
            final Injector injector = Guice.createInjector(new NamedConfigParametersModule(beans(settings(s3, "")), true),
                    new org.zennoren.plugins.storage.common.iceberg.IcebergS3Module(),
                    binder -> binder.bind(org.zennoren.plugins.storage.common.iceberg.IcebergConfiguration.class).to(ArchiverIcebergConfiguration.class));
            final PreflightCheckException missing = assertThrows(PreflightCheckException.class, () -> injector.getInstance(IcebergS3PreflightCheck.class).runCheck());
            assertEquals("S3 bucket <archives> does not exist.", missing.getMessage());
            // With the store closed, the same check fails to connect instead of finding the bucket
            // missing, and its message differs.
            s3.close();
            final PreflightCheckException unreachable = assertThrows(PreflightCheckException.class, () -> injector.getInstance(IcebergS3PreflightCheck.class).runCheck());
            assertTrue(unreachable.getMessage().startsWith("Unable to check S3 for existence of bucket <archives>"), unreachable.getMessage());
        }
    }
}
