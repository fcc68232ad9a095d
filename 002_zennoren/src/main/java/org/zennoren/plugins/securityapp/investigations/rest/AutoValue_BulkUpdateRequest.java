/*
 * Immutable holder for one entry of a bulk update: the id of the investigation plus optional name,
 * priority, status, assignee and archived values. The private constructor leaves the nested
 * Builder as the only way to create one. The builder requires id, while every other value may stay
 * null. The accessors map to JSON names such as assigned_to. equals, hashCode and toString cover
 * all six values.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_BulkUpdateRequest extends BulkUpdateRequest {

  private final String id;

  private final @Nullable String name;

  /**
   * Boxed so that it can hold null, which a plain int could not.
   */
  private final @Nullable Integer priority;

  private final @Nullable String status;

  private final @Nullable String assignedTo;

  /**
   * Boxed like priority, so it has three states: null, true and false.
   */
  private final @Nullable Boolean archived;

  private AutoValue_BulkUpdateRequest(
      String id,
      @Nullable String name,
      @Nullable Integer priority,
      @Nullable String status,
      @Nullable String assignedTo,
      @Nullable Boolean archived) {
    // Values are kept exactly as passed; the builder has already made sure id is not null.
    this.id = id;
    this.name = name;
    this.priority = priority;
    this.status = status;
    this.assignedTo = assignedTo;
    this.archived = archived;
  }

  @JsonProperty(value = "id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty(value = "name")
  @Override
  public @Nullable String name() {
    return name;
  }

  @JsonProperty(value = "priority")
  @Override
  public @Nullable Integer priority() {
    return priority;
  }

  @JsonProperty(value = "status")
  @Override
  public @Nullable String status() {
    return status;
  }

  @JsonProperty(value = "assigned_to")
  @Override
  public @Nullable String assignedTo() {
    return assignedTo;
  }

  @JsonProperty(value = "archived")
  @Override
  public @Nullable Boolean archived() {
    return archived;
  }

  @Override
  public String toString() {
    return "BulkUpdateRequest{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "priority=" + priority + ", "
        + "status=" + status + ", "
        + "assignedTo=" + assignedTo + ", "
        + "archived=" + archived
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof BulkUpdateRequest) {
      BulkUpdateRequest that = (BulkUpdateRequest) o;
      // id is compared directly because it cannot be null. Each optional field matches only when
      // both are null or both hold equal values, so a null archived differs from Boolean.FALSE.
      return this.id.equals(that.id())
          && (this.name == null ? that.name() == null : this.name.equals(that.name()))
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.assignedTo == null ? that.assignedTo() == null : this.assignedTo.equals(that.assignedTo()))
          && (this.archived == null ? that.archived() == null : this.archived.equals(that.archived()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-and-XOR steps over all six fields in declaration order, with nulls
    // adding 0. With only id set, each later step just multiplies by 1000003, since XOR with 0
    // leaves the value unchanged.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.id.hashCode();
    h$ *= 1000003;
    h$ ^= (name == null) ? 0 : this.name.hashCode();
    h$ *= 1000003;
    h$ ^= (priority == null) ? 0 : this.priority.hashCode();
    h$ *= 1000003;
    h$ ^= (status == null) ? 0 : this.status.hashCode();
    h$ *= 1000003;
    h$ ^= (assignedTo == null) ? 0 : this.assignedTo.hashCode();
    h$ *= 1000003;
    h$ ^= (archived == null) ? 0 : this.archived.hashCode();
    return h$;
  }

  static final class Builder extends BulkUpdateRequest.Builder {
    private String id;
    private String name;
    private Integer priority;
    private String status;
    private String assignedTo;
    private Boolean archived;
    @Override
    public BulkUpdateRequest.Builder id(String id) {
      // Passing null fails at once with a NullPointerException that names the field.
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public BulkUpdateRequest.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public BulkUpdateRequest.Builder priority(Integer priority) {
      this.priority = priority;
      return this;
    }
    @Override
    public BulkUpdateRequest.Builder status(String status) {
      this.status = status;
      return this;
    }
    @Override
    public BulkUpdateRequest.Builder assignedTo(String assignedTo) {
      this.assignedTo = assignedTo;
      return this;
    }
    @Override
    public BulkUpdateRequest.Builder archived(Boolean archived) {
      this.archived = archived;
      return this;
    }
    @Override
    public BulkUpdateRequest build() {
      // Fails with an IllegalStateException when id was never set; setting it to null is already
      // refused by id(String).
      if (this.id == null) {
        String missing = " id";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_BulkUpdateRequest(
          this.id,
          this.name,
          this.priority,
          this.status,
          this.assignedTo,
          this.archived);
    }
  }

}
