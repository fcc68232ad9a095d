/*
 * Runs one archive scheduler trigger. execute reads the trigger's Data and looks up the backend
 * config by its backendId. It then opens a lock service and switches on the archive action from
 * the job definition's Config. A restore takes the lock and hands the work to an ArchiveRestoreJob
 * built for that backend and context; any other action only logs a warning and ends with ERROR.
 * Config travels with the job definition and Data with each trigger, and Jackson deserializes both
 * through builders that stamp TYPE_NAME as their type.
 */
package org.zennoren.plugins.archive.job;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;
import com.google.inject.assistedinject.Assisted;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.validation.constraints.NotNull;

import org.zennoren.plugins.archive.backends.ArchiveBackendConfig;
import org.zennoren.plugins.archive.backends.ArchiveBackendService;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionConfig;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobExecutionException;
import org.zennoren.scheduler.JobTriggerData;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.JobTriggerUpdate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArchiveExecutionJob implements Job {
    private static final Logger LOG = LoggerFactory.getLogger(ArchiveExecutionJob.class);

    static public final String TYPE_NAME = "archive-execution-v1";
    static public final String FIELD_ARCHIVE_ACTION = "archive_action";

    /**
     * Jackson reads and writes the constants as "archive_restore" and "archive_create". toString
     * gives a short form, so the warning in execute for ARCHIVE_CREATE logs "Unsupported Archiving
     * action <create>".
     */
    public enum Action {
        @JsonProperty("archive_restore")
        ARCHIVE_RESTORE,

        @JsonProperty("archive_create")
        ARCHIVE_CREATE;

        @Override
        public String toString() {
            switch (this) {
                case ARCHIVE_RESTORE:
                    return "restore";
                case ARCHIVE_CREATE:
                    return "create";
                // With only two constants this branch is not reached unless a constant is added
                // without its own case.
                default:
                    return "unknown";
            }
        }
    }


    /**
     * Milliseconds, passed to retryIn with TimeUnit.MILLISECONDS when the restore lock cannot be
     * acquired.
     */
    private static final long RETRY_INTERVAL = 5000L;


    public interface Factory extends Job.Factory<ArchiveExecutionJob> {
        @Override
        ArchiveExecutionJob create(JobDefinitionDto jobDefinition);
    }

    private final ArchiveRestoreJob.Factory archiveRestoreJobFactory;
    private final ArchiveBackendService archiveBackendService;
    private final ArchiveLockServiceFactory archiveLockServiceFactory;

    /**
     * The assisted job definition satisfies the factory's create signature but is not kept;
     * execute reads the definition from the execution context instead.
     */
    @Inject
    public ArchiveExecutionJob(ArchiveRestoreJob.Factory archiveRestoreJobFactory,
                               @Assisted JobDefinitionDto jobDefinition,
                               ArchiveBackendService archiveBackendService,
                               ArchiveLockServiceFactory archiveLockServiceFactory) {
        this.archiveRestoreJobFactory = archiveRestoreJobFactory;
        this.archiveBackendService = archiveBackendService;
        this.archiveLockServiceFactory = archiveLockServiceFactory;
    }


    @Override
    public JobTriggerUpdate execute(JobExecutionContext ctx) throws JobExecutionException {
        LOG.debug("Job execute called {}", ctx);
        // The trigger data is cast to Data, so a trigger carrying another JobTriggerData type
        // fails here with a ClassCastException rather than the error below.
        Optional<Data> data = ctx.trigger().data().map(d -> (Data)d);

        if (!data.isPresent()) {
            throw new JobExecutionException(
                    "No data for ArchiveJob present",
                    ctx.trigger(),
                    JobTriggerUpdate.withError(ctx.trigger())
            );
        }

        // The backend is resolved before any lock is opened, so an unknown backend id fails the
        // trigger without touching the lock service.
        Optional<ArchiveBackendConfig> backendConfig = archiveBackendService.get(data.get().backendId());
        if (!backendConfig.isPresent()) {
            throw new JobExecutionException(
                    "No backend for ArchiveJob present",
                    ctx.trigger(),
                    JobTriggerUpdate.withError(ctx.trigger())
            );
        }
        // jobStatus starts as ERROR, so a branch that never assigns it, such as the
        // unsupported-action default, still finishes with ERROR.
        Config jobDefinitionConfig = (Config) ctx.definition().config();
        JobTriggerStatus jobStatus = JobTriggerStatus.ERROR;
        // try-with-resources closes the lock service only after the inner finally has already
        // called releaseLock.
        try (ArchiveLockService archiveLockService = archiveLockServiceFactory.create()) {
            try {
                switch (jobDefinitionConfig.archiveAction()) {
                    case ARCHIVE_RESTORE:
                        // Try to get a lock for restoring from archive.
                        archiveLockService.acquireAndKeepLock(ArchiveRestoreJob.class.getCanonicalName(), ctx.trigger().id());
                        // The restore job receives the resolved backend config and the whole
                        // context, which it uses later to check for cancellation.
                        ArchiveRestoreJob archiveRestoreJob = archiveRestoreJobFactory.create(backendConfig.get(), ctx);
                        // Whatever status the restore returns (COMPLETE, CANCELLED or ERROR)
                        // becomes the final trigger status.
                        jobStatus = archiveRestoreJob.run(data.get().archiveMetadata());
                        break;
                    default:
                        LOG.warn("Unsupported Archiving action <{}>", jobDefinitionConfig.archiveAction());
                        break;
                }
            } catch (AlreadyLockedException e) {
                // Request a retry in 5 seconds.
                return ctx.jobTriggerUpdates().retryIn(RETRY_INTERVAL, TimeUnit.MILLISECONDS);
            } finally {
                // always release the lock
                archiveLockService.releaseLock();
            }
        }

        // No next time is set, so each trigger is one-shot and finishes with the status the switch
        // produced.
        return JobTriggerUpdate.withStatusAndNoNextTime(jobStatus);
    }

    /**
     * Job-definition config. Its archive_action field is stored under config.archive_action, and
     * ArchivingJobHandler queries that key to find the restore definition.
     */
    @AutoValue
    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Config.Builder.class)
    public static abstract class Config implements JobDefinitionConfig {

        @JsonProperty(FIELD_ARCHIVE_ACTION)
        @NotNull
        public abstract Action archiveAction();

        public static Builder builder() {
            return ArchiveExecutionJob.Config.Builder.create();
        }

        @AutoValue.Builder
        public static abstract class Builder implements JobDefinitionConfig.Builder<ArchiveExecutionJob.Config.Builder> {
            /**
             * Jackson starts every deserialization from this builder, so the type is already set
             * before any JSON properties are applied.
             */
            @JsonCreator
            public static ArchiveExecutionJob.Config.Builder create() {
                return new AutoValue_ArchiveExecutionJob_Config.Builder().type(TYPE_NAME);
            }

            @JsonProperty(FIELD_ARCHIVE_ACTION)
            public abstract ArchiveExecutionJob.Config.Builder archiveAction(@NotNull Action archiveAction);

            abstract ArchiveExecutionJob.Config autoBuild();

            /**
             * build sets the type again, so a builder obtained in any other way still produces a
             * Config of TYPE_NAME.
             */
            public ArchiveExecutionJob.Config build() {
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }

    /**
     * Per-trigger payload: the backend to read from, the archive id, the index metadata and an
     * action. execute dispatches on the definition's Config action, not on the archiveAction
     * stored here.
     */
    @AutoValue
    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Data.Builder.class)
    public static abstract class Data implements JobTriggerData {
        private static final String FIELD_BACKEND_ID = "backend_id";
        private static final String FIELD_ARCHIVE_ID = "archive_id";
        private static final String FIELD_ARCHIVE_METADATA = "archive_metadata";
        private static final String FIELD_ARCHIVE_ACTION = "archive_action";

        @JsonProperty(FIELD_BACKEND_ID)
        public abstract String backendId();
        @JsonProperty(FIELD_ARCHIVE_ID)
        public abstract String archiveId();
        @JsonProperty(FIELD_ARCHIVE_METADATA)
        public abstract IndexArchiveMetadata archiveMetadata();
        @JsonProperty(FIELD_ARCHIVE_ACTION)
        public abstract Action archiveAction();

        /**
         * Convenience used when a restore trigger is created. All four values go through the
         * generated builder, which carries the same type checks as Jackson's path.
         */
        public static Data create(String backendId,
                                  String archiveId,
                                  IndexArchiveMetadata archiveMetadata,
                                  Action archivingAction) {
            return Data.builder()
                    .type(TYPE_NAME)
                    .backendId(backendId)
                    .archiveId(archiveId)
                    .archiveMetadata(archiveMetadata)
                    .archiveAction(archivingAction)
                    .build();
        }

        /**
         * Unlike Builder.create, this builder starts without a type, and build is what fills it
         * in.
         */
        public static Data.Builder builder() {
            return new AutoValue_ArchiveExecutionJob_Data.Builder();
        }

        @AutoValue.Builder
        public static abstract class Builder implements JobTriggerData.Builder<Data.Builder> {
            @JsonCreator
            public static Data.Builder create() {
                return new AutoValue_ArchiveExecutionJob_Data.Builder().type(TYPE_NAME);
            }

            @JsonProperty(FIELD_BACKEND_ID)
            public abstract Builder backendId(String backendId);
            @JsonProperty(FIELD_ARCHIVE_ID)
            public abstract Builder archiveId(String archiveId);
            @JsonProperty(FIELD_ARCHIVE_METADATA)
            public abstract Builder archiveMetadata(IndexArchiveMetadata archiveMetadata);
            @JsonProperty(FIELD_ARCHIVE_ACTION)
            public abstract Builder archiveAction(Action archivingAction);

            abstract Data autoBuild();

            public Data build() {
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }
}
