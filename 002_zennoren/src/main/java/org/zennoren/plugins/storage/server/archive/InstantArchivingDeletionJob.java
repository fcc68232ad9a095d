/*
 * Scheduler job that either deletes a time range from archive tables or drops them entirely.
 * execute casts the trigger's payload to Data, takes a lock on a resource named after this class,
 * tagged with the trigger id, and passes the tables and the range to an
 * InstantArchivingDeletionOperation created for that run, forwarding progress to the context. If
 * the lock is contended, the trigger is rescheduled after RETRY_INTERVAL. An
 * IllegalArgumentException ends the trigger with ERROR status, and success completes it with no
 * next run. Config and Data are the Jackson-mapped definition config and trigger payload, and both
 * builders pin their type to TYPE_NAME.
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

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.inject.Inject;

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

/**
 * A job that deletes a time interval or a full archive.
 */
public class InstantArchivingDeletionJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(InstantArchivingDeletionJob.class);

    /**
     * Serves as the Jackson type name for both Config and Data, and as the type value their
     * builders force in build().
     */
    public static final String TYPE_NAME = "instant-archiving-delete-v1";

    /**
     * Delay before the scheduler retries a trigger whose lock is held elsewhere; this is 5000 ms
     * when passed to retryIn.
     */
    private final static Duration RETRY_INTERVAL = Duration.ofSeconds(5);

    /**
     * Built-in job definition with a fixed id, whose config carries nothing beyond the type.
     */
    public static final JobDefinitionDto DEFINITION_INSTANCE = JobDefinitionDto.builder()
            .id("64a66741cb3275652764c832")
            .title("Instant Archiving Deletion Job")
            .description("Built-in job definition for instant archiving deletions.")
            .config(InstantArchivingDeletionJob.Config.builder().build())
            .build();

    private final InstantArchivingDeletionOperation.Factory deletionOperationFactory;
    private final ArchiveLockServiceFactory archiveLockServiceFactory;


    public interface Factory extends Job.Factory<InstantArchivingDeletionJob> {
        InstantArchivingDeletionJob create(JobDefinitionDto job);
    }

    /**
     * Only the factories are kept, and a fresh deletion operation and lock service are created on
     * each execution.
     */
    @Inject
    public InstantArchivingDeletionJob(@Assisted JobDefinitionDto jobDefinition, InstantArchivingDeletionOperation.Factory deletionOperationFactory,
                                       ArchiveLockServiceFactory archiveLockServiceFactory) {

        this.deletionOperationFactory = deletionOperationFactory;
        this.archiveLockServiceFactory = archiveLockServiceFactory;
    }


    @Override
    public JobTriggerUpdate execute(JobExecutionContext ctx) throws JobExecutionException {
        final JobTriggerDto trigger = ctx.trigger();

        // The payload is cast to this job's Data. If the trigger has no data, the run fails with a
        // JobExecutionException that carries an error update for the trigger.
        final Data data = trigger.data()
                .map(d -> (Data) d)
                .orElseThrow(() -> new JobExecutionException("No trigger data present", trigger, JobTriggerUpdate.withError(trigger)));

        // try-with-resources closes the lock service on every exit path, including the retry and
        // error returns below.
        try (final ArchiveLockService lockService = archiveLockServiceFactory.create()) {
            final String resource = InstantArchivingDeletionJob.class.getCanonicalName();
            try {
                // The lock is taken before any operation is created or any table is touched, so a
                // contended lock leaves all archives unchanged.
                lockService.acquireAndKeepLock(resource, trigger.id());
                InstantArchivingDeletionOperation deleteOperation = deletionOperationFactory.create();

                String archives = data.tableIdentifiers().stream().map(TableIdentifier::name).collect(Collectors.joining(", "));
                // The range is logged only for partial deletes, because full deletes may carry
                // null timestamps and atZone would fail on them.
                if (data.fullDelete()) {
                    LOG.info("Starting full deletion of archives <{}>", archives);
                } else {
                    LOG.info("Starting deletion of archives <{}> from {} to {}",
                            archives, data.timestampFrom().atZone(ZoneOffset.UTC), data.timestampTo().atZone(ZoneOffset.UTC));
                }
                // ctx::updateProgress receives the percentage values that the operation reports
                // after each table.
                deleteOperation.deleteArchive(data.tableIdentifiers(), data.timestampFrom(), data.timestampTo(), data.fullDelete(), ctx::updateProgress);
            } catch (AlreadyLockedException e) {
                LOG.debug("Resource <{}> already locked, retrying in {} ms", resource, RETRY_INTERVAL.toMillis());
                // The trigger is rescheduled instead of failed, so it runs again after
                // RETRY_INTERVAL, which is 5000 ms.
                return ctx.jobTriggerUpdates().retryIn(RETRY_INTERVAL.toMillis(), TimeUnit.MILLISECONDS);
            } catch (IllegalArgumentException e) {
                LOG.warn("Archives deletion failed: {}", e.getMessage());
                // Raised for a missing table or an Iceberg rejection. The trigger ends as ERROR
                // with no further run, and any tables processed before the failure stay deleted.
                return JobTriggerUpdate.withStatusAndNoNextTime(JobTriggerStatus.ERROR);
            }
        }

        // The successful path schedules no further run of this trigger.
        return JobTriggerUpdate.withoutNextTime();
    }

    @AutoValue
    @JsonTypeName(InstantArchivingDeletionJob.TYPE_NAME)
    @JsonDeserialize(builder = Config.Builder.class)
    public abstract static class Config implements JobDefinitionConfig {

        public static Builder builder() {
            return Builder.create();
        }

        @AutoValue.Builder
        public abstract static class Builder implements JobDefinitionConfig.Builder<Builder> {
            @JsonCreator
            public static Builder create() {
                // The type is preset so that a Config deserialized through this creator always
                // starts with this job's type.
                return new AutoValue_InstantArchivingDeletionJob_Config.Builder()
                        .type(TYPE_NAME);
            }

            abstract Config autoBuild();

            /**
             * type is set again just before autoBuild, so any type value read from input is
             * overwritten with TYPE_NAME.
             */
            public Config build() {
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }

    /**
     * Data for the instant archiving deletion job.
     */
    @AutoValue
    @JsonTypeName(InstantArchivingDeletionJob.TYPE_NAME)
    @JsonDeserialize(builder = Data.Builder.class)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public abstract static class Data implements JobTriggerData {
        /**
         * The JSON keys are shared by the accessors for writing and by the builder setters for
         * reading, which keeps both directions in step.
         */
        private static final String FIELD_TABLES = "tables";
        private static final String FIELD_TIMESTAMP_FROM = "timestamp_from";
        private static final String FIELD_TIMESTAMP_TO = "timestamp_to";
        private static final String FIELD_FULL_DELETE = "full_delete";

        @JsonSerialize(converter = TableIdentifierConverter.ToListOfStrings.class)
        @JsonProperty(FIELD_TABLES)
        public abstract List<TableIdentifier> tableIdentifiers();

        @JsonProperty(FIELD_TIMESTAMP_FROM)
        @Nullable
        public abstract Instant timestampFrom();

        @JsonProperty(FIELD_TIMESTAMP_TO)
        @Nullable
        public abstract Instant timestampTo();

        @JsonProperty(FIELD_FULL_DELETE)
        public abstract boolean fullDelete();

        /**
         * When fullDelete is true, both timestamps may be null. When it is false, both must be
         * non-null, or the deletion operation throws a NullPointerException.
         */
        public static Data create(List<TableIdentifier> tableIdentifiers,
                                  @Nullable Instant timestampFrom,
                                  @Nullable Instant timestampTo,
                                  boolean fullDelete) {
            return Data.builder()
                    .type(TYPE_NAME)
                    .tableIdentifiers(tableIdentifiers)
                    .timestampFrom(timestampFrom)
                    .timestampTo(timestampTo)
                    .fullDelete(fullDelete)
                    .build();
        }

        /**
         * Unlike create(), this builder does not preset fullDelete, so autoBuild fails unless the
         * caller sets it explicitly.
         */
        public static Builder builder() {
            return new AutoValue_InstantArchivingDeletionJob_Data.Builder();
        }

        @AutoValue.Builder
        public abstract static class Builder implements JobTriggerData.Builder<Builder> {
            @JsonCreator
            public static Builder create() {
                return new AutoValue_InstantArchivingDeletionJob_Data.Builder()
                        .fullDelete(false)
                        .type(TYPE_NAME);
            }

            /**
             * Reads "tables" as a list of strings and converts them to TableIdentifier values,
             * mirroring the serializing converter on the accessor.
             */
            @JsonDeserialize(converter = TableIdentifierConverter.FromListOfStrings.class)
            @JsonProperty(FIELD_TABLES)
            public abstract Builder tableIdentifiers(List<TableIdentifier> tableIdentifiers);

            @JsonProperty(FIELD_TIMESTAMP_FROM)
            public abstract Builder timestampFrom(@Nullable Instant timestampFrom);

            @JsonProperty(FIELD_TIMESTAMP_TO)
            public abstract Builder timestampTo(@Nullable Instant timestampTo);

            @JsonProperty(FIELD_FULL_DELETE)
            public abstract Builder fullDelete(boolean fullDelete);

            abstract Data autoBuild();

            /**
             * type is forced back to TYPE_NAME before validation, whatever value was set earlier.
             */
            public Data build() {
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }
}
