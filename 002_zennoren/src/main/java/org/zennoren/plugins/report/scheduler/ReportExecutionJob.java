/*
 * Runs a scheduled report: when a trigger fires, it loads the report named in the trigger's Data
 * and builds a render configuration with its receivers and a computed time range. It then wraps
 * that configuration in a render system job and submits it. Config links a job definition to a
 * report id, and Data carries a ReportDto in the trigger. Both are bound to TYPE_NAME for JSON.
 * There are three outcomes: with no system user configured it records an audit failure and
 * schedules the next run; if submission hits a concurrency limit it records an audit failure and
 * retries in 60 seconds; otherwise it records an audit success and schedules the next run.
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.validation.constraints.NotBlank;

import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportService;
import org.zennoren.plugins.report.configuration.ReportPluginConfiguration;
import org.zennoren.plugins.report.rest.requests.FrequencyTypes;
import org.zennoren.scheduler.Job;
import org.zennoren.scheduler.JobDefinitionConfig;
import org.zennoren.scheduler.JobDefinitionDto;
import org.zennoren.scheduler.JobExecutionContext;
import org.zennoren.scheduler.JobExecutionException;
import org.zennoren.scheduler.JobTriggerData;
import org.zennoren.scheduler.JobTriggerDto;
import org.zennoren.scheduler.JobTriggerStatus;
import org.zennoren.scheduler.JobTriggerUpdate;
import org.graylog2.audit.AuditActor;
import org.graylog2.audit.AuditEventSender;
import org.graylog2.plugin.indexer.searches.timeranges.AbsoluteRange;
import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;
import org.graylog2.plugin.system.NodeId;
import org.graylog2.system.jobs.SystemJobConcurrencyException;
import org.graylog2.system.jobs.SystemJobManager;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job that executes a {@link ReportDto}
 *
 */
public class ReportExecutionJob implements Job {

    /**
     * Serves as the JSON type name for Config and Data and is forced into their type field by both
     * builders, so it must match the value stored with existing definitions and triggers.
     */
    public static final String TYPE_NAME = "report-execution-v1";

    private static final Logger LOG = LoggerFactory.getLogger(ReportExecutionJob.class);

    /**
     * The log message in execute states "60s" in its text, so a change here should also change
     * that message.
     */
    private static final int CONCURRENCY_RETRY_INTERVAL_SECONDS = 60;

    private final ReportService reportService;
    private final ReportPluginConfiguration pluginConfiguration;
    private final AuditEventSender auditEventSender;
    private final ReportRenderJob.Factory reportRenderJobFactory;
    private final ReportRenderSystemJob.Factory reportRenderSystemJobFactory;
    private final SystemJobManager systemJobManager;
    private final NodeId nodeId;

    @Inject
    public ReportExecutionJob(ReportService reportService,
                              ReportPluginConfiguration pluginConfiguration,
                              AuditEventSender auditEventSender,
                              ReportRenderJob.Factory reportRenderJobFactory,
                              ReportRenderSystemJob.Factory reportRenderSystemJobFactory,
                              SystemJobManager systemJobManager,
                              NodeId nodeId) {
        this.reportService = reportService;
        this.pluginConfiguration = pluginConfiguration;
        this.auditEventSender = auditEventSender;
        this.reportRenderJobFactory = reportRenderJobFactory;
        this.reportRenderSystemJobFactory = reportRenderSystemJobFactory;
        this.systemJobManager = systemJobManager;
        this.nodeId = nodeId;
    }

    public interface Factory extends Job.Factory<ReportExecutionJob> {
        @Override
        ReportExecutionJob create(JobDefinitionDto jobDefinition);
    }

    @Override
    public JobTriggerUpdate execute(JobExecutionContext ctx) throws JobExecutionException {
        final JobTriggerDto trigger = ctx.trigger();

        // An empty trigger payload throws IllegalArgumentException out of execute. A payload of
        // another JobTriggerData type fails the cast.
        final Data reportData = trigger.data()
                .map(d -> (Data)d)
                .orElseThrow(() -> new IllegalArgumentException("Report data not found"));

        // The report is loaded by the id inside the trigger's ReportDto, not by Config.reportId().
        final ReportConfiguration reportConfiguration = this.reportService.load(reportData.reportDto().id());

        final Map<String, Object> auditContext = Collections.singletonMap("title", reportConfiguration.title());

        LOG.info("Starting report generation for: " + reportConfiguration.title());
        // With no user, nothing is rendered and the trigger is scheduled for its next regular
        // time, so this run is skipped rather than retried sooner.
        if (pluginConfiguration.getUser().isEmpty()) {
            LOG.error("Skipping report generation. No system user configured!");
            auditEventSender.failure(AuditActor.system(nodeId), "report:report_create_job:start", auditContext);
            return ctx.jobTriggerUpdates().scheduleNextExecution().toBuilder().status(JobTriggerStatus.RUNNABLE).build();
        }

        // Reports without a timezone use UTC. The range is anchored at the trigger's nextTime
        // rather than the current clock, so a late run still covers the period it was scheduled
        // for.
        DateTimeZone timezone = reportConfiguration.timezone().orElse(DateTimeZone.UTC);
        DateTime triggeredAt = trigger.nextTime().withZone(timezone);

        // The time range may be null when no override applies, and it is passed on as null.
        ReportRenderJobConfiguration config = new ReportRenderJobConfiguration(reportConfiguration.id(),
                reportConfiguration.delivery().userReceivers(),
                reportConfiguration.delivery().emailReceivers(),
                computeTimerange(reportData.reportDto(), triggeredAt));

        ReportRenderJob job = reportRenderJobFactory.create(config);
        ReportRenderSystemJob systemJob = reportRenderSystemJobFactory.create(job);

        // retryIn keeps this same run pending instead of moving on to the next scheduled time, so
        // a busy node delays the report without dropping it.
        try {
            systemJobManager.submit(systemJob);
        } catch (SystemJobConcurrencyException e) {
            LOG.info("Unable to start report generation system job, retrying in 60s");

            auditEventSender.failure(AuditActor.system(nodeId), "report:report_create_job:start", auditContext);
            return ctx.jobTriggerUpdates().retryIn(CONCURRENCY_RETRY_INTERVAL_SECONDS, TimeUnit.SECONDS);
        }
        auditEventSender.success(AuditActor.system(nodeId), "report:report_create_job:start", auditContext);
        return ctx.jobTriggerUpdates().scheduleNextExecution().toBuilder().status(JobTriggerStatus.RUNNABLE).build();
    }

    /**
     * Returns null when the override is off. When it is on, an explicit override range wins, then
     * a range derived from the frequency, and otherwise null. Example: with the override on, no
     * explicit range and DAILY, the result is the day ending at triggeredAt.
     */
    private TimeRange computeTimerange(ReportDto reportDto, DateTime triggeredAt) {

        if (reportDto.timerangeOverrideEnabled()) {

            return reportDto.timerangeOverride().orElseGet(() ->
                    reportDto.frequency().map(freq ->
                            computeTimerangeFromFrequency(triggeredAt, freq))
                            .orElse(null)
            );
        }

        return null;
    }

    /**
     * Builds the period that ends at the trigger time and reaches back one unit of the frequency.
     * Example: HOURLY at 08:00 gives 07:00 to 08:00.
     */
    private AbsoluteRange computeTimerangeFromFrequency(DateTime reportTriggeredAt, FrequencyTypes frequency) {
        final DateTime timerangeFrom;
        switch (frequency) {
            case HOURLY:
                timerangeFrom = reportTriggeredAt.minusHours(1);
                break;
            case DAILY:
                timerangeFrom = reportTriggeredAt.minusDays(1);
                break;
            case WEEKLY:
                timerangeFrom = reportTriggeredAt.minusWeeks(1);
                break;
            // Joda clamps the day of month, so a trigger on the 31st reaches back to the last day
            // of a shorter previous month.
            case MONTHLY:
                timerangeFrom = reportTriggeredAt.minusMonths(1);
                break;

            // Any frequency constant not handled above throws IllegalArgumentException out of
            // execute.
            default:
                throw new IllegalArgumentException("Unexpected frequency " + frequency);
        }

        // triggeredAt carries the report's timezone, so day, week and month steps follow the local
        // calendar. A day that crosses a daylight-saving change can therefore span 23 or 25 hours.
        return AbsoluteRange.create(timerangeFrom, reportTriggeredAt);
    }

    /**
     * The type name lets Jackson choose this class when it reads a job definition's polymorphic
     * config.
     */
    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Config.Builder.class)
    public static abstract class Config implements JobDefinitionConfig {

        public static final String FIELD_REPORT_ID = "report_id";

        @JsonProperty(FIELD_REPORT_ID)
        @NotBlank
        public abstract String reportId();

        public static Builder builder() {
            return Builder.create();
        }

        public abstract Builder toBuilder();

        public static abstract class Builder implements JobDefinitionConfig.Builder<Builder> {

            @JsonCreator
            public static Builder create() {
                return new AutoValue_ReportExecutionJob_Config.Builder()
                        .type(TYPE_NAME);
            }

            @JsonProperty(FIELD_REPORT_ID)
            public abstract Builder reportId(String reportId);

            abstract Config autoBuild();

            public Config build() {
                // Setting the type again here overrides any other value a caller put on a copied
                // or hand-made builder, so a built Config always carries TYPE_NAME.
                type(TYPE_NAME);
                return autoBuild();
            }
        }
    }

    /**
     * Trigger payload type that Jackson picks by TYPE_NAME. execute casts the trigger's data to
     * this class.
     */
    @JsonTypeName(TYPE_NAME)
    @JsonDeserialize(builder = Data.Builder.class)
    public static abstract class Data implements JobTriggerData {

        private static final String FIELD_REPORT_DTO = "report_dto";

        @JsonProperty(FIELD_REPORT_DTO)
        public abstract ReportDto reportDto();

        public static Builder builder() {
            return Builder.create();
        }

        public abstract Builder toBuilder();

        public static abstract class Builder implements JobTriggerData.Builder<Builder> {
            @JsonCreator
            public static Builder create() {
                return new AutoValue_ReportExecutionJob_Data.Builder()
                        .type(TYPE_NAME);
            }

            @JsonProperty(FIELD_REPORT_DTO)
            public abstract Builder reportDto(ReportDto reportDto);

            abstract Data autoBuild();

            public Data build() {
                // Resetting the type here guarantees that built Data always carries TYPE_NAME,
                // whatever type was set earlier on the builder.
                type(TYPE_NAME);
                return autoBuild();
            }
        }

    }

}
