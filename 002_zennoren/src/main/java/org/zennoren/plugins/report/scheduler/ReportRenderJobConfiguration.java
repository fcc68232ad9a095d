package org.zennoren.plugins.report.scheduler;

import java.util.List;

import javax.annotation.Nullable;

import org.graylog2.plugin.indexer.searches.timeranges.TimeRange;

/**
 * One report generation: the report, its receivers, and the time range that overrides the
 * widgets' ranges (null: the widgets keep theirs).
 */
public record ReportRenderJobConfiguration(String reportId, List<String> userReceivers, List<String> emailReceivers,
                                           @Nullable TimeRange timeRange) {
}
