/*
 * Tests the instant archiving REST API on one TestHost that both tests share, with S3Proxy holding
 * the Iceberg files. One test checks request validation, the removal of a deleted stream from a
 * config, and the plugin's UI settings. The other takes an archive through its life: create the
 * config and see the catalog entry, write rows with IcebergWriter, and restore one row into an
 * archive index set. It then deletes the restored index and the table. The send helper asserts
 * each HTTP status, and await polls for the results of asynchronous event handlers.
 */
package org.zennoren.plugins.storage.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.joschi.jadconfig.JadConfig;
import com.github.joschi.jadconfig.repositories.InMemoryRepository;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.bson.types.ObjectId;
import org.graylog2.Configuration;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.streams.StreamImpl;
import org.graylog2.streams.StreamService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.archive.config.ArchiveIndexSetConfig;
import org.zennoren.plugins.archive.indexer.IndexDocument;
import org.zennoren.plugins.storage.archiver.iceberg.IcebergWriter;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalog;
import org.zennoren.plugins.storage.common.iceberg.IcebergCatalogSchema;
import org.zennoren.testing.S3Store;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The instant archiving REST jobs through the module as the host joins it, with the Iceberg tables
 * in S3Proxy and the catalog in the in-memory MongoDB.
 */
class InstantArchivingTest {
    private static final String BASE = "/instant_archiving";
    /**
     * These are set once in start() and shared by both tests, so configs and archives that one
     * test leaves behind are visible to the other.
     */
    private static S3Store s3;
    private static TestHost host;
    private static ObjectMapper mapper;
    private static String streamId;

    @BeforeAll
    static void start() throws Exception {
        s3 = new S3Store("archives");
        final Map<String, String> settings = Map.of(
                "instant_archiving_enabled", "true",
                "instant_archiving_s3_bucket", "archives",
                "instant_archiving_s3_endpoint", s3.endpoint(),
                "instant_archiving_s3_access_key_id", "key",
                "instant_archiving_s3_secret_access_key", "secret",
                "instant_archiving_kafka_topic", "archive",
                "data_dir", Files.createTempDirectory("ia").toString());
        final Configuration configuration = new Configuration();
        // The module's constructor takes the server Configuration, which needs root_password_sha2
        // and data_dir to process.
        new JadConfig(new InMemoryRepository(Map.of("root_password_sha2", "x", "data_dir", settings.get("data_dir"))), configuration).process();
        host = TestHost.start(settings, new InstantArchivingModule(configuration, true));
        mapper = host.get(ObjectMapper.class);
        streamId = new ObjectId().toHexString();
        // The stream, titled "Web", is stored directly so that configs can name it and archives
        // can map its id to that title.
        host.get(StreamService.class).save(new StreamImpl(new ObjectId(streamId), new java.util.HashMap<>(Map.of("title", "Web")), java.util.List.of(), Set.of(), null));
    }

    @AfterAll
    static void stop() throws Exception {
        s3.close();
    }

    /**
     * The body is serialised with the host's ObjectMapper. The response body is the assertion
     * message, so a wrong status shows the server's error. An empty body, as on 204, returns null.
     */
    private static JsonNode send(String method, String path, Object body, int expectedStatus) throws Exception {
        final HttpResponse<String> response = host.request(method, BASE + path, body == null ? null : mapper.writeValueAsString(body));
        assertEquals(expectedStatus, response.statusCode(), response.body());
        return response.body().isEmpty() ? null : mapper.readTree(response.body());
    }

    /**
     * Checks up to 100 times, 100 ms apart (about 10 seconds), then asserts once more so that a
     * condition still false fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The document belongs to index graylog_0 and the shared stream, with a timestamp in the
     * message's own format. It is serialised to the bytes IcebergWriter stores.
     */
    private static byte[] document(String id, String message) throws Exception {
        return mapper.writeValueAsBytes(new IndexDocument("graylog_0", id,
                Map.of("message", message, "source", "web-1", "timestamp", "2026-01-01 10:15:00.000", "streams", java.util.List.of(streamId))));
    }

    @Test
    void requestRulesStreamDeletionAndUiSettings() throws Exception {
        // A restore without "to", an unparseable "from", and an empty archive_id are each rejected
        // with 400. An unknown archive id on the size estimate gives 404.
        send("POST", "/jobs/restore?from=2026-01-01T00:00:00Z", Map.of("archives", Set.of()), 400);
        send("POST", "/jobs/restore?from=yesterday&to=2026-01-01T00:00:00Z", Map.of("archives", Set.of()), 400);
        send("GET", "/size_estimate?archive_id=&from=2026-01-01T00:00:00Z&to=2026-01-02T00:00:00Z", null, 400);
        send("GET", "/size_estimate?archive_id=" + new ObjectId().toHexString() + "&from=2026-01-01T00:00:00Z&to=2026-01-02T00:00:00Z", null, 404);
        // The next three requests must give 400: a partial delete that also asks to wipe restores,
        // a full delete naming an unknown archive, and a GET of an unknown archive.
        send("POST", "/jobs/delete?full_delete=false&from=2026-01-01T00:00:00Z&to=2026-01-02T00:00:00Z&wipe_restores=true", Map.of("archives", Set.of()), 400);
        send("POST", "/jobs/delete?full_delete=true", Map.of("archives", Set.of(new ObjectId().toHexString())), 400);
        send("GET", "/archives/" + new ObjectId().toHexString(), null, 400);

        // A deleted stream is pulled from the configs that archive it.
        final String configId = send("POST", "/config", Map.of("archive_name", "db+1", "enabled", true, "stream_ids", Set.of(streamId, "gone")), 200).get("id").asText();
        host.get(com.google.common.eventbus.EventBus.class).post(new org.graylog2.streams.events.StreamDeletedEvent("gone"));
        // After the event for "gone", only the saved stream's id remains.
        assertEquals(1, send("GET", "/config/" + configId, null, 200).get("stream_ids").size());
        send("POST", "/config/delete", Set.of(configId), 204);

        // Plugins contribute UI settings providers to a map keyed by plugin id. This plugin's
        // provider must report settings built with true.
        final Map<String, org.graylog2.web.PluginUISettingsProvider> providers = host.injector.getInstance(com.google.inject.Key.get(
                new com.google.inject.TypeLiteral<Map<String, org.graylog2.web.PluginUISettingsProvider>>() {}));
        assertEquals(new org.zennoren.plugins.storage.server.rest.InstantArchivingSettings(true),
                providers.get("org.zennoren.plugins.storage.instant_archiving").pluginSettings());
    }

    @Test
    void configsArchivesRestoreAndDeletion() throws Exception {
        // Manage configs: create (name rules, at least one stream), get, list, no rename, enable status.
        send("POST", "/config", Map.of("archive_name", "Web", "enabled", true, "stream_ids", Set.of(streamId)), 400);
        send("POST", "/config", Map.of("archive_name", "web", "enabled", true, "stream_ids", Set.of()), 400);
        final String configId = send("POST", "/config", Map.of("archive_name", "web", "enabled", true, "stream_ids", Set.of(streamId)), 200).get("id").asText();
        assertEquals("web", send("GET", "/config/" + configId, null, 200).get("archive_name").asText());
        assertEquals(1, send("GET", "/config?sort=archive_name&query=web", null, 200).get("total").asInt());
        // The PUT changes only archive_name, so the 400 shows that a config's name cannot change.
        send("PUT", "/config", Map.of("id", configId, "archive_name", "other", "enabled", true, "stream_ids", Set.of(streamId)), 400);
        send("POST", "/config/set_enabled_status", Map.of("config_ids", Set.of(configId), "enabled", false), 204);
        assertEquals(false, send("GET", "/config/" + configId, null, 200).get("enabled").asBoolean());
        send("GET", "/config/" + new ObjectId().toHexString(), null, 404);

        // The config event made a catalog entry: browse archives.
        final JsonNode archives = send("GET", "/archives?sort=archive_name", null, 200);
        assertEquals(1, archives.get("total").asInt());
        final String archiveId = archives.get("elements").get(0).get("id").asText();
        // stream_map pairs each archived stream id with its stream title.
        assertEquals("Web", archives.get("elements").get(0).get("stream_map").get(streamId).asText());

        // The archiver writes the table; the catalog events fill in the counts.
        final IcebergWriter writer = new IcebergWriter(host.get(IcebergCatalog.class));
        final Instant ts = Instant.parse("2026-01-01T10:15:00Z");
        // m1 is in the shared stream and m2 in "other-stream", one minute apart. Both are written
        // to table web/<configId> and become visible after flush().
        writer.archive("web", configId, "graylog_0", "m1", ts, Set.of(streamId), document("m1", "hello"));
        writer.archive("web", configId, "graylog_0", "m2", ts.plusSeconds(60), Set.of("other-stream"), document("m2", "bye"));
        writer.flush();
        // The message count is filled in by catalog event handlers after the commit, so it is
        // polled until it reaches 2.
        await(() -> {
            try {
                return send("GET", "/archives/" + archiveId, null, 200).get("message_count").asLong() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(s3.keys("archives").stream().anyMatch(key -> key.endsWith(".parquet")));
        // The table-created subscriber wrote the config's stream names into the table's namespace.
        assertEquals(Map.of(streamId, "Web"), host.get(IcebergCatalog.class)
                .loadMetadata(IcebergCatalogSchema.tableIdentifier("web", configId).namespace()).orElseThrow().streamNamesByIdMap());
        // Both rows fall inside the one-day range, so the estimate counts 2.
        final JsonNode estimate = send("GET", "/size_estimate?archive_id=" + archiveId + "&from=2026-01-01T00:00:00Z&to=2026-01-02T00:00:00Z", null, 200);
        assertEquals(2, estimate.get("row_count").asInt());
        send("GET", "/streams", null, 200);

        // Restore with a stream filter into a new index of the archive index set.
        final String indexSetId = host.get(IndexSetService.class).save(IndexSetConfig.builder().title("Restored archives")
                .description("restored").indexPrefix("restored-archive").indexTemplateName("restored-archive-template").isRegular(false).build()).id();
        host.get(ClusterConfigService.class).write(ArchiveIndexSetConfig.create(indexSetId));
        // The stream filter keeps only rows in the shared stream, so m1 is restored and m2 is not.
        // That gives restored_documents 1.
        send("POST", "/jobs/restore?from=2026-01-01T00:00:00Z&to=2026-01-02T00:00:00Z",
                Map.of("archives", Set.of(archiveId), "stream_filter", Set.of(streamId)), 202);
        await(() -> {
            try {
                return send("GET", "/archives/" + archiveId, null, 200).get("restore_history").size() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        final JsonNode restore = send("GET", "/archives/" + archiveId, null, 200).get("restore_history").get(0);
        assertEquals(1, restore.get("restored_documents").asInt());
        final String restoredIndex = restore.get("restore_indices").get(0).get("index_name").asText();
        // The restored index name starts with the index set's prefix, then the archive name and
        // the source index, graylog_0.
        assertTrue(restoredIndex.startsWith("restored-archive-instant-archiving-web-graylog_0_"), restoredIndex);
        assertTrue(host.get(Indices.class).exists(restoredIndex));
        assertEquals(1, send("GET", "/jobs/progress", null, 200).get("in_progress").asInt());

        // Delete the restored index, then the archived data in full.
        send("DELETE", "/archives/" + archiveId + "/restored/" + restore.get("id").asText(), null, 204);
        assertTrue(!host.get(Indices.class).exists(restoredIndex));
        // A partial delete without a time range is refused. The full delete removes the table and
        // its Parquet files asynchronously, hence the await.
        send("POST", "/jobs/delete?full_delete=false", Map.of("archives", Set.of(archiveId)), 400);
        send("POST", "/jobs/delete?full_delete=true", Map.of("archives", Set.of(archiveId)), 202);
        await(() -> !host.get(IcebergCatalog.class).tableExists(IcebergCatalogSchema.tableIdentifier("web", configId))
                && s3.keys("archives").stream().noneMatch(key -> key.endsWith(".parquet")));
        // Deleting the config removes the archive from the catalog listing, which is polled until
        // the total is 0.
        send("POST", "/config/delete", Set.of(configId), 204);
        await(() -> {
            try {
                return send("GET", "/archives?sort=archive_name", null, 200).get("total").asInt() == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
