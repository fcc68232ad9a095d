/*
 * Migration that registers active reports with the generic job scheduler once per cluster. It
 * streams all reports and keeps those with active delivery. It calls synchronizeScheduler on each
 * as it passes, collects their ids, and records them in a MigrationCompleted cluster-config entry.
 * Later runs return at once when that entry exists.
 */
package org.zennoren.plugins.report.migrations;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.ZonedDateTime;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.graylog2.migrations.Migration;
import org.graylog2.plugin.cluster.ClusterConfigService;
import org.zennoren.plugins.report.api.ReportConfiguration;
import org.zennoren.plugins.report.api.ReportSchedulingService;
import org.zennoren.plugins.report.api.ReportService;

/**
 * Gives every stored report with active delivery its job definition and cron triggers in the
 * generic job scheduler.
 */
public class V20220726114700_ReportsGenericScheduler extends Migration {
    private final ReportService reportService;
    private final ReportSchedulingService schedulingService;
    private final ClusterConfigService clusterConfigService;

    @Inject
    public V20220726114700_ReportsGenericScheduler(ReportService reportService, ReportSchedulingService schedulingService,
                                                   ClusterConfigService clusterConfigService) {
        this.reportService = reportService;
        this.schedulingService = schedulingService;
        this.clusterConfigService = clusterConfigService;
    }

    @Override
    public ZonedDateTime createdAt() {
        return ZonedDateTime.parse("2022-07-26T11:47:00Z");
    }

    @Override
    public void upgrade() {
        // A record left by an earlier run, even one listing zero reports, skips the whole
        // migration.
        if (clusterConfigService.get(MigrationCompleted.class) != null) {
            return;
        }
        // peek runs synchronizeScheduler for every active report because toSet consumes the whole
        // stream; reports with inactive delivery are never touched. If a synchronization throws,
        // nothing is recorded and a later run repeats every active report.
        final Set<String> ids = reportService.list().stream().filter(report -> report.delivery().active())
                .peek(schedulingService::synchronizeScheduler)
                .map(ReportConfiguration::id).collect(Collectors.toSet());
        // The count equals the size of the id set, e.g. three active reports out of ten give count
        // 3 and their three ids.
        clusterConfigService.write(MigrationCompleted.create(ids.size(), ids));
    }

    /**
     * Stored in cluster config as the completion marker. upgrade only checks whether it exists.
     */
    @JsonAutoDetect
    public static abstract class MigrationCompleted {
        @JsonProperty("modified_reports_count")
        public abstract long modifiedReportsCount();

        @JsonProperty("modified_reports_ids")
        public abstract Set<String> modifiedReportsIds();

        /**
         * Jackson calls create when it reads the marker back from cluster config, using the same
         * JSON names the accessors write.
         */
        @JsonCreator
        public static MigrationCompleted create(@JsonProperty("modified_reports_count") long modifiedReportsCount,
                                                @JsonProperty("modified_reports_ids") Set<String> modifiedReportsIds) {
            return new AutoValue_V20220726114700_ReportsGenericScheduler_MigrationCompleted(modifiedReportsCount, modifiedReportsIds);
        }
    }
}
