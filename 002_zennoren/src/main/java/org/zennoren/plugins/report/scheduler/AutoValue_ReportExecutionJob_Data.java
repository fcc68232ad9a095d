/*
 * Implements ReportExecutionJob.Data, the trigger payload, as an immutable pair of a type string
 * and the ReportDto the job will run, written to JSON as "type" and "report_dto". The Builder
 * rejects null in each setter. autoBuild() names every field still unset before it constructs the
 * object. equals and hashCode cover both fields, and equality of the nested ReportDto depends on
 * that class's own equals.
 */
package org.zennoren.plugins.report.scheduler;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_ReportExecutionJob_Data extends ReportExecutionJob.Data {

  private final String type;

  /**
   * Holds the id and time-range settings that ReportExecutionJob.execute reads when the trigger
   * fires.
   */
  private final ReportDto reportDto;

  private AutoValue_ReportExecutionJob_Data(
      String type,
      ReportDto reportDto) {
    this.type = type;
    this.reportDto = reportDto;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("report_dto")
  @Override
  public ReportDto reportDto() {
    return reportDto;
  }

  @Override
  public String toString() {
    return "Data{"
        + "type=" + type + ", "
        + "reportDto=" + reportDto
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ReportExecutionJob.Data) {
      ReportExecutionJob.Data that = (ReportExecutionJob.Data) o;
      return this.type.equals(that.type())
          && this.reportDto.equals(that.reportDto());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= reportDto.hashCode();
    return h$;
  }

  @Override
  public ReportExecutionJob.Data.Builder toBuilder() {
    return new AutoValue_ReportExecutionJob_Data.Builder(this);
  }

  static final class Builder extends ReportExecutionJob.Data.Builder {
    private String type;
    private ReportDto reportDto;
    Builder() {
    }
    /**
     * Used by toBuilder(). The copy shares the same ReportDto instance, which is immutable.
     */
    private Builder(ReportExecutionJob.Data source) {
      this.type = source.type();
      this.reportDto = source.reportDto();
    }
    @Override
    public ReportExecutionJob.Data.Builder type(String type) {
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public ReportExecutionJob.Data.Builder reportDto(ReportDto reportDto) {
      if (reportDto == null) {
        throw new NullPointerException("Null reportDto");
      }
      this.reportDto = reportDto;
      return this;
    }
    @Override
    ReportExecutionJob.Data autoBuild() {
      // Example: a builder with only a type set fails with "Missing required properties:
      // reportId"-style text naming reportDto, because no ReportDto was given.
      if (this.type == null
          || this.reportDto == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.reportDto == null) {
          missing.append(" reportDto");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ReportExecutionJob_Data(
          this.type,
          this.reportDto);
    }
  }

}
