/*
 * Tests the archive plugin's config migration, settings validation, restore locking and failure
 * summaries against one host that is started once and shared by every test. All tests see the same
 * MongoDB and cluster config, so each test that writes an ArchiveConfigDTOV4 removes it again at
 * the end, leaving the next test to start from defaults. configProvider builds a fresh provider on
 * each call, so it always reads the current cluster config. db() reads raw collections, so stored
 * documents can be checked without going through the services.
 */
package org.zennoren.plugins.archive;

import com.github.joschi.jadconfig.util.Duration;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.graylog2.Configuration;
import org.graylog2.bindings.providers.MongoJackObjectMapperProvider;
import org.graylog2.database.MongoConnection;
import org.graylog2.indexer.IndexSetRegistry;
import org.graylog2.indexer.MongoIndexSet;
import org.graylog2.indexer.indexset.IndexSetConfig;
import org.graylog2.indexer.indexset.IndexSetService;
import org.graylog2.indexer.indices.Indices;
import org.graylog2.notifications.NotificationService;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.graylog2.plugin.rest.ValidationResult;
import org.joda.time.DateTime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.backends.OutputTemplate;
import org.zennoren.plugins.archive.backends.fs.FSBackendSettingsDTOV1;
import org.zennoren.plugins.archive.backends.fs.FSBackendSettingsValidator;
import org.zennoren.plugins.archive.backends.s3.S3BackendSettingsDTOV1;
import org.zennoren.plugins.archive.backends.s3.S3BackendSettingsValidator;
import org.zennoren.plugins.archive.config.ArchiveConfig;
import org.zennoren.plugins.archive.config.ArchiveConfigProvider;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTO;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV1;
import org.zennoren.plugins.archive.config.dto.ArchiveConfigDTOV4;
import org.zennoren.plugins.archive.indexer.retention.strategies.ArchiveRetentionStrategyConfig;
import org.zennoren.plugins.archive.job.AlreadyLockedException;
import org.zennoren.plugins.archive.job.ArchiveExecutionJob;
import org.zennoren.plugins.archive.job.ArchiveLockService;
import org.zennoren.plugins.archive.job.ArchiveLockServiceFactory;
import org.zennoren.plugins.archive.job.ArchiveRestoreJob;
import org.zennoren.plugins.archive.job.IndexAction;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.archive.outcome.ArchiveOutcomeDTO;
import org.zennoren.plugins.archive.outcome.ArchiveOutcomeService;
import org.zennoren.plugins.archive.segment.compression.CompressionType;
import org.zennoren.plugins.archive.validation.OutputPathValidator;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobExecutionException;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerUpdate;
import org.zennoren.scheduler.schedule.OnceJobSchedule;
import org.zennoren.testing.TestHost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules and error paths the archive jobs rest on, against the host's in-memory MongoDB. */
class ArchiveRulesTest {
    /**
     * Shared by all tests and never stopped here; any state a test stores in its database stays
     * visible to the tests that run after it.
     */
    private static TestHost host;

    @BeforeAll
    static void start() throws Exception {
        // An empty map starts the host with no extra settings and no extra modules.
        host = TestHost.start(Map.of());
    }

    private static MongoDatabase db() {
        return host.get(MongoConnection.class).getMongoDatabase();
    }

    private static ArchiveConfigProvider configProvider() {
        // With no stored config, the default retention time read in the first test is 7, which
        // matches the first duration passed here.
        return new ArchiveConfigProvider(host.get(Configuration.class), host.get(ClusterConfigService.class), Duration.days(7), Duration.days(0));
    }

    @Test
    void storedV1ConfigIsMigratedToV4AndDefaultsApplyWithoutConfig() {
        final ClusterConfigService clusterConfig = host.get(ClusterConfigService.class);
        // Removing any V4 config first makes the defaults below independent of what earlier tests
        // wrote.
        clusterConfig.remove(ArchiveConfigDTOV4.class);
        final ArchiveConfig defaults = configProvider().get();
        // The default path is the data dir plus "/archives". getArchiveConfig being empty
        // afterwards shows that get() returns defaults without storing them.
        assertEquals(host.get(Configuration.class).getDataDir() + "/archives", defaults.archivePath());
        assertEquals(7, defaults.retentionTime());
        assertTrue(configProvider().getArchiveConfig().isEmpty());

        // A legacy V1 DTO with no compression type. The next get() migrates it: the path "/old" is
        // carried over, compression falls back to GZIP, the V1 entry is removed and a V4 entry is
        // written.
        clusterConfig.write(ArchiveConfigDTOV1.builder().archivePath("/old").maxSegmentSize(10).segmentFilenamePrefix("seg")
                .metadataFilename("meta.json").sourceHistogramBucketSize(60).restoreIndexBatchSize(5).build());
        final ArchiveConfig migrated = configProvider().get();
        assertEquals("/old", migrated.archivePath());
        assertEquals(CompressionType.GZIP, migrated.segmentCompressionType());
        assertNull(clusterConfig.get(ArchiveConfigDTOV1.class.getCanonicalName(), ArchiveConfigDTOV1.class));
        // The stored entry is read as the base ArchiveConfigDTO type and cast, which shows it
        // deserialises as the V4 class.
        assertEquals("/old", ((ArchiveConfigDTOV4) clusterConfig.get(ArchiveConfigDTOV4.class.getCanonicalName(),
                ArchiveConfigDTO.class)).archivePath());
        clusterConfig.remove(ArchiveConfigDTOV4.class);
    }

    @Test
    void backendSettingsValidatorsReportEveryBrokenRule() {
        // Both the S3 and the filesystem validator share this path validator, and it checks
        // template variables through OutputTemplate.
        final OutputPathValidator pathValidator = new OutputPathValidator(OutputTemplate::new);
        final S3BackendSettingsValidator s3 = new S3BackendSettingsValidator(null, pathValidator);
        final S3BackendSettingsDTOV1 old = S3BackendSettingsDTOV1.builder().bucket("archives").outputPath("graylog/${year}")
                .awsRegion("eu-west-1").build();
        // The second argument is the previously stored settings, and null means a new backend. A
        // relative output path with a known variable passes for S3, unlike the filesystem case
        // below.
        assertFalse(s3.validate(old, null).failed());
        // Each changed field breaks a rule. The bucket name gets two messages. The output path
        // differs from the stored one, so it is refused as unmodifiable and also has an unknown
        // variable. The spool directory is relative and the scheme is ftp. A null region raises no
        // aws_region error because an endpoint URI is given.
        final ValidationResult broken = s3.validate(old.toBuilder().bucket("Not_A_Bucket").outputPath("/abs/${nope}")
                .spoolDirectory("relative").awsRegion(null).awsAccessKeyId("key").endpointUri(URI.create("ftp://host")).build(), old);
        assertEquals(Set.of("bucket", "output_path", "spool_directory", "endpoint_uri"), broken.getErrors().keySet());
        assertEquals(2, broken.getErrors().get("bucket").size());
        assertEquals(List.of("Setting cannot be modified!", "Invalid path variables: nope"), broken.getErrors().get("output_path"));
        assertEquals(List.of("Path is not absolute: relative"), broken.getErrors().get("spool_directory"));
        assertEquals(List.of("Unsupported URI scheme: ftp"), broken.getErrors().get("endpoint_uri"));
        // An empty region with no endpoint counts as missing and is reported under aws_region.
        assertTrue(s3.validate(old.toBuilder().awsAccessKeyId("key").awsRegion("").build(), null).getErrors()
                .get("aws_region").contains("Neither Region, nor Endpoint URI provided"));

        final FSBackendSettingsValidator fs = new FSBackendSettingsValidator(pathValidator);
        // Filesystem output paths must be absolute, and ${archive-id} is an accepted variable.
        assertFalse(fs.validate(FSBackendSettingsDTOV1.builder().outputPath("/archives/${archive-id}").build(), null).failed());
        assertEquals(List.of("Path is not absolute: archives"),
                fs.validate(FSBackendSettingsDTOV1.builder().outputPath("archives").build(), null).getErrors().get("output_path"));
        // Passing S3 settings to the filesystem validator is reported under the "type" key.
        assertTrue(fs.validate(old, null).getErrors().containsKey("type"));
    }

    @Test
    void restoreLockIsExclusiveUntilReleasedAndLockedRunsAreRetried() throws Exception {
        final ArchiveLockServiceFactory locks = host.get(ArchiveLockServiceFactory.class);
        // Two separate lock services from one factory act as two competing holders of the same
        // named lock.
        try (ArchiveLockService first = locks.create(); ArchiveLockService second = locks.create()) {
            // The lock is named by the restore job class, so every restore trigger competes for
            // this one name whatever its trigger id.
            final String restores = ArchiveRestoreJob.class.getCanonicalName();
            first.acquireAndKeepLock(restores, "trigger-1");
            // While the first holder keeps the lock, a second holder is refused with
            // AlreadyLockedException.
            assertThrows(AlreadyLockedException.class, () -> second.acquireAndKeepLock(restores, "trigger-2"));

            final ArchiveBackendService backends = new ArchiveBackendService(host.get(MongoConnection.class),
                    host.get(MongoJackObjectMapperProvider.class), null);
            // A saved filesystem backend gives the job context a backend id that it can resolve.
            final String backendId = backends.save(ArchiveBackendConfig.builder().title("fs")
                    .settings(FSBackendSettingsDTOV1.builder().outputPath("/tmp").build()).build()).id();
            final JobDefinitionDto definition = JobDefinitionDto.builder().id("d").title("restore")
                    .config(ArchiveExecutionJob.Config.builder().archiveAction(ArchiveExecutionJob.Action.ARCHIVE_RESTORE).build()).build();
            // The job body throws if it is ever invoked, so the assertions below prove that
            // execute does not run the restore while another holder has the lock.
            final ArchiveExecutionJob job = new ArchiveExecutionJob((config, ctx) -> {
                throw new AssertionError("must not run while locked");
            }, definition, backends, locks);
            // Instead of failing, execute returns a reschedule: the next time is more than 4
            // seconds ahead and no status is set.
            final JobTriggerUpdate retry = job.execute(context(definition, backendId));
            assertTrue(retry.nextTime().orElseThrow().isAfter(DateTime.now().plusSeconds(4)));
            assertTrue(retry.status().isEmpty());

            // The lock is still held here, but a context naming a backend id other than the saved
            // one makes execute throw JobExecutionException rather than return a retry.
            assertThrows(JobExecutionException.class, () -> job.execute(context(definition, "000000000000000000000000")));
            // After the first holder releases, the second can acquire the lock, so exclusivity
            // ends with the release.
            first.releaseLock();
            second.acquireAndKeepLock(restores, "trigger-2");
            second.releaseLock();
        }
    }

    /**
     * Builds a trigger whose ids "t" and "d" match the definition used by the test. Its data
     * carries the backend id, archive id "a" and zero-count metadata for index graylog_0, with the
     * restore action. The cancellation check always answers false and progress reports are
     * dropped.
     */
    private static JobExecutionContext context(JobDefinitionDto definition, String backendId) {
        final JobTriggerDto trigger = JobTriggerDto.builder().id("t").jobDefinitionId("d").schedule(OnceJobSchedule.create())
                .data(ArchiveExecutionJob.Data.create(backendId, "a", new IndexArchiveMetadata("a", "graylog_0", 0, 0, DateTime.now(), 0,
                        DateTime.now(), DateTime.now(), Set.of()), ArchiveExecutionJob.Action.ARCHIVE_RESTORE)).build();
        return new JobExecutionContext(trigger, definition, () -> false, progress -> {});
    }

    @Test
    void failuresAtTheThresholdRaiseTheSummaryAndASuccessClearsThem() throws Exception {
        final Indices indices = host.get(Indices.class);
        // The index set uses the archive retention strategy, so "archived_0" belongs to a set that
        // manages it, unlike "unmanaged_0" below.
        final IndexSetConfig set = host.get(IndexSetService.class).save(IndexSetConfig.builder().title("archived").description("")
                .indexPrefix("archived").retentionStrategy(new ArchiveRetentionStrategyConfig(1, IndexAction.CLOSE)).build());
        indices.create("archived_0", new MongoIndexSet(set, indices));
        final ClusterConfigService clusterConfig = host.get(ClusterConfigService.class);
        // Stores the current config with failureThreshold 2. The outcome service created next
        // reads it through the provider.
        clusterConfig.write(new ArchiveConfig.Converter().toDto(configProvider().get().toBuilder().failureThreshold(2).build()));
        final ArchiveOutcomeService outcomes = new ArchiveOutcomeService(host.get(MongoConnection.class),
                host.get(MongoJackObjectMapperProvider.class), host.get(IndexSetRegistry.class), host.get(NotificationService.class), configProvider());

        // With a threshold of 2, one failure leaves no summary notification, and the second
        // failure below reaches the threshold and raises one.
        outcomes.save(outcome(ArchiveOutcomeDTO.Outcome.FAILED, "archived_0"));
        assertNull(summary());
        outcomes.save(outcome(ArchiveOutcomeDTO.Outcome.FAILED, "archived_0"));
        assertNotNull(summary());
        // Errors of indices no index set manages are dropped.
        outcomes.save(outcome(ArchiveOutcomeDTO.Outcome.FAILED, "unmanaged_0"));
        // Checks the raw outcome documents through their stored field names index_name and
        // active_error.
        assertEquals(0, db().getCollection("archive_outcomes").countDocuments(Filters.and(Filters.eq("index_name", "unmanaged_0"), Filters.eq("active_error", true))));
        // A success for the same index clears its active errors, and with them the summary
        // notification.
        outcomes.save(outcome(ArchiveOutcomeDTO.Outcome.SUCCEEDED, "archived_0"));
        assertNull(summary());
        clusterConfig.remove(ArchiveConfigDTOV4.class);
    }

    private static ArchiveOutcomeDTO outcome(ArchiveOutcomeDTO.Outcome outcome, String index) {
        // The message is the outcome's enum name, and activeError is set only for FAILED outcomes.
        return ArchiveOutcomeDTO.builder().outcome(outcome).indexName(index).archiveDate(DateTime.now()).message(outcome.name())
                .activeError(outcome == ArchiveOutcomeDTO.Outcome.FAILED).build();
    }

    private static org.bson.Document summary() {
        // Returns the first notification of the summary type, or null when there is none.
        return db().getCollection("notifications").find(Filters.eq("type", "ARCHIVING_SUMMARY")).first();
    }
}
