/*
 * Builds MongoDB queries through mongojack to create and manage archive-related scheduler
 * triggers. createRestoreJob finds the single restore job definition and stores a one-shot trigger
 * carrying ArchiveExecutionJob.Data. The list, get, cancel and acknowledge methods first turn the
 * caller's permissions into query clauses with getPermittedJobs. An empty result means no access,
 * and those methods return empty or 0 without querying. Otherwise they combine the trigger id
 * where given, a data.type match from archivingJobTypesQuery and a job_definition_id match from
 * the permitted clauses.
 */
package org.zennoren.plugins.archive.job;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.zennoren.plugins.archive.capabilities.ArchiveSchedulerCapabilities;
import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.storage.server.archive.InstantArchivingDeletionJob;
import org.zennoren.plugins.storage.server.archive.InstantArchivingRestoreJob;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.schedule.OnceJobSchedule;
import org.graylog2.shared.utilities.StringUtils;
import org.mongojack.DBQuery;

public class ArchivingJobHandler {
    private final DBJobDefinitionService jobDefinitionService;
    private final DBJobTriggerService jobTriggerService;
    private final ArchiveSchedulerCapabilities jobCapabilities;

    @Inject
    public ArchivingJobHandler(DBJobDefinitionService jobDefinitionService,
                               DBJobTriggerService jobTriggerService,
                               ArchiveSchedulerCapabilities jobCapabilities) {
        this.jobDefinitionService = jobDefinitionService;
        this.jobTriggerService = jobTriggerService;
        this.jobCapabilities = jobCapabilities;
    }

    /**
     * Returns the single job definition for the archive restore action.
     */
    private JobDefinitionDto getArchiveRestoreJobDefinition() {
        final List<JobDefinitionDto> definitions = getJobDefinitionForAction(ArchiveExecutionJob.Action.ARCHIVE_RESTORE);
        // Both checks throw IllegalArgumentException, so zero or duplicate restore definitions
        // fail every caller of this method.
        Preconditions.checkArgument(definitions.size() > 0, "No JobDefinition for archiving restore action found!");
        Preconditions.checkArgument(definitions.size() == 1, "More than one JobDefinition for archiving restore action found!");
        return definitions.get(0);
    }

    public List<JobDefinitionDto> getJobDefinitionForAction(ArchiveExecutionJob.Action archiveAction) {
        // f joins the parts into "config.type" and "config.archive_action", the nested keys under
        // which a stored definition's Config fields are matched.
        final String typeField = StringUtils.f("%s.%s", "config", "type");
        final String actionField = StringUtils.f("%s.%s", "config", ArchiveExecutionJob.FIELD_ARCHIVE_ACTION);
        return jobDefinitionService.getByQuery(
                DBQuery.and(
                        DBQuery.is(typeField, ArchiveExecutionJob.TYPE_NAME),
                        DBQuery.is(actionField, archiveAction)
                )
        );
    }

    /**
     * Creates and stores a restore trigger with OnceJobSchedule, so it runs a single time. A
     * definition without an id fails with a NullPointerException carrying the given message.
     * Constraints come from the archive scheduler capabilities.
     */
    public JobTriggerDto createRestoreJob(String archiveId, String archiveBackendId, IndexArchiveMetadata metadata) {
        final JobDefinitionDto jobDefinition = getArchiveRestoreJobDefinition();
        final JobTriggerDto trigger = JobTriggerDto.builder()
                .jobDefinitionType(ArchiveExecutionJob.TYPE_NAME)
                .jobDefinitionId(Objects.requireNonNull(jobDefinition.id(), "Job definition ID cannot be null"))
                .constraints(jobCapabilities.getJobConstraints())
                .data(ArchiveExecutionJob.Data.create(archiveBackendId, archiveId, metadata, ArchiveExecutionJob.Action.ARCHIVE_RESTORE))
                .schedule(OnceJobSchedule.create())
                .build();
        return jobTriggerService.create(trigger);
    }

    /**
     * Returns empty without touching the store when no permission maps to a clause. Otherwise the
     * service's result for a trigger matching the id, an archiving type and a permitted definition
     * is returned.
     */
    public Optional<JobTriggerDto> cancelJob(String triggerId, Set<String> archivingPermissions) {
        final List<DBQuery.Query> typeQuery = getPermittedJobs(archivingPermissions);
        if (typeQuery.isEmpty()) {
            return Optional.empty();
        }
        final DBQuery.Query query = DBQuery.and(
                DBQuery.is("_id", triggerId),
                archivingJobTypesQuery(),
                DBQuery.or(typeQuery.toArray(new DBQuery.Query[0]))
        );
        return jobTriggerService.cancelTriggerByQuery(query);
    }

    /**
     * Acknowledging deletes the trigger, and only finished triggers in COMPLETE, CANCELLED or
     * ERROR match, so triggers in other states are left alone. The result is the deletion count
     * from deleteByQuery, or 0 without access.
     */
    public int acknowledgeJob(String triggerId, Set<String> archivingPermissions) {
        final List<DBQuery.Query> typeQuery = getPermittedJobs(archivingPermissions);
        if (typeQuery.isEmpty()) {
            return 0;
        }
        final DBQuery.Query query = DBQuery.and(
                DBQuery.is("_id", triggerId),
                archivingJobTypesQuery(),
                DBQuery.in("status", JobTriggerStatus.COMPLETE, JobTriggerStatus.CANCELLED, JobTriggerStatus.ERROR),
                DBQuery.or(typeQuery.toArray(new DBQuery.Query[0]))
        );
        return jobTriggerService.deleteByQuery(query);
    }

    private List<DBQuery.Query> getPermittedJobs(Set<String> archivingPermissions) {
        // The restore definition is looked up before permissions are examined, so a missing or
        // duplicated definition throws even for an empty permission set.
        final String archiveRestoreJobId = getArchiveRestoreJobDefinition().id();
        final String restoreJobId = InstantArchivingRestoreJob.DEFINITION_INSTANCE.id();
        final String deleteJobId = InstantArchivingDeletionJob.DEFINITION_INSTANCE.id();

        // Only "archive:restore" maps to a clause, and since the input is a Set it yields at most
        // one. For example, {"archive:restore", "archive:read"} gives one clause covering all
        // three definition ids, while {"archive:read"} gives an empty list.
        return archivingPermissions.stream().map(
                (p) -> {
                    if (p.equals("archive:restore")) {
                        return DBQuery.or(
                                DBQuery.is("job_definition_id", archiveRestoreJobId),
                                DBQuery.is("job_definition_id", restoreJobId),
                                DBQuery.is("job_definition_id", deleteJobId)
                        );
                    }
                    return null;
                }
        ).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public List<JobTriggerDto> listArchiveTriggers(Set<String> archivingPermissions) {
        final List<DBQuery.Query> typeQuery = getPermittedJobs(archivingPermissions);
        if (typeQuery.isEmpty()) {
            return Collections.emptyList();
        }
        final DBQuery.Query query = DBQuery.and(
                archivingJobTypesQuery(),
                DBQuery.or(typeQuery.toArray(new DBQuery.Query[0])));
        // The trigger list is limited by archivingJobTypesQuery and the permitted definition ids.
        // There is no status filter, so finished triggers are included.
        return jobTriggerService.findByQuery(query);
    }

    public Optional<JobTriggerDto> getArchivingTrigger(Set<String> archivingPermissions, String jobId) {
        final List<DBQuery.Query> typeQuery = getPermittedJobs(archivingPermissions);
        if (typeQuery.isEmpty()) {
            return Optional.empty();
        }
        final DBQuery.Query query = DBQuery.and(
                archivingJobTypesQuery(),
                DBQuery.is("_id", jobId),
                DBQuery.or(typeQuery.toArray(new DBQuery.Query[0])));
        // findFirst returns the first match of the query's list, and empty when there is none.
        return jobTriggerService.findByQuery(query).stream().findFirst();
    }

    private static DBQuery.Query archivingJobTypesQuery() {
        // These strings must equal the type values stored in trigger data. The first is
        // ArchiveExecutionJob.TYPE_NAME, and the other two are matched as literals.
        return DBQuery.or(
                DBQuery.is("data.type", ArchiveExecutionJob.TYPE_NAME),
                DBQuery.is("data.type", "instant-archiving-restore-v1"),
                DBQuery.is("data.type", "instant-archiving-delete-v1")
        );
    }
}
