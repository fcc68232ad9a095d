/*
 * Immutable request carrying four optional lists: searches, dashboards and events as strings, and
 * logs as EvidenceLog objects, each under a JSON key of the same name. The nested Builder performs
 * no checks, so build() on a fresh builder yields an object whose four getters return null. equals
 * and hashCode treat a null list as distinct from an empty one.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

import org.zennoren.plugins.securityapp.investigations.model.EvidenceLog;

final class AutoValue_UpdateEvidenceRequest extends UpdateEvidenceRequest {

  @Nullable
  private final List<String> searches;

  @Nullable
  private final List<String> dashboards;

  @Nullable
  private final List<String> events;

  @Nullable
  private final List<EvidenceLog> logs;

  /**
   * The lists are kept as the references passed in, so a caller that later modifies one of those
   * lists also changes what this object reports.
   */
  private AutoValue_UpdateEvidenceRequest(
      @Nullable List<String> searches,
      @Nullable List<String> dashboards,
      @Nullable List<String> events,
      @Nullable List<EvidenceLog> logs) {
    this.searches = searches;
    this.dashboards = dashboards;
    this.events = events;
    this.logs = logs;
  }

  @JsonProperty("searches")
  @Nullable
  @Override
  public List<String> searches() {
    return searches;
  }

  @JsonProperty("dashboards")
  @Nullable
  @Override
  public List<String> dashboards() {
    return dashboards;
  }

  @JsonProperty("events")
  @Nullable
  @Override
  public List<String> events() {
    return events;
  }

  @JsonProperty("logs")
  @Nullable
  @Override
  public List<EvidenceLog> logs() {
    return logs;
  }

  @Override
  public String toString() {
    return "UpdateEvidenceRequest{"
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
    if (o instanceof UpdateEvidenceRequest that) {
      // Each list is compared null-safely with List.equals, so null matches only null. A null
      // searches list and an empty one make two requests unequal.
      return (this.searches == null ? that.searches() == null : this.searches.equals(that.searches()))
          && (this.dashboards == null ? that.dashboards() == null : this.dashboards.equals(that.dashboards()))
          && (this.events == null ? that.events() == null : this.events.equals(that.events()))
          && (this.logs == null ? that.logs() == null : this.logs.equals(that.logs()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A null list contributes 0, while an empty list contributes List.hashCode of an empty list,
    // which is 1, so the two also hash differently.
    h$ ^= this.searches == null ? 0 : this.searches.hashCode();
    h$ *= 1000003;
    h$ ^= this.dashboards == null ? 0 : this.dashboards.hashCode();
    h$ *= 1000003;
    h$ ^= this.events == null ? 0 : this.events.hashCode();
    h$ *= 1000003;
    h$ ^= this.logs == null ? 0 : this.logs.hashCode();
    return h$;
  }

  /**
   * The builder fields start as null and keep whatever the setters last received, including null.
   * build() passes them through unchanged.
   */
  static final class Builder extends UpdateEvidenceRequest.Builder {
    private List<String> searches;
    private List<String> dashboards;
    private List<String> events;
    private List<EvidenceLog> logs;
    Builder() {
    }
    @Override
    public UpdateEvidenceRequest.Builder searches(@Nullable List<String> searches) {
      this.searches = searches;
      return this;
    }
    @Override
    public UpdateEvidenceRequest.Builder dashboards(@Nullable List<String> dashboards) {
      this.dashboards = dashboards;
      return this;
    }
    @Override
    public UpdateEvidenceRequest.Builder events(@Nullable List<String> events) {
      this.events = events;
      return this;
    }
    @Override
    public UpdateEvidenceRequest.Builder logs(@Nullable List<EvidenceLog> logs) {
      this.logs = logs;
      return this;
    }
    @Override
    public UpdateEvidenceRequest build() {
      return new AutoValue_UpdateEvidenceRequest(
          this.searches,
          this.dashboards,
          this.events,
          this.logs);
    }
  }

}
