/*
 * Each test gets a fresh host with the licence and archive modules and drives one archive job. The
 * jobs covered are configuration, backend CRUD, archiving behind the licence check, restore
 * through the scheduler, catalog rebuild, retention deletion and S3 variants. Setup helpers go in
 * a fixed order: indexWithMessages() must run before archive() or createArchive, since both read
 * graylog_0, and a backend must exist before the config points at it. Results are checked both
 * over REST and by reading Mongo collections directly through db(). Restore and rebuild answer 202
 * and finish in the background, so those tests poll the collections.
 */
package org.zennoren.plugins.archive;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import java.lang.reflect.Method;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bson.Document;
import org.graylog2.Configuration;
import org.graylog2.configuration.ElasticsearchConfiguration;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.IndexSet;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.indexer.messages.MessageWithIndex;
import org.graylog2.indexer.messages.Messages;
import org.graylog2.plugin.Message;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import java.util.Set;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.zennoren.plugins.archive.backends.ArchiveBackendFactory;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.deletion.ArchiveDeletionPeriodical;
import org.zennoren.plugins.archive.exceptions.ArchivingException;
import org.zennoren.plugins.archive.job.ArchiveExecutionJob;
import org.zennoren.plugins.archive.job.ArchivingProgressMonitor;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.rest.JobResourceHandler;
import org.zennoren.security.UserContext;
import org.zennoren.plugins.archive.job.ArchiveCreateJob;
import org.zennoren.plugins.archive.job.IndexAction;
import org.zennoren.plugins.archive.metadata.id.UniqueArchiveIdGenerator;
import org.zennoren.plugins.license.LicenseModule;
import org.zennoren.testing.S3Store;
import org.zennoren.testing.TestHost;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test per archive job, through ArchivePluginModule as the host joins it (licence-gated code is called behind the check).
 * Kept out of src/test/java until ArchivePluginModule compiles: it needs the instant archiving classes of
 * plugins/storage/server (ArchivingJobResourceHandler uses them), which are not in the build yet.
 */
class ArchivePluginModuleTest {
    /**
     * Replaced before every test, so no Mongo or configuration state carries over between tests.
     */
    private TestHost host;
    /**
     * Root of every file-system backend made by fsBackend(); tests walk it for
     * archive-metadata.json to see files appear or vanish.
     */
    private Path archives;

    @BeforeEach
    void start() throws Exception {
        archives = Files.createTempDirectory("archives");
        // Empty settings map; the archive module receives default Elasticsearch and server
        // configurations.
        host = TestHost.start(Map.of(), new LicenseModule(), new ArchivePluginModule(new ElasticsearchConfiguration(), new Configuration()));
    }

    /**
     * Direct access to the host's Mongo database, used to check what jobs stored without going
     * through REST.
     */
    private MongoDatabase db() {
        return host.get(MongoConnection.class).getMongoDatabase();
    }

    /**
     * Creates a file-system backend over REST and returns its id. The output path ends in a
     * ${year} placeholder, so checks walk the whole tree instead of naming a fixed path.
     */
    private String fsBackend(String title) throws Exception {
        final HttpResponse<String> created = host.request("POST", "/archives/backends",
                "{\"title\":\"" + title + "\",\"description\":\"\",\"settings\":{\"type\":\"fs-1\",\"output_path\":\"" + archives + "/${year}\"}}");
        assertEquals(200, created.statusCode(), created.body());
        // The greedy pattern keeps only the last 24-hex-digit id in the body, so {"id":"<24
        // hex>","title":"fs"} yields just the id. If nothing matches, the whole body is returned
        // unchanged, and since . does not match newlines a body on several lines is only partly
        // cut.
        return created.body().replaceAll(".*\"id\":\"([0-9a-f]{24})\".*", "$1");
    }

    /** An S3 backend on the S3 store, in its bucket "archives". */
    private String s3Backend(S3Store s3) throws Exception {
        // Static key and secret; the secret goes in as a set_value object, the form the backend
        // API takes for new secrets.
        return s3Backend(s3, "\"aws_access_key_id\":\"key\",\"aws_secret_access_key\":{\"set_value\":\"secret\"}");
    }

    /** An S3 backend on the S3 store, in its bucket "archives", with the given credential settings. */
    private String s3Backend(S3Store s3, String credentials) throws Exception {
        // Each backend gets its own new spool directory, and its endpoint is the S3 store's own
        // address.
        final HttpResponse<String> created = host.request("POST", "/archives/backends", "{\"title\":\"s3\",\"description\":\"\",\"settings\":{\"type\":\"s3-1\","
                + "\"bucket\":\"archives\",\"output_path\":\"graylog\",\"spool_directory\":\"" + Files.createTempDirectory("spool") + "\","
                + credentials + ",\"endpoint_uri\":\"" + s3.endpoint() + "\"}}");
        assertEquals(200, created.statusCode(), created.body());
        return created.body().replaceAll(".*\"id\":\"([0-9a-f]{24})\".*", "$1");
    }

    /** Archives graylog_0 into the backend as the archive job does behind its licence check; returns the archive id. */
    private String archive(String backendId, String archiveId) throws Exception {
        // A copy of the current archive config with only the backend id changed. It is not saved,
        // so only this call uses it.
        final var config = host.get(ArchiveConfigProvider.class).get().toBuilder().backendId(backendId).build();
        // Calls createArchive on the backend directly, so the archive job and its licence check
        // are not involved.
        host.get(ArchiveBackendFactory.class).create(host.get(ArchiveBackendService.class), config)
                .createArchive(archiveId, "graylog_0", Optional.empty(), new ArchivingProgressMonitor("graylog_0"),
                        DateTime.now(DateTimeZone.UTC), 3);
        return archiveId;
    }

    /** An index set "graylog" whose index graylog_0 holds three messages, and the write index graylog_1. */
    private IndexSet indexWithMessages() {
        // Saves an index set with prefix graylog; the MongoIndexSet built from it is what index
        // creation and bulk indexing are tied to.
        final IndexSetConfig config = host.get(IndexSetService.class).save(IndexSetConfig.builder().title("Default").description("").indexPrefix("graylog").build());
        final IndexSet indexSet = new MongoIndexSet(config, host.get(Indices.class));
        host.get(Indices.class).create("graylog_0", indexSet);
        for (int i = 0; i < 3; i++) {
            // One message per bulk call, one minute apart, so the three documents have distinct
            // timestamps.
            host.get(Messages.class).bulkIndex(List.of(new MessageWithIndex(
                    new Message("message " + i, "source", new DateTime(2024, 1, 1, 0, i, DateTimeZone.UTC)), indexSet)), false);
        }
        // Created after graylog_0 has been filled.
        host.get(Indices.class).create("graylog_1", indexSet);
        return indexSet;
    }

    @Test
    void configIsReadWithDefaultsAndUpdated() throws Exception {
        // The stored config has never been written here, so the answer shows the defaults.
        final HttpResponse<String> read = host.request("GET", "/archives/config", null);
        assertEquals(200, read.statusCode());
        assertTrue(read.body().contains("\"segment_compression_type\":\"GZIP\""), read.body());
        final String backendId = fsBackend("fs");
        // Edits the JSON just read: any quoted backend_id becomes the new id and any numeric
        // retention_time becomes 30. A null backend_id would not match the quoted pattern and
        // would stay as it is.
        final String updated = read.body().replaceAll("\"backend_id\":\"[^\"]*\"", "\"backend_id\":\"" + backendId + "\"")
                .replaceAll("\"retention_time\":\\d+", "\"retention_time\":30");
        assertEquals(200, host.request("PUT", "/archives/config", updated).statusCode());
        // The provider reflects the PUT at once, so the update is persisted, not just echoed.
        assertEquals(backendId, host.get(ArchiveConfigProvider.class).get().backendId());
        assertEquals(30, host.get(ArchiveConfigProvider.class).get().retentionTime());
        // Swapping in a backend id this test never created makes the update fail validation with
        // 400.
        assertEquals(400, host.request("PUT", "/archives/config", updated.replace(backendId, "000000000000000000000000")).statusCode());
    }

    @Test
    void backendsAreCreatedListedUpdatedAndDeleted() throws Exception {
        final String id = fsBackend("first");
        // The raw body is kept because later steps use it as a template for updates; it has no
        // endpoint_uri, which step 566 relies on appearing as null.
        final String s3 = host.request("POST", "/archives/backends", "{\"title\":\"s3\",\"description\":\"\",\"settings\":{\"type\":\"s3-1\","
                + "\"bucket\":\"archives\",\"output_path\":\"graylog\",\"spool_directory\":\"/tmp/spool\",\"aws_access_key_id\":\"key\","
                + "\"aws_region\":\"eu-west-1\",\"aws_secret_access_key\":{\"set_value\":\"secret\"}}}").body();
        final String s3Id = s3.replaceAll(".*\"id\":\"([0-9a-f]{24})\".*", "$1");
        // The query fir matches only the backend titled first, so the total is 1 even though an S3
        // backend exists too.
        final String list = host.request("GET", "/archives/backends?query=fir", null).body();
        assertTrue(list.contains("\"total\":1") && list.contains("first"), list);
        assertEquals(200, host.request("PUT", "/archives/backends/" + id,
                "{\"title\":\"renamed\",\"description\":\"d\",\"settings\":{\"type\":\"fs-1\",\"output_path\":\"" + archives + "/${year}\"}}").statusCode());
        assertTrue(host.request("GET", "/archives/backends/" + id, null).body().contains("renamed"));
        // The keep marker keeps the stored secret, the delete marker drops it.
        final String update = s3.replaceAll("\"aws_secret_access_key\":\\{[^}]*}", "\"aws_secret_access_key\":{\"%s\":true}");
        assertEquals(200, host.request("PUT", "/archives/backends/" + s3Id, update.formatted("keep_value")).statusCode());
        // With keep_value the stored secret survives, shown by its encrypted_value.
        assertTrue(host.request("GET", "/archives/backends/" + s3Id, null).body().contains("encrypted_value"));
        assertEquals(200, host.request("PUT", "/archives/backends/" + s3Id, update.formatted("delete_value")).statusCode());
        // With delete_value the stored secret is emptied, shown as an empty encrypted_value.
        assertTrue(host.request("GET", "/archives/backends/" + s3Id, null).body().contains("\"encrypted_value\":\"\""));
        // Archiving into an unreachable S3 endpoint fails before anything is written.
        final String unreachable = s3.replace("\"endpoint_uri\":null", "\"endpoint_uri\":\"http://127.0.0.1:1\"");
        final HttpResponse<String> pointed = host.request("PUT", "/archives/backends/" + s3Id, unreachable);
        assertEquals(200, pointed.statusCode(), pointed.body());
        // Reads the updated backend back from the service before building it, so the new endpoint
        // is in use.
        final var s3Backend = host.get(ArchiveBackendFactory.class).create(host.get(ArchiveBackendService.class).get(s3Id).orElseThrow());
        final ArchivingException error = assertThrows(ArchivingException.class, () -> s3Backend.createArchive("a", "graylog_0",
                Optional.empty(), s3Backend.createProgressMonitor("graylog_0"), DateTime.now(DateTimeZone.UTC), 1));
        // The error names the bucket setup, the first step against S3, so the failure happens
        // before any data is written.
        assertTrue(error.getMessage().contains("Unable to set up archiving bucket"), error.getMessage());
        assertEquals(204, host.request("DELETE", "/archives/backends/" + id, null).statusCode());
        // After the 204 delete the backend is gone, so reading it answers 404.
        assertEquals(404, host.request("GET", "/archives/backends/" + id, null).statusCode());
    }

    @Test
    void s3RegionsAreListed() throws Exception {
        final HttpResponse<String> regions = host.request("GET", "/archives/s3/regions", null);
        assertEquals(200, regions.statusCode());
        // A substring check on one well-known AWS region value.
        assertTrue(regions.body().contains("\"value\":\"us-east-1\""), regions.body());
    }

    @Test
    void indicesAreArchivedAndClosedBehindTheLicenceCheck() throws Exception {
        indexWithMessages();
        final String backendId = fsBackend("fs");
        final ArchiveConfigProvider configProvider = host.get(ArchiveConfigProvider.class);
        final var config = configProvider.get().toBuilder().backendId(backendId).build();
        final ArchiveCreateJob.Factory factory = host.get(ArchiveCreateJob.Factory.class);
        // Without a licence, run() archives nothing.
        factory.create(config, new UniqueArchiveIdGenerator(host.get(Indices.class)), true).run(List.of("graylog_0"), IndexAction.CLOSE);
        assertEquals(0, db().getCollection("archive_catalog").countDocuments());
        // The code behind the check.
        final Method archiveIndices = ArchiveCreateJob.class.getDeclaredMethod("archiveIndices", List.class, IndexAction.class);
        archiveIndices.setAccessible(true);
        // A new job instance, so nothing from the unlicensed run above is reused.
        archiveIndices.invoke(factory.create(config, new UniqueArchiveIdGenerator(host.get(Indices.class)), true), List.of("graylog_0"), IndexAction.CLOSE);
        final Document entry = db().getCollection("archive_catalog").find().first();
        assertEquals("graylog_0", entry.getString("index_name"));
        // Read as Number because Mongo may store the count as int or long.
        assertEquals(3L, ((Number) entry.get("document_count")).longValue());
        // IndexAction.CLOSE must leave graylog_0 marked closed in the indices collection.
        assertTrue(db().getCollection("indices").find(Filters.eq("_id", "graylog_0")).first().getBoolean("closed"));
        assertEquals("SUCCEEDED", db().getCollection("archive_outcomes").find().first().getString("outcome"));
        // Files.walk returns a stream holding open directories, so it is closed by
        // try-with-resources.
        try (var files = Files.walk(archives)) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().equals("archive-metadata.json")));
        }
    }

    @Test
    void archiveIsRestoredByTheSchedulerJob() throws Exception {
        indexWithMessages();
        final String backendId = fsBackend("fs");
        final var config = host.get(ArchiveConfigProvider.class).get().toBuilder().backendId(backendId).build();
        // Generates an archive id for graylog_0 and archives it directly, without the create job.
        final String archiveId = new UniqueArchiveIdGenerator(host.get(Indices.class)).generate("graylog_0");
        host.get(ArchiveBackendFactory.class).create(host.get(ArchiveBackendService.class), config)
                .createArchive(archiveId, "graylog_0", Optional.empty(), new ArchivingProgressMonitor("graylog_0"),
                        DateTime.now(DateTimeZone.UTC), 3);
        // 202 means the restore is only queued; the scheduler runs it in the background.
        final HttpResponse<String> restore = host.request("POST", "/archives/" + backendId + "/" + archiveId + "/restore", null);
        assertEquals(202, restore.statusCode(), restore.body());
        Document trigger = null;
        // Polls the first scheduler trigger up to 100 times, 100 ms apart, until its status is
        // complete.
        for (int i = 0; i < 100; i++) {
            trigger = db().getCollection("scheduler_triggers").find().first();
            if ("complete".equals(trigger.getString("status"))) {
                break;
            }
            Thread.sleep(100);
        }
        assertEquals("complete", trigger.getString("status"));
        // The restore writes its documents into a new index named restored-archive-graylog_0 and
        // marks that index read-only.
        assertEquals(3, db().getCollection("index_documents").countDocuments(Filters.eq("index", "restored-archive-graylog_0")));
        assertTrue(db().getCollection("indices").find(Filters.eq("_id", "restored-archive-graylog_0")).first().getBoolean("read_only"));
        final String list = host.request("GET", "/archives?query=graylog", null).body();
        assertTrue(list.contains(archiveId), list);
        // The scheduler's resource handler shows the finished restore and acknowledges it.
        final JobResourceHandler handler = host.injector.getInstance(Key.get(new TypeLiteral<Map<String, JobResourceHandler>>() {}))
                .get(ArchiveExecutionJob.TYPE_NAME);
        final UserContext restorer = new UserContext("restorer", Set.of("archive:restore"));
        // The restorer holds archive:restore and sees the finished job.
        final JobTriggerDto done = handler.listAllJobs(restorer).get(0);
        assertEquals("Restored 3 documents from archived index: graylog_0", handler.getTriggerDetails(done).info());
        // A user holding only archive:create sees no restore job, so listing filters by
        // permission.
        assertTrue(handler.listAllJobs(new UserContext("creator", Set.of("archive:create"))).isEmpty());
        // Acknowledging returns the count of acknowledged jobs, 1 here, and an acknowledged job no
        // longer appears in the list.
        assertEquals(1, handler.acknowledgeJob(restorer, done.id()));
        assertTrue(handler.listAllJobs(restorer).isEmpty());
    }

    @Test
    void catalogIsRebuiltAndExpiredArchivesAreDeleted() throws Exception {
        indexWithMessages();
        final String backendId = fsBackend("fs");
        // Retention time 5, written to cluster config so the deletion periodical reads the same
        // value and not the default.
        final var config = host.get(ArchiveConfigProvider.class).get().toBuilder().backendId(backendId).retentionTime(5).build();
        host.get(ClusterConfigService.class).write(new ArchiveConfig.Converter().toDto(config));
        host.get(ArchiveBackendFactory.class).create(host.get(ArchiveBackendService.class), config)
                .createArchive("old-archive", "graylog_0", Optional.empty(), new ArchivingProgressMonitor("graylog_0"),
                        DateTime.now(DateTimeZone.UTC).minusDays(10), 3);
        // The catalog is emptied so that only the rebuild can bring the entry back.
        db().getCollection("archive_catalog").deleteMany(new Document());
        assertEquals(202, host.request("POST", "/archives/catalog/rebuild", null).statusCode());
        // Polls up to 50 times, 100 ms apart, until the rebuild has written at least one entry.
        for (int i = 0; i < 50 && db().getCollection("archive_catalog").countDocuments() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals("old-archive", db().getCollection("archive_catalog").find().first().getString("archive_id"));
        // Runs the periodical once, directly instead of waiting for its schedule.
        host.get(ArchiveDeletionPeriodical.class).doRun();
        // Both the catalog entry and the archive files must be gone, shown by the missing metadata
        // file.
        assertEquals(0, db().getCollection("archive_catalog").countDocuments());
        try (var files = Files.walk(archives)) {
            assertFalse(files.anyMatch(f -> f.getFileName().toString().equals("archive-metadata.json")));
        }
    }

    @Test
    void s3ArchiveIsRestoredWithAllItsDocuments() throws Exception {
        indexWithMessages();
        try (S3Store s3 = new S3Store()) {
            final String backendId = s3Backend(s3);
            // Archived directly, then restored through REST the same way as the file-system
            // archive.
            final String archiveId = archive(backendId, "s3-archive");
            assertEquals(202, host.request("POST", "/archives/" + backendId + "/" + archiveId + "/restore", null).statusCode());
            // Re-reads the first trigger on each pass and stops once it is complete or after about
            // ten seconds.
            for (int i = 0; i < 100 && !"complete".equals(db().getCollection("scheduler_triggers").find().first().getString("status")); i++) {
                Thread.sleep(100);
            }
            assertEquals(3, db().getCollection("index_documents").countDocuments(Filters.eq("index", "restored-archive-graylog_0")));
        }
    }

    @Test
    void s3BackendWithAnAssumeRoleArnArchivesWithTheCredentialsOfTheRole() throws Exception {
        indexWithMessages();
        try (S3Store s3 = new S3Store(); MockWebServer sts = new MockWebServer()) {
            // the security token service on this machine hands out the S3 store's key for the role
            sts.enqueue(new MockResponse().setHeader("Content-Type", "text/xml").setBody("<AssumeRoleResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">"
                    + "<AssumeRoleResult><Credentials><AccessKeyId>key</AccessKeyId><SecretAccessKey>secret</SecretAccessKey>"
                    + "<SessionToken>token</SessionToken><Expiration>2099-01-01T00:00:00Z</Expiration></Credentials></AssumeRoleResult></AssumeRoleResponse>"));
            // Points the AWS SDK's STS calls at the mock server; the property lasts for the whole
            // JVM.
            System.setProperty("aws.endpointUrlSts", sts.url("/").toString());
            try {
                archive(s3Backend(s3, "\"aws_access_key_id\":\"base\",\"aws_secret_access_key\":{\"set_value\":\"base-secret\"},"
                        + "\"aws_assume_role_arn\":\"arn:aws:iam::123456789012:role/archive\""), "role-archive");
            } finally {
                // Cleared in finally so later tests in the same JVM do not call the closed mock
                // server.
                System.clearProperty("aws.endpointUrlSts");
            }
            // STS takes a form-encoded body, so the role ARN appears percent-encoded, with : as
            // %3A and / as %2F.
            assertTrue(sts.takeRequest().getBody().readUtf8().contains("RoleArn=arn%3Aaws%3Aiam%3A%3A123456789012%3Arole%2Farchive"));
            // Objects under the output path graylog/ show that the upload succeeded with the
            // role's credentials instead of the base ones.
            assertTrue(s3.keys("archives").stream().anyMatch(key -> key.startsWith("graylog/")), s3.keys("archives").toString());
        }
    }

    @Test
    void s3ArchiveIsDeletedWithItsObjects() throws Exception {
        indexWithMessages();
        try (S3Store s3 = new S3Store()) {
            final String backendId = s3Backend(s3);
            final String archiveId = archive(backendId, "s3-archive");
            // An unknown archive id answers 404 and must leave the real archive's objects in
            // place, as the next line checks.
            assertEquals(404, host.request("DELETE", "/archives/" + backendId + "/no-such-archive", null).statusCode());
            assertTrue(s3.keys("archives").stream().anyMatch(key -> key.startsWith("graylog/")), s3.keys("archives").toString());
            assertEquals(204, host.request("DELETE", "/archives/" + backendId + "/" + archiveId, null).statusCode());
            // An empty key set means every object of the archive was removed from the bucket.
            assertEquals(Set.of(), s3.keys("archives"));
            // The catalog entry is removed along with the objects.
            assertEquals(0, db().getCollection("archive_catalog").countDocuments());
        }
    }

    @Test
    void catalogRebuildFindsTheArchivesOfFileSystemAndS3Backends() throws Exception {
        indexWithMessages();
        try (S3Store s3 = new S3Store()) {
            // One archive per backend type, both of graylog_0 but with distinct ids.
            archive(fsBackend("fs"), "fs-archive");
            archive(s3Backend(s3), "s3-archive");
            db().getCollection("archive_catalog").deleteMany(new Document());
            assertEquals(202, host.request("POST", "/archives/catalog/rebuild", null).statusCode());
            // Polls until both entries are back or about five seconds have passed.
            for (int i = 0; i < 50 && db().getCollection("archive_catalog").countDocuments() < 2; i++) {
                Thread.sleep(100);
            }
            final Set<String> found = new java.util.HashSet<>();
            db().getCollection("archive_catalog").find().forEach(entry -> found.add(entry.getString("archive_id")));
            // Compared as sets, so the order in which the rebuild found the two archives does not
            // matter.
            assertEquals(Set.of("fs-archive", "s3-archive"), found);
        }
    }
}
