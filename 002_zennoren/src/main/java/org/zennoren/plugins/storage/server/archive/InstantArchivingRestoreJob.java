/*
 * Runs a scheduled restore of one archived time range out of an Iceberg table. The scheduler calls
 * `execute` with a trigger whose `Data` payload names the table, the archive, the inclusive time
 * range, a stream filter and a batch size. `execute` holds a lock on a resource named after this
 * class, hands the work to a fresh restore operation, and maps each outcome to a trigger update: a
 * retry in five seconds when the lock is taken, an error status or a thrown failure on exceptions,
 * cancelled, or finished without a next run. `Config` and `Data` are AutoValue types read and
 * written by Jackson under `TYPE_NAME`, which their builders set on every build.
 */
package org.zennoren.plugins.storage.server.archive;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.auto.value.AutoValue;
import com.google.inject.assistedinject.Assisted;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.iceberg.catalog.TableIdentifier;
import org.zennoren.plugins.archive.job.AlreadyLockedException;
import org.zennoren.plugins.archive.job.ArchiveLockService;
import org.zennoren.plugins.archive.job.ArchiveLockServiceFactory;
import org.zennoren.plugins.storage.common.iceberg.TableIdentifierConverter;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionConfig;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobExecutionException;
import org.zennoren.scheduler.JobTriggerData;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.JobTriggerUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstantArchivingRestoreJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(InstantArchivingRestoreJob.class);
    /**
     * JSON type id for both `Config` and `Data`; each builder writes it into every instance it
     * builds.
     */
    public static final String TYPE_NAME = "instant-archiving-restore-v1";
    /**
     * Delay before re-running a trigger that found the lock already held.
     */
    private static final Duration RETRY_INTERVAL = Duration.ofSeconds(5);

    /**
     * Built-in job definition with a fixed id and an empty `Config`.
     */
    public static final JobDefinitionDto DEFINITION_INSTANCE = JobDefinitionDto.builder()
            .id("649c322ad15aee98093084ef")
            .title("Instant Archiving Restore Job")
            .description("Built-in job definition for instant archiving restores.")
            .config(Config.builder().build())
            .build();

    private final InstantArchivingRestoreOperation.Factory restoreOperationFactory;
    private final ArchiveLockServiceFactory archiveLockServiceFactory;

    /**
     * Assisted-inject factory: the scheduler supplies the definition, and Guice supplies the
     * remaining constructor arguments.
     */
    public interface Factory extends Job.Factory<InstantArchivingRestoreJob> {
        @Override
        InstantArchivingRestoreJob create(JobDefinitionDto jobDefinition);
    }

    @Inject
    public InstantArchivingRestoreJob(@Assisted JobDefinitionDto jobDefinition,
                                      InstantArchivingRestoreOperation.Factory restoreOperationFactory,
                                      ArchiveLockServiceFactory archiveLockServiceFactory) {
        this.restoreOperationFactory = restoreOperationFactory;
        this.archiveLockServiceFactory = archiveLockServiceFactory;
    }

    @Override
    public JobTriggerUpdate execute(JobExecutionContext jobCtx) throws JobExecutionException {
        final JobTriggerDto trigger = jobCtx.trigger();
        // The payload is cast to this job's `Data`. A trigger with no payload fails at once with
        // an error update.
        final Data data = trigger.data()
                .map(d -> (Data) d)
                .orElseThrow(() -> new JobExecutionException("No trigger data present", trigger, JobTriggerUpdate.withError(trigger)));

        // The lock service is closed on every exit path, including the retry and error returns
        // inside.
        try (final ArchiveLockService lockService = archiveLockServiceFactory.create()) {
            // One fixed resource name for all triggers, so restores of different archives also
            // wait on each other.
            final String resource = InstantArchivingRestoreJob.class.getCanonicalName();

            try {
                // Holds the lock under this trigger's id for the rest of the run, or throws
                // `AlreadyLockedException` when another holder has it.
                lockService.acquireAndKeepLock(resource, trigger.id());

                // A new operation for each run, so no restore state carries over between triggers.
                final InstantArchivingRestoreOperation restoreOperation = restoreOperationFactory.create();

                LOG.info("Starting restore of archive <{}/{}> from {} to {} with batch size {}",
                        data.archiveName(), data.archiveId(),
                        data.timestampFrom().atZone(ZoneOffset.UTC), data.timestampTo().atZone(ZoneOffset.UTC),
                        data.batchSize());

                // `jobCtx` is passed along with a progress callback, so the operation can report
                // progress and see cancellation while it runs.
                final InstantArchivingRestoreOperation.Result result = restoreOperation.restoreArchive(
                        data.tableIdentifier(),
                        data.archiveId(), data.archiveName(),
                        data.timestampFrom(), data.timestampTo(), data.streamFilter(),
                        data.batchSize(), jobCtx::updateProgress, jobCtx);

                // Cancellation is checked only after the operation returns. A cancelled run ends
                // with `CANCELLED`, has no next time and skips the summary log.
                if (jobCtx.isCancelled()) {
                    LOG.info("Restore of archive {}/{} cancelled.", data.archiveName(), data.archiveId());
                    return JobTriggerUpdate.withStatusAndNoNextTime(JobTriggerStatus.CANCELLED);
                }

                // The result's status is only logged here; the trigger still finishes normally
                // below whatever it reports.
                LOG.info("Finished restore of archive <{}/{}> in {} - status={} restored-docs={} filtered-docs={} index-failures={}",
                        data.archiveName(), data.archiveId(),
                        DurationFormatUtils.formatDurationHMS(result.duration().toMillis()),
                        result.status(),
                        result.restoredDocuments(),
                        result.filteredDocuments(),
                        result.indexFailures());
            } catch (AlreadyLockedException e) {
                LOG.debug("Resource <{}> already locked, retrying in {} ms", resource, RETRY_INTERVAL.toMillis());

                // Reschedules this same trigger 5000 ms later instead of failing it.
                return jobCtx.jobTriggerUpdates().retryIn(RETRY_INTERVAL.toMillis(), TimeUnit.MILLISECONDS);
            } catch (IOException | IllegalStateException e) {
                // I/O and state failures are rethrown wrapped, with an error update and the
                // original cause attached.
                throw new JobExecutionException("Archive restore failed", trigger, JobTriggerUpdate.withError(trigger), e);
            } catch (IllegalArgumentException e) {
                // Argument failures are logged as a warning and end the trigger with `ERROR`
                // without throwing.
                LOG.warn("Archive restore failed: {}", e.getMessage());

                return JobTriggerUpdate.withStatusAndNoNextTime(JobTriggerStatus.ERROR);
            }
        }

        // One-shot trigger: success leaves no next execution time.
        return JobTriggerUpdate.withoutNextTime();
    }

    @AutoValue
    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Config.Builder.class)
    public static abstract class Config implements JobDefinitionConfig {
        public static Builder builder() {
            return Config.Builder.create();
        }

        @AutoValue.Builder
        public abstract static class Builder implements JobDefinitionConfig.Builder<Builder> {
            @JsonCreator
            public static Builder create() {
                return new AutoValue_InstantArchivingRestoreJob_Config.Builder()
                        .type(TYPE_NAME);
            }

            abstract Config autoBuild();

            /**
             * Setting the type again means a builder obtained any other way still produces a
             * `Config` with the right id.
             */
            public Config build() {
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }

    /**
     * Trigger payload. `ignoreUnknown` lets payloads with extra JSON keys still deserialize.
     */
    @AutoValue
    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Data.Builder.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static abstract class Data implements JobTriggerData {
        /**
         * JSON keys shared by the getters and the builder setters, so both directions use the same
         * names.
         */
        private static final String FIELD_TABLE_IDENTIFIER = "table_identifier";
        private static final String FIELD_ARCHIVE_ID = "archive_id";
        private static final String FIELD_ARCHIVE_NAME = "archive_name";
        private static final String FIELD_TIMESTAMP_FROM = "timestamp_from";
        private static final String FIELD_TIMESTAMP_TO = "timestamp_to";
        private static final String FIELD_STREAM_FILTER = "stream_filter";
        private static final String FIELD_BATCH_SIZE = "batch_size";

        /**
         * Written as a string through the converter; the builder setter reads it back with the
         * matching `FromString` converter.
         */
        @JsonProperty(FIELD_TABLE_IDENTIFIER)
        @JsonSerialize(converter = TableIdentifierConverter.ToString.class)
        public abstract TableIdentifier tableIdentifier();

        @JsonProperty(FIELD_ARCHIVE_ID)
        public abstract String archiveId();

        @JsonProperty(FIELD_ARCHIVE_NAME)
        public abstract String archiveName();

        @JsonProperty(FIELD_TIMESTAMP_FROM)
        public abstract Instant timestampFrom();

        @JsonProperty(FIELD_TIMESTAMP_TO)
        public abstract Instant timestampTo();

        @JsonProperty(FIELD_STREAM_FILTER)
        public abstract Set<String> streamFilter();

        /**
         * A primitive AutoValue property, so a payload without `batch_size` makes `autoBuild` fail
         * with a missing-property error.
         */
        @JsonProperty(FIELD_BATCH_SIZE)
        public abstract int batchSize();

        /**
         * Programmatic entry point that sets every property, including an explicit stream filter.
         */
        public static Data create(final TableIdentifier tableIdentifier,
                                  final String archiveId,
                                  final String archiveName,
                                  final Instant timestampFrom,
                                  final Instant timestampTo,
                                  final Set<String> streamFilter,
                                  final int batchSize) {
            return builder()
                    .type(TYPE_NAME)
                    .tableIdentifier(tableIdentifier)
                    .archiveId(archiveId)
                    .archiveName(archiveName)
                    .timestampFrom(timestampFrom)
                    .timestampTo(timestampTo)
                    .streamFilter(streamFilter)
                    .batchSize(batchSize)
                    .build();
        }

        /**
         * Unlike `Builder.create`, this sets no defaults, so callers must supply `streamFilter`
         * themselves, as `create` above does.
         */
        public static Builder builder() {
            return new AutoValue_InstantArchivingRestoreJob_Data.Builder();
        }

        @AutoValue.Builder
        public static abstract class Builder implements JobTriggerData.Builder<Builder> {
            /**
             * Jackson's entry point. It presets the type and an empty stream filter so payloads
             * without `stream_filter` still build.
             */
            @JsonCreator
            public static Builder create() {
                return new AutoValue_InstantArchivingRestoreJob_Data.Builder()
                        .type(TYPE_NAME)
                        .streamFilter(Set.of());
            }

            @JsonProperty(FIELD_TABLE_IDENTIFIER)
            @JsonDeserialize(converter = TableIdentifierConverter.FromString.class)
            public abstract Builder tableIdentifier(TableIdentifier tableIdentifier);

            @JsonProperty(FIELD_ARCHIVE_ID)
            public abstract Builder archiveId(String archiveId);

            @JsonProperty(FIELD_ARCHIVE_NAME)
            public abstract Builder archiveName(String archiveName);

            @JsonProperty(FIELD_TIMESTAMP_FROM)
            public abstract Builder timestampFrom(Instant timestampFrom);

            @JsonProperty(FIELD_TIMESTAMP_TO)
            public abstract Builder timestampTo(Instant timestampTo);

            @JsonProperty(FIELD_STREAM_FILTER)
            public abstract Builder streamFilter(Set<String> streamFilter);

            @JsonProperty(FIELD_BATCH_SIZE)
            public abstract Builder batchSize(int batchSize);

            abstract Data autoBuild();

            /**
             * Forces the type id before building, whatever the caller set.
             */
            public Data build() {
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }
}
