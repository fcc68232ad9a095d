/*
 * Holds what a client supplies to create an investigation, as an immutable value whose only
 * required field is name; priority, status, assignedTo and note may be null. Instances are made
 * only through the nested Builder. Its build checks that name was set and then calls the private
 * constructor. Jackson annotations on the accessors fix the JSON keys, where assignedTo becomes
 * assigned_to and note becomes notes. equals and hashCode use every field and treat null alike, so
 * they agree with each other.
 */
package org.zennoren.plugins.securityapp.investigations.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_CreateInvestigationRequest extends CreateInvestigationRequest {

  private final String name;

  private final @Nullable Integer priority;

  private final @Nullable String status;

  private final @Nullable String assignedTo;

  private final @Nullable String note;

  /**
   * Private, so Builder.build is the only caller; it passes a name already checked non-null, which
   * equals and hashCode then dereference without a check.
   */
  private AutoValue_CreateInvestigationRequest(
      String name,
      @Nullable Integer priority,
      @Nullable String status,
      @Nullable String assignedTo,
      @Nullable String note) {
    this.name = name;
    this.priority = priority;
    this.status = status;
    this.assignedTo = assignedTo;
    this.note = note;
  }

  @JsonProperty("name")
  @Override
  public String name() {
    return name;
  }

  @JsonProperty("priority")
  @Override
  public @Nullable Integer priority() {
    return priority;
  }

  @JsonProperty("status")
  @Override
  public @Nullable String status() {
    return status;
  }

  @JsonProperty("assigned_to")
  @Override
  public @Nullable String assignedTo() {
    return assignedTo;
  }

  /**
   * The JSON key is the plural notes although the property is note, so a client must send notes
   * for this value to be filled.
   */
  @JsonProperty("notes")
  @Override
  public @Nullable String note() {
    return note;
  }

  @Override
  public String toString() {
    return "CreateInvestigationRequest{"
        + "name=" + name + ", "
        + "priority=" + priority + ", "
        + "status=" + status + ", "
        + "assignedTo=" + assignedTo + ", "
        + "note=" + note
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any CreateInvestigationRequest, not only this class, and so reads the other side
    // through its accessors rather than its fields.
    if (o instanceof CreateInvestigationRequest) {
      CreateInvestigationRequest that = (CreateInvestigationRequest) o;
      return this.name.equals(that.name())
          && (this.priority == null ? that.priority() == null : this.priority.equals(that.priority()))
          && (this.status == null ? that.status() == null : this.status.equals(that.status()))
          && (this.assignedTo == null ? that.assignedTo() == null : this.assignedTo.equals(that.assignedTo()))
          && (this.note == null ? that.note() == null : this.note.equals(that.note()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and then XORs in
    // that field's hash, with null counting as 0. After the first step h is 1000003, and name's
    // hash is XORed into that. Overflow wraps as int arithmetic does.
    int h = 1;
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= (priority == null) ? 0 : this.priority.hashCode();
    h *= 1000003;
    h ^= (status == null) ? 0 : this.status.hashCode();
    h *= 1000003;
    h ^= (assignedTo == null) ? 0 : this.assignedTo.hashCode();
    h *= 1000003;
    h ^= (note == null) ? 0 : this.note.hashCode();
    return h;
  }

  static final class Builder extends CreateInvestigationRequest.Builder {
    private String name;
    private Integer priority;
    private String status;
    private String assignedTo;
    private String note;
    @Override
    public CreateInvestigationRequest.Builder name(String name) {
      // Rejects null at the call, so the error points at the caller instead of surfacing later in
      // build.
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public CreateInvestigationRequest.Builder priority(@Nullable Integer priority) {
      this.priority = priority;
      return this;
    }
    @Override
    public CreateInvestigationRequest.Builder status(@Nullable String status) {
      this.status = status;
      return this;
    }
    @Override
    public CreateInvestigationRequest.Builder assignedTo(@Nullable String assignedTo) {
      this.assignedTo = assignedTo;
      return this;
    }
    @Override
    public CreateInvestigationRequest.Builder note(@Nullable String note) {
      this.note = note;
      return this;
    }
    @Override
    public CreateInvestigationRequest build() {
      // name is the one property that can be left unset; the message then reads "Missing required
      // properties: name".
      if (this.name == null) {
        String missing = " name";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_CreateInvestigationRequest(
          this.name,
          this.priority,
          this.status,
          this.assignedTo,
          this.note);
    }
  }

}
