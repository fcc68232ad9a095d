/*
 * Immutable value that holds a report id and an optional absolute time range. A nested builder
 * checks the id and turns a null range into an empty Optional. equals accepts any
 * RenderReportRequest and compares both properties, and hashCode combines the same two, so equal
 * requests hash alike.
 */
package org.zennoren.plugins.report.render;

import java.util.Optional;

import javax.annotation.Nullable;

import org.graylog2.plugin.indexer.searches.timeranges.AbsoluteRange;

final class AutoValue_RenderReportRequest extends RenderReportRequest {

  private final String reportId;

  private final Optional<AbsoluteRange> timeRange;

  /**
   * The constructor is private, so instances come only from Builder.build, which has already
   * rejected a null id; neither field is ever null.
   */
  private AutoValue_RenderReportRequest(
      String reportId,
      Optional<AbsoluteRange> timeRange) {
    this.reportId = reportId;
    this.timeRange = timeRange;
  }

  @Override
  public String reportId() {
    return reportId;
  }

  @Override
  public Optional<AbsoluteRange> timeRange() {
    return timeRange;
  }

  @Override
  public String toString() {
    return "RenderReportRequest{"
        + "reportId=" + reportId + ", "
        + "timeRange=" + timeRange
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RenderReportRequest) {
      RenderReportRequest that = (RenderReportRequest) o;
      // The comparison reads the other object through its accessors, so any RenderReportRequest
      // with the same id and range counts as equal.
      return this.reportId.equals(that.reportId())
          && this.timeRange.equals(that.timeRange());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.reportId.hashCode();
    h *= 1000003;
    h ^= this.timeRange.hashCode();
    return h;
  }

  static final class Builder extends RenderReportRequest.Builder {
    private String reportId;
    /**
     * Starts empty, so a builder that never calls timeRange still produces a non-null Optional.
     */
    private Optional<AbsoluteRange> timeRange = Optional.empty();
    Builder() {
    }
    @Override
    public RenderReportRequest.Builder reportId(String reportId) {
      if (reportId == null) {
        throw new NullPointerException("Null reportId");
      }
      this.reportId = reportId;
      return this;
    }
    @Override
    public RenderReportRequest.Builder timeRange(@Nullable AbsoluteRange timeRange) {
      this.timeRange = Optional.ofNullable(timeRange);
      return this;
    }
    @Override
    public RenderReportRequest build() {
      // reportId is the only required property. A null passed to the setter already throws
      // NullPointerException, so this check catches a builder whose id was never set.
      if (this.reportId == null) {
        String missing = " reportId";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RenderReportRequest(
          this.reportId,
          this.timeRange);
    }
  }

}
