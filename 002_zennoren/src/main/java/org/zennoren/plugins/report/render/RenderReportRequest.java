/*
 * Value that describes one render job: the report id and an optional absolute time range.
 * forReport returns a builder with the id already set, so callers only add timeRange before build.
 * Passing null to timeRange leaves the range empty.
 */
package org.zennoren.plugins.report.render;

import java.util.Optional;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

import org.graylog2.plugin.indexer.searches.timeranges.AbsoluteRange;

@AutoValue
public abstract class RenderReportRequest {
    abstract public String reportId();

    abstract public Optional<AbsoluteRange> timeRange();

    public static Builder forReport(String reportId) {
        return new AutoValue_RenderReportRequest.Builder().reportId(reportId);
    }

    @AutoValue.Builder
    public abstract static class Builder {
        abstract public Builder reportId(String reportId);

        abstract public Builder timeRange(@Nullable AbsoluteRange timeRange);

        abstract public RenderReportRequest build();
    }
}
