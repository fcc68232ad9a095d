/*
 * Immutable value holder for the investigation notification settings, paired with a mutable
 * Builder that is the only way to get an instance, since the constructor is private. The Builder's
 * setters collect values, and build() checks that type and createNewInvestigation were supplied
 * before copying all six values into a new instance. toBuilder() goes the other way, seeding a
 * Builder from an existing instance so that one field can be changed, as
 * CreateInvestigationNotification.execute() does with investigationId. The accessors carry the
 * JSON property names used when the config is serialized.
 */
package org.zennoren.plugins.securityapp.investigations.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_CreateInvestigationNotificationConfig extends CreateInvestigationNotificationConfig {

  /**
   * Required; build() rejects a null type, so equals() and hashCode() can dereference it directly.
   */
  private final String type;

  private final boolean createNewInvestigation;

  /**
   * The four nullable fields stay null when the builder never set them, and equals() and
   * hashCode() treat null as a distinct value.
   */
  @Nullable
  private final Integer investigationPriority;

  @Nullable
  private final String investigationStatus;

  @Nullable
  private final String investigationAssignedTo;

  @Nullable
  private final String investigationId;

  /**
   * Called only from Builder.build(), which has already checked the required fields; the
   * constructor stores its arguments without further checks.
   */
  private AutoValue_CreateInvestigationNotificationConfig(
      String type,
      boolean createNewInvestigation,
      @Nullable Integer investigationPriority,
      @Nullable String investigationStatus,
      @Nullable String investigationAssignedTo,
      @Nullable String investigationId) {
    this.type = type;
    this.createNewInvestigation = createNewInvestigation;
    this.investigationPriority = investigationPriority;
    this.investigationStatus = investigationStatus;
    this.investigationAssignedTo = investigationAssignedTo;
    this.investigationId = investigationId;
  }

  @JsonProperty("type")
  @Override
  public String type() {
    return type;
  }

  @JsonProperty("create_new_investigation")
  @Override
  public boolean createNewInvestigation() {
    return createNewInvestigation;
  }

  @JsonProperty("investigation_priority")
  @Override
  @Nullable
  public Integer investigationPriority() {
    return investigationPriority;
  }

  @JsonProperty("investigation_status")
  @Override
  @Nullable
  public String investigationStatus() {
    return investigationStatus;
  }

  @JsonProperty("investigation_assigned_to")
  @Override
  @Nullable
  public String investigationAssignedTo() {
    return investigationAssignedTo;
  }

  @JsonProperty("investigation_id")
  @Override
  @Nullable
  public String investigationId() {
    return investigationId;
  }

  @Override
  public String toString() {
    return "CreateInvestigationNotificationConfig{"
        + "type=" + type + ", "
        + "createNewInvestigation=" + createNewInvestigation + ", "
        + "investigationPriority=" + investigationPriority + ", "
        + "investigationStatus=" + investigationStatus + ", "
        + "investigationAssignedTo=" + investigationAssignedTo + ", "
        + "investigationId=" + investigationId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any CreateInvestigationNotificationConfig, not just this class, and
    // compares through the other object's accessors; a nullable field matches when both sides are
    // null or when equals() holds.
    if (o instanceof CreateInvestigationNotificationConfig) {
      CreateInvestigationNotificationConfig that = (CreateInvestigationNotificationConfig) o;
      return this.type.equals(that.type())
          && this.createNewInvestigation == that.createNewInvestigation()
          && (this.investigationPriority == null ? that.investigationPriority() == null : this.investigationPriority.equals(that.investigationPriority()))
          && (this.investigationStatus == null ? that.investigationStatus() == null : this.investigationStatus.equals(that.investigationStatus()))
          && (this.investigationAssignedTo == null ? that.investigationAssignedTo() == null : this.investigationAssignedTo.equals(that.investigationAssignedTo()))
          && (this.investigationId == null ? that.investigationId() == null : this.investigationId.equals(that.investigationId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in one field's hash, in declaration order, so
    // reordering the steps changes every hash. Example: the first step gives 1 * 1000003 =
    // 1000003, which is then XORed with type.hashCode().
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode() returns for true and false, so the primitive
    // hashes the same way its boxed form would.
    h$ ^= this.createNewInvestigation ? 1231 : 1237;
    h$ *= 1000003;
    // A null field contributes 0, which matches equals() treating two nulls as equal.
    h$ ^= (this.investigationPriority == null) ? 0 : this.investigationPriority.hashCode();
    h$ *= 1000003;
    h$ ^= (this.investigationStatus == null) ? 0 : this.investigationStatus.hashCode();
    h$ *= 1000003;
    h$ ^= (this.investigationAssignedTo == null) ? 0 : this.investigationAssignedTo.hashCode();
    h$ *= 1000003;
    h$ ^= (this.investigationId == null) ? 0 : this.investigationId.hashCode();
    return h$;
  }

  @Override
  public CreateInvestigationNotificationConfig.Builder toBuilder() {
    // Seeds the builder from this instance's accessor values, so calling build() on an unchanged
    // copy yields an equal object.
    return new AutoValue_CreateInvestigationNotificationConfig.Builder(this);
  }

  static final class Builder extends CreateInvestigationNotificationConfig.Builder {
    private String type;
    private boolean createNewInvestigation;
    private Integer investigationPriority;
    private String investigationStatus;
    private String investigationAssignedTo;
    private String investigationId;
    /**
     * Bit 0 records whether createNewInvestigation was supplied; a primitive boolean defaults to
     * false, so the field alone cannot tell an explicit false from a missing value.
     */
    private byte setFlags;
    Builder() {
    }
    private Builder(CreateInvestigationNotificationConfig source) {
      this.type = source.type();
      this.createNewInvestigation = source.createNewInvestigation();
      this.investigationPriority = source.investigationPriority();
      this.investigationStatus = source.investigationStatus();
      this.investigationAssignedTo = source.investigationAssignedTo();
      this.investigationId = source.investigationId();
      // The values come from an already built instance, so the createNewInvestigation bit is
      // marked as set.
      setFlags = 1;
    }
    @Override
    public CreateInvestigationNotificationConfig.Builder type(String type) {
      // Null is rejected here rather than at build(), so the exception points at the caller that
      // passed it.
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfig.Builder createNewInvestigation(boolean createNewInvestigation) {
      this.createNewInvestigation = createNewInvestigation;
      // Marks the required boolean as supplied, even when the value given is false.
      setFlags |= 1;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfig.Builder investigationPriority(Integer investigationPriority) {
      // The optional setters accept null, which clears any value set earlier.
      this.investigationPriority = investigationPriority;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfig.Builder investigationStatus(String investigationStatus) {
      this.investigationStatus = investigationStatus;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfig.Builder investigationAssignedTo(String investigationAssignedTo) {
      this.investigationAssignedTo = investigationAssignedTo;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfig.Builder investigationId(String investigationId) {
      this.investigationId = investigationId;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfig build() {
      // Fails when type is null or the createNewInvestigation bit is clear. Example: a fresh
      // Builder() given only investigationStatus throws IllegalStateException with the message
      // "Missing required properties: type createNewInvestigation".
      if (setFlags != 1
          || this.type == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if ((setFlags & 1) == 0) {
          missing.append(" createNewInvestigation");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The optional fields pass through as they are, null included.
      return new AutoValue_CreateInvestigationNotificationConfig(
          this.type,
          this.createNewInvestigation,
          this.investigationPriority,
          this.investigationStatus,
          this.investigationAssignedTo,
          this.investigationId);
    }
  }

}
