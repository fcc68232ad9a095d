/*
 * Migration that creates the scheduler job definition for the ARCHIVE_RESTORE action. It first
 * looks for a definition whose config type and archive action both match, and returns if it finds
 * one. As a result each run creates at most one definition, and reruns create none.
 */
package org.zennoren.plugins.archive.migrations;

import java.time.ZonedDateTime;

import javax.inject.Inject;

import org.zennoren.plugins.archive.job.ArchiveExecutionJob;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.graylog2.migrations.Migration;
import org.mongojack.DBQuery;

/**
 * Creates the single scheduler job definition that archive restore triggers run under.
 */
public class V20220530173616_CreateArchiveJobDefinition extends Migration {
    private final DBJobDefinitionService jobDefinitionService;

    @Inject
    public V20220530173616_CreateArchiveJobDefinition(DBJobDefinitionService jobDefinitionService) {
        this.jobDefinitionService = jobDefinitionService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-05-30T17:36:16Z");
    }

    @Override
    public void upgrade() {
        // The same lookup as ArchivingJobHandler.getJobDefinitionForAction.
        if (!jobDefinitionService.getByQuery(DBQuery.and(DBQuery.is("config.type", ArchiveExecutionJob.TYPE_NAME),
                DBQuery.is("config." + ArchiveExecutionJob.FIELD_ARCHIVE_ACTION, ArchiveExecutionJob.Action.ARCHIVE_RESTORE))).isEmpty()) {
            // An existing matching definition is kept as is, including any title or description
            // edits.
            return;
        }
        // The action set in this config is the value the lookup above matches on; the two must
        // stay in step, or every run would add another definition.
        jobDefinitionService.save(JobDefinitionDto.builder()
                .title("Archive restore")
                .description("Restores archived indices")
                .config(ArchiveExecutionJob.Config.builder().archiveAction(ArchiveExecutionJob.Action.ARCHIVE_RESTORE).build())
                .build());
    }
}
