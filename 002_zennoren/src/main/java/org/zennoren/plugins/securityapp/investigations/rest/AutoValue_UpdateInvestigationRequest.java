/*
 * Immutable set of five optional values: name, archived, priority, status and assigned user,
 * serialized under "name", "archived", "priority", "status" and "assigned_to". Boxed Boolean and
 * Integer let each field be null, so a reader can tell a missing value from false or 0. The nested
 * Builder stores whatever it is given and has no required properties. Its build() copies the five
 * fields into a new instance.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_UpdateInvestigationRequest extends UpdateInvestigationRequest {

  @Nullable
  private final String name;

  /**
   * Boxed so that null, the builder's starting value, stays distinct from an explicit false.
   */
  @Nullable
  private final Boolean archived;

  /**
   * Boxed so that a priority that was never set (null) stays distinct from a priority of 0.
   */
  @Nullable
  private final Integer priority;

  @Nullable
  private final String status;

  @Nullable
  private final String assignedTo;

  private AutoValue_UpdateInvestigationRequest(
      @Nullable String name,
      @Nullable Boolean archived,
      @Nullable Integer priority,
      @Nullable String status,
      @Nullable String assignedTo) {
    this.name = name;
    this.archived = archived;
    this.priority = priority;
    this.status = status;
    this.assignedTo = assignedTo;
  }

  @JsonProperty("name")
  @Nullable
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("archived")
  @Nullable
  @Override
  public Boolean archived() {
    return archived;
  }

  @JsonProperty("priority")
  @Nullable
  @Override
  public Integer priority() {
    return priority;
  }

  @JsonProperty("status")
  @Nullable
  @Override
  public String status() {
    return status;
  }

  @JsonProperty("assigned_to")
  @Nullable
  @Override
  public String assignedTo() {
    return assignedTo;
  }

  @Override
  public String toString() {
    return "UpdateInvestigationRequest{"
        + "name=" + name + ", "
        + "archived=" + archived + ", "
        + "priority=" + priority + ", "
        + "status=" + status + ", "
        + "assignedTo=" + assignedTo
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UpdateInvestigationRequest that) {
      // Each field is compared null-safely, so an archived value of null and one of Boolean.FALSE
      // make two requests unequal.
      return (this.name == null ? that.name() == null : this.name.equals(that.name()))
          && (this.archived == null ? that.archived() == null : this.archived.equals(that.archived()))
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.assignedTo == null ? that.assignedTo() == null : this.assignedTo.equals(that.assignedTo()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.name == null ? 0 : this.name.hashCode();
    h$ *= 1000003;
    h$ ^= this.archived == null ? 0 : this.archived.hashCode();
    h$ *= 1000003;
    // Integer.hashCode is the int value itself, so priority 3 contributes 3 before the next
    // multiply. A null priority contributes 0, the same as priority 0, so those two cases are told
    // apart by equals alone.
    h$ ^= this.priority == null ? 0 : this.priority.hashCode();
    h$ *= 1000003;
    h$ ^= this.status == null ? 0 : this.status.hashCode();
    h$ *= 1000003;
    h$ ^= this.assignedTo == null ? 0 : this.assignedTo.hashCode();
    return h$;
  }

  /**
   * No setter rejects null and build() has no checks. Calling build() on a fresh builder gives an
   * object whose five getters return null.
   */
  static final class Builder extends UpdateInvestigationRequest.Builder {
    private String name;
    private Boolean archived;
    private Integer priority;
    private String status;
    private String assignedTo;
    Builder() {
    }
    @Override
    public UpdateInvestigationRequest.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public UpdateInvestigationRequest.Builder archived(@Nullable Boolean archived) {
      this.archived = archived;
      return this;
    }
    @Override
    public UpdateInvestigationRequest.Builder priority(@Nullable Integer priority) {
      this.priority = priority;
      return this;
    }
    @Override
    public UpdateInvestigationRequest.Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }
    @Override
    public UpdateInvestigationRequest.Builder assignedTo(@Nullable String assignedTo) {
      this.assignedTo = assignedTo;
      return this;
    }
    @Override
    public UpdateInvestigationRequest build() {
      return new AutoValue_UpdateInvestigationRequest(
          this.name,
          this.archived,
          this.priority,
          this.status,
          this.assignedTo);
    }
  }

}
