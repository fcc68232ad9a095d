/*
 * Implements ReportExecutionJob.Config as an immutable pair of a job type string and a report id,
 * written to JSON as "type" and "report_id". The Builder's setters reject null at once with
 * NullPointerException. autoBuild() lists every field that is still unset in one
 * IllegalStateException. toBuilder() copies both fields into a fresh Builder, so a changed copy
 * can be built while the original stays the same.
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;

final class AutoValue_ReportExecutionJob_Config extends ReportExecutionJob.Config {

  private final String type;

  @NotBlank
  private final String reportId;

  private AutoValue_ReportExecutionJob_Config(String type, @NotBlank String reportId) {
    this.type = type;
    this.reportId = reportId;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("report_id")
  @NotBlank
  @Override
  public String reportId() {
    return reportId;
  }

  @Override
  public String toString() {
    return "Config{"
        + "type=" + type + ", "
        + "reportId=" + reportId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportExecutionJob.Config) {
      ReportExecutionJob.Config that = (ReportExecutionJob.Config) o;
      // Accepts any Config implementation and compares it through its accessors. hashCode below
      // uses the same two fields.
      return this.type.equals(that.type())
          && this.reportId.equals(that.reportId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= reportId.hashCode();
    return h$;
  }

  @Override
  public ReportExecutionJob.Config.Builder toBuilder() {
    return new AutoValue_ReportExecutionJob_Config.Builder(this);
  }

  static final class Builder extends ReportExecutionJob.Config.Builder {
    private String type;
    @NotBlank
    private String reportId;
    Builder() {
    }
    /**
     * Used by toBuilder(). The copied type is overwritten when the outer build() runs.
     */
    private Builder(ReportExecutionJob.Config source) {
      this.type = source.type();
      this.reportId = source.reportId();
    }
    @Override
    public ReportExecutionJob.Config.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ReportExecutionJob.Config.Builder reportId(String reportId) {
      if (reportId == null) {
        throw new NullPointerException("Null reportId");
      }
      this.reportId = reportId;
      return this;
    }
    @Override
    ReportExecutionJob.Config autoBuild() {
      // Both fields are checked before the exception is thrown, so a builder with only a type set
      // fails with "Missing required properties: reportId".
      if (this.type == null
          || this.reportId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.reportId == null) {
          missing.append(" reportId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportExecutionJob_Config(
          this.type,
          this.reportId);
    }
  }

}
