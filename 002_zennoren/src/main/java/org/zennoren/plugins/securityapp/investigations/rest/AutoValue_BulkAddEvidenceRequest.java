/*
 * Immutable holder for a bulk add-evidence request: the ids of the target investigations plus
 * optional lists of searches, dashboards, events and log entries. The constructor is private, so
 * instances are made only through the nested Builder, which guarantees investigationIds is
 * non-null while the other lists may be null. The accessors carry the JSON property names, such as
 * investigation_ids. equals, hashCode and toString are all based on the five values.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;

final class AutoValue_BulkAddEvidenceRequest extends BulkAddEvidenceRequest {

  /**
   * Required and never null once built, which lets equals and hashCode use it without a null
   * check.
   */
  private final List<String> investigationIds;

  /**
   * Null means no list was given; equals treats null as different from an empty list.
   */
  private final @Nullable List<String> searches;

  private final @Nullable List<String> dashboards;

  private final @Nullable List<String> events;

  private final @Nullable List<EvidenceLog> logs;

  private AutoValue_BulkAddEvidenceRequest(
      List<String> investigationIds,
      @Nullable List<String> searches,
      @Nullable List<String> dashboards,
      @Nullable List<String> events,
      @Nullable List<EvidenceLog> logs) {
    // Lists are stored by reference, so later changes to a list the caller still holds show
    // through this object.
    this.investigationIds = investigationIds;
    this.searches = searches;
    this.dashboards = dashboards;
    this.events = events;
    this.logs = logs;
  }

  @JsonProperty(value = "investigation_ids")
  @Override
  public List<String> investigationIds() {
    return investigationIds;
  }

  @JsonProperty(value = "searches")
  @Override
  public @Nullable List<String> searches() {
    return searches;
  }

  @JsonProperty(value = "dashboards")
  @Override
  public @Nullable List<String> dashboards() {
    return dashboards;
  }

  @JsonProperty(value = "events")
  @Override
  public @Nullable List<String> events() {
    return events;
  }

  @JsonProperty(value = "logs")
  @Override
  public @Nullable List<EvidenceLog> logs() {
    return logs;
  }

  @Override
  public String toString() {
    return "BulkAddEvidenceRequest{"
        + "investigationIds=" + investigationIds + ", "
        + "searches=" + searches + ", "
        + "dashboards=" + dashboards + ", "
        + "events=" + events + ", "
        + "logs=" + logs
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any BulkAddEvidenceRequest, not only this class, and compares through the other
    // object's accessors field by field, with null checks.
    if (o instanceof BulkAddEvidenceRequest) {
      BulkAddEvidenceRequest that = (BulkAddEvidenceRequest) o;
      return this.investigationIds.equals(that.investigationIds())
          && (this.searches == null ? that.searches() == null : this.searches.equals(that.searches()))
          && (this.dashboards == null ? that.dashboards() == null : this.dashboards.equals(that.dashboards()))
          && (this.events == null ? that.events() == null : this.events.equals(that.events()))
          && (this.logs == null ? that.logs() == null : this.logs.equals(that.logs()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and then XORs in the field's hash,
    // with null counting as 0, and int overflow wraps. Objects that are equal give the same result
    // because the same fields are used in the same order.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.investigationIds.hashCode();
    h$ *= 1000003;
    h$ ^= (searches == null) ? 0 : this.searches.hashCode();
    h$ *= 1000003;
    h$ ^= (dashboards == null) ? 0 : this.dashboards.hashCode();
    h$ *= 1000003;
    h$ ^= (events == null) ? 0 : this.events.hashCode();
    h$ *= 1000003;
    h$ ^= (logs == null) ? 0 : this.logs.hashCode();
    return h$;
  }

  static final class Builder extends BulkAddEvidenceRequest.Builder {
    private List<String> investigationIds;
    private List<String> searches;
    private List<String> dashboards;
    private List<String> events;
    private List<EvidenceLog> logs;
    @Override
    public BulkAddEvidenceRequest.Builder investigationIds(List<String> investigationIds) {
      // Refuses null at once, so the error points at the call that passed it rather than at build.
      if (investigationIds == null) {
        throw new NullPointerException("Null investigationIds");
      }
      this.investigationIds = investigationIds;
      return this;
    }
    @Override
    public BulkAddEvidenceRequest.Builder searches(List<String> searches) {
      this.searches = searches;
      return this;
    }
    @Override
    public BulkAddEvidenceRequest.Builder dashboards(List<String> dashboards) {
      this.dashboards = dashboards;
      return this;
    }
    @Override
    public BulkAddEvidenceRequest.Builder events(List<String> events) {
      this.events = events;
      return this;
    }
    @Override
    public BulkAddEvidenceRequest.Builder logs(List<EvidenceLog> logs) {
      this.logs = logs;
      return this;
    }
    @Override
    public BulkAddEvidenceRequest build() {
      // Catches a builder whose investigationIds setter was never called; the message reads
      // 'Missing required properties: investigationIds'.
      if (this.investigationIds == null) {
        String missing = " investigationIds";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BulkAddEvidenceRequest(
          this.investigationIds,
          this.searches,
          this.dashboards,
          this.events,
          this.logs);
    }
  }

}
