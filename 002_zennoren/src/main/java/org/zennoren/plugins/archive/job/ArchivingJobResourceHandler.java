/*
 * Exposes archive-related scheduler triggers through the generic job resource interface, gated on
 * whether the user holds the archive create and/or restore permission. Each operation first
 * computes that permission set and hands it to ArchivingJobHandler, which does the actual listing,
 * lookup, cancelling and acknowledging. Listing and lookup return an empty result without calling
 * the handler when the set is empty, while cancel and acknowledge always pass the set through.
 * getTriggerDetails picks a formatter by the runtime type of the trigger's data and returns info
 * text, a description and a job class name.
 */
package org.zennoren.plugins.archive.job;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.zennoren.plugins.archive.metadata.IndexArchiveMetadata;
import org.zennoren.plugins.storage.server.InstantArchivingService;
import org.zennoren.plugins.storage.server.archive.InstantArchivingDeletionJob;
import org.zennoren.plugins.storage.server.archive.InstantArchivingRestoreJob;
import org.zennoren.scheduler.JobTriggerData;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.rest.JobResourceHandler;
import org.zennoren.scheduler.rest.JobTriggerDetails;
import org.zennoren.security.UserContext;
import org.graylog2.shared.utilities.StringUtils;

public class ArchivingJobResourceHandler implements JobResourceHandler {
    /**
     * Does the trigger queries and state changes; this class only supplies the permission set and
     * formats details.
     */
    private final ArchivingJobHandler archivingJobHandler;

    @Inject
    public ArchivingJobResourceHandler(ArchivingJobHandler archivingJobHandler) {
        this.archivingJobHandler = archivingJobHandler;
    }

    @Override
    public List<JobTriggerDto> listAllJobs(UserContext userContext) {
        final Set<String> archivingPermissions = getArchivingPermissions(userContext);
        // An empty set means the user has neither archive permission, so an empty immutable list
        // is returned.
        if (archivingPermissions.isEmpty()) {
            return ImmutableList.of();
        }
        return archivingJobHandler.listArchiveTriggers(archivingPermissions);
    }

    @Override
    public Optional<JobTriggerDto> getJob(UserContext userContext, String jobId) {
        final Set<String> archivingPermissions = getArchivingPermissions(userContext);
        if (archivingPermissions.isEmpty()) {
            return Optional.empty();
        }
        return archivingJobHandler.getArchivingTrigger(archivingPermissions, jobId);
    }

    @Override
    public Optional<JobTriggerDto> cancelJob(UserContext userContext, String jobId) {
        // The permission set is passed even when empty, so any refusal for unpermitted users is up
        // to the handler.
        return archivingJobHandler.cancelJob(jobId, getArchivingPermissions(userContext));
    }

    @Override
    public int acknowledgeJob(UserContext userContext, String jobId) {
        // The int from the handler is returned unchanged.
        return archivingJobHandler.acknowledgeJob(jobId, getArchivingPermissions(userContext));
    }

    @Override
    public JobTriggerDetails getTriggerDetails(JobTriggerDto trigger) {
        // A trigger without data fails with a RuntimeException instead of producing details.
        final JobTriggerData triggerData = trigger.data().orElseThrow(() -> new RuntimeException("Archiving Trigger without Data"));
        if (triggerData instanceof ArchiveExecutionJob.Data) {
            final ArchiveExecutionJob.Data data = (ArchiveExecutionJob.Data) triggerData;
            return getArchiveExecutionDetails(trigger, data);
        } else if (triggerData instanceof InstantArchivingRestoreJob.Data) {
            final InstantArchivingRestoreJob.Data data = (InstantArchivingRestoreJob.Data) triggerData;
            return getInstantArchivingRestoreDetails(trigger, data);
        } else if (triggerData instanceof InstantArchivingDeletionJob.Data) {
            final InstantArchivingDeletionJob.Data data = (InstantArchivingDeletionJob.Data) triggerData;
            return getInstantArchivingDeletionDetails(trigger, data);
        } else {
            // Data of any other type gets a placeholder: empty info, "Unknown job" as the
            // description and "unknown" as the job name.
            return JobTriggerDetails.create("", "Unknown job", "unknown", true);
        }
    }

    private JobTriggerDetails getArchiveExecutionDetails(final JobTriggerDto trigger, final ArchiveExecutionJob.Data archiveData) {
        final IndexArchiveMetadata metadata = archiveData.archiveMetadata();
        // The description embeds the action's string form, e.g. "Archive ARCHIVE_CREATE Job".
        final String description = StringUtils.f("Archive %s Job", archiveData.archiveAction());
        final String info;
        // The job name starts as "unknown" and keeps that value for any action other than create
        // or restore; info is final, so every branch must assign it exactly once.
        String systemJobName = "unknown";
        switch (archiveData.archiveAction()) {
            case ARCHIVE_CREATE:
                info = "";
                systemJobName = "org.zennoren.plugins.archive.job.ArchiveCreateSystemJob";
                break;
            case ARCHIVE_RESTORE:
                systemJobName = "org.zennoren.plugins.archive.job.ArchiveRestoreSystemJob";
                // Only COMPLETE gives the past tense; every other status reads "Restoring".
                final String verb = trigger.status().equals(JobTriggerStatus.COMPLETE) ? "Restored" : "Restoring";
                // For example, a complete restore of 120 documents from index "a" gives "Restored
                // 120 documents from archived index: a".
                info = StringUtils.f("%s %d documents from archived index: %s", verb, metadata.documentCount(), metadata.indexName());
                break;
            default:
                info = "";
        }
        return JobTriggerDetails.create(info, description, systemJobName, true);
    }

    private JobTriggerDetails getInstantArchivingRestoreDetails(final JobTriggerDto trigger, final InstantArchivingRestoreJob.Data archiveData) {
        final String description = "Instant Archiving Restore Job for archive <%s/%s>".formatted(
                archiveData.archiveName(), archiveData.archiveId()
        );
        // The job name is taken from the job class itself rather than a hard-coded string.
        final String systemJobName = InstantArchivingRestoreJob.class.getName();
        final String verb = trigger.status().equals(JobTriggerStatus.COMPLETE) ? "Restored" : "Restoring";
        // The info text shows the archive's name and ID and the restore's timestampFrom and
        // timestampTo, in that order.
        final String info = "%s data for instant archive <%s/%s> from %s to %s".formatted(
                verb, archiveData.archiveName(), archiveData.archiveId(), archiveData.timestampFrom(), archiveData.timestampTo()
        );
        return JobTriggerDetails.create(info, description, systemJobName, true);
    }

    private JobTriggerDetails getInstantArchivingDeletionDetails(final JobTriggerDto trigger, final InstantArchivingDeletionJob.Data archiveData) {
        // The same shortened identifiers feed both texts; the list renders through its toString,
        // e.g. "<[a, b]>".
        final List<String> tableIdentifiers = InstantArchivingService.getShortenedTableIdentifiers(archiveData.tableIdentifiers());
        final String description = "Instant Archiving Deletion Job for indices <%s>".formatted(tableIdentifiers);
        final String systemJobName = InstantArchivingDeletionJob.class.getName();
        final String verb = trigger.status().equals(JobTriggerStatus.COMPLETE) ? "Deleted" : "Deleting";
        final String info = "%s data for instant archives <%s>".formatted(verb, tableIdentifiers);
        return JobTriggerDetails.create(info, description, systemJobName, true);
    }


    /**
     * Returns a set with zero, one or both of the two permission strings, depending on which ones
     * isPermitted accepts.
     */
    private Set<String> getArchivingPermissions(UserContext userContext) {
        return Stream.of("archive:create", "archive:restore")
                .filter(userContext::isPermitted)
                .collect(Collectors.toSet());
    }

}
