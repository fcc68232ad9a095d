/*
 * Keeps the scheduler state of one report in step with its delivery settings. Each report has a
 * job definition found by its "report_id" config field, and each delivery configuration has a cron
 * trigger under it. synchronizeScheduler either reconciles triggers, when delivery is active with
 * at least one configuration, or deletes the definition with all its triggers. Reconciling reads
 * the existing triggers once, deletes those that match no configuration, then installs triggers
 * for configurations that no trigger matches. Unchanged configurations therefore keep their
 * trigger and its timing. A match requires the same cron expression plus equal frequency and
 * time-range data in the trigger.
 */
package org.zennoren.plugins.report.api;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;

import org.zennoren.plugins.report.rest.requests.DeliveryConfiguration;
import org.zennoren.plugins.report.scheduler.ReportDto;
import org.zennoren.plugins.report.scheduler.ReportExecutionJob;
import org.zennoren.scheduler.DBJobDefinitionService;
import org.zennoren.scheduler.DBJobTriggerService;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobScheduleStrategies;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.schedule.CronJobSchedule;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportSchedulingHandler implements ReportSchedulingService {
    private static final Logger LOG = LoggerFactory.getLogger(ReportSchedulingHandler.class);

    /**
     * Persists job definitions. getByConfigField("report_id", id) is the only way this class finds
     * a report's definition.
     */
    private final DBJobDefinitionService jobDefinitionService;
    private final DBJobTriggerService jobTriggerService;
    /**
     * Computes the first fire time of a newly built trigger from its schedule.
     */
    private final JobScheduleStrategies jobScheduleStrategies;

    @Inject
    public ReportSchedulingHandler(DBJobDefinitionService jobDefinitionService,
                                   DBJobTriggerService jobTriggerService,
                                   JobScheduleStrategies jobScheduleStrategies) {
        this.jobDefinitionService = jobDefinitionService;
        this.jobTriggerService = jobTriggerService;
        this.jobScheduleStrategies = jobScheduleStrategies;
    }

    @Override
    public void synchronizeScheduler(ReportConfiguration report) {
        // Both conditions are needed. For example, active=true with an empty configuration list
        // takes the removal path and deletes everything.
        boolean isReportActive = report.delivery().active() && !report.delivery().deliveryConfiguration().isEmpty();
        if (isReportActive) {
            this.updateScheduler(report);
        } else {
            this.removeSchedulerEntries(report.id());
        }
    }

    @Override
    public void removeSchedulerEntries(String reportId) {
        // The lookup yields an Optional. For a report that was never scheduled, or one already
        // removed, nothing happens, so repeated calls are harmless.
        jobDefinitionService.getByConfigField("report_id", reportId).ifPresent(
                jobDefinitionDto -> {
                    // Delete all existing triggers for the report's job definition
                    jobTriggerService.getAllForJob(jobDefinitionDto.id()).stream()
                            .peek(trigger -> LOG.info("Removing job trigger {}, from inactive report {}", trigger.id(), reportId))
                            .forEach(jobTriggerDto -> jobTriggerService.delete(jobTriggerDto.id()));
                    // Delete the job definition
                    LOG.info("Removing job definition {} from inactive report {}", jobDefinitionDto.id(), reportId);
                    // Triggers are deleted before the definition, so none remain pointing at a
                    // deleted definition.
                    jobDefinitionService.delete(jobDefinitionDto.id());
                }
        );
    }

    /**
     * Finds or creates the definition first, because every trigger needs its id.
     */
    private void updateScheduler(ReportConfiguration report) {
        // Find or create the job definition for the report
        final JobDefinitionDto jobDefinition = jobDefinitionService.getByConfigField(
                        "report_id",
                        report.id())
                .orElseGet(() -> createJobDefinition(report));

        final List<DeliveryConfiguration> activeConfigurations = report.delivery().deliveryConfiguration();
        // This single snapshot feeds both steps below. Triggers deleted in the first step stay in
        // the list, but they match no configuration, so they never block an addition.
        final List<JobTriggerDto> existingTriggers = jobTriggerService.getAllForJob(jobDefinition.id());

        // For example, triggers exist for cron A and B and the configurations are A and C: B's
        // trigger is deleted, a trigger for C is installed, and A's trigger is untouched.
        this.removeOutdatedTriggers(existingTriggers, activeConfigurations);
        this.addNewTriggers(report, existingTriggers, activeConfigurations, jobDefinition);
    }

    private void addNewTriggers(ReportConfiguration report,
                                final List<JobTriggerDto> existingTriggers,
                                final List<DeliveryConfiguration> activeConfigurations,
                                final JobDefinitionDto jobDefinition
    ) {
        // The snapshot is not refreshed while installing, so two identical configurations with no
        // existing match each get their own trigger.
        activeConfigurations.stream()
                // Filter configurations that are already managed by existing triggers
                .filter(conf -> existingTriggers.stream().noneMatch(trigger -> matches(trigger, conf)))
                .peek(conf -> LOG.info("Installing new job trigger for configuration {}", conf))
                .forEach(conf -> installJobTrigger(report, conf, jobDefinition));
    }


    private JobTriggerDto installJobTrigger(ReportConfiguration report, DeliveryConfiguration conf, JobDefinitionDto jobDefinition) {
        // Assumes the definition holds a ReportExecutionJob.Config; any other config type throws
        // ClassCastException. The definition was found or created by report id, so reportId()
        // equals report.id().
        final ReportExecutionJob.Config executionJob = (ReportExecutionJob.Config) jobDefinition.config();
        final ReportDto.Builder builder = ReportDto.builder().id(executionJob.reportId());

        // These three values are exactly what matches() compares, so the next sync recognises this
        // trigger as current and keeps it.
        builder.timerangeOverrideEnabled(conf.frequencyConfiguration().overrideWidgetsTimerange());
        builder.frequency(conf.frequency());
        conf.frequencyConfiguration().timerange().ifPresent(builder::timerangeOverride);

        var schedule = CronJobSchedule.builder().cronExpression(conf.getCronExpression());
        // Only the zone ID string is stored. Without a report timezone, the schedule is built
        // without one.
        report.timezone().ifPresent(tz -> schedule.timezone(tz.getID()));

        JobTriggerDto trigger = JobTriggerDto.builder()
                .jobDefinitionId(jobDefinition.id())
                .jobDefinitionType("report-execution-v1")
                .schedule(schedule.build())
                .data(ReportExecutionJob.Data.builder().reportDto(builder.build()).build())
                .status(JobTriggerStatus.RUNNABLE)
                .build();

        final JobTriggerDto.Builder triggerBuilder = trigger.toBuilder();
        // Computed from the fully built trigger so that its cron schedule and time zone apply. If
        // it is empty, start and next time stay unset.
        final Optional<DateTime> startTime = this.jobScheduleStrategies.nextFutureTime(trigger);

        startTime.ifPresent(triggerBuilder::startTime);
        startTime.ifPresent(triggerBuilder::nextTime);

        return this.jobTriggerService.create(triggerBuilder.build());
    }

    private void removeOutdatedTriggers(final List<JobTriggerDto> existingTriggers,
                                        final List<DeliveryConfiguration> deliveryConfiguration) {
        // A trigger with a non-cron schedule, or with data that is not ReportExecutionJob.Data,
        // never matches, so it is always deleted here.
        existingTriggers.stream()
                // Filter out all triggers that have delivery configurations
                .filter(jobTriggerDto -> deliveryConfiguration.stream().noneMatch(conf -> matches(jobTriggerDto, conf)))
                .peek(trigger -> LOG.info("Removing job trigger {}, not needed anymore", trigger.id()))
                .forEach(trigger -> jobTriggerService.delete(trigger.id()));
    }

    /**
     * Compares the cron string first and only then the trigger's payload. A trigger without data
     * yields an empty Optional and so false.
     */
    private boolean matches(JobTriggerDto jobTriggerDto, DeliveryConfiguration conf) {
        if (jobTriggerDto.schedule() instanceof CronJobSchedule) {
            String triggerExpression = ((CronJobSchedule) jobTriggerDto.schedule()).cronExpression();

            if (triggerExpression.equals(conf.getCronExpression())) {
                return jobTriggerDto.data()
                        .filter(data -> data instanceof ReportExecutionJob.Data)
                        .map(data -> ((ReportExecutionJob.Data) data))
                        .map(ReportExecutionJob.Data::reportDto)
                        .filter(data -> Objects.equals(data.timerangeOverrideEnabled(), conf.frequencyConfiguration().overrideWidgetsTimerange()))
                        .filter(data -> Objects.equals(data.frequency(), Optional.of(conf.frequency())))
                        .filter(data -> Objects.equals(data.timerangeOverride(), conf.frequencyConfiguration().timerange()))
                        .isPresent();
            }
        }
        return false;
    }

    /**
     * Title, description and report id are copied from the report. The saved result is returned so
     * the caller uses its stored id.
     */
    private JobDefinitionDto createJobDefinition(ReportConfiguration report) {
        final JobDefinitionDto unsavedJobDefinition = JobDefinitionDto.builder()
                .title(report.title())
                .description(report.description())
                .config(ReportExecutionJob.Config.builder().reportId(report.id()).build())
                .build();
        return this.jobDefinitionService.save(unsavedJobDefinition);
    }

}
