/*
 * Immutable content pack form of the investigation notification settings, in which every setting
 * apart from type is held as a ValueReference so that it can be exported and later resolved
 * against content pack parameters. Instances come only from the nested Builder, whose setters
 * reject null and whose build() requires all six values, so every field of a built object is
 * non-null. CreateInvestigationNotificationConfig.toContentPackEntity() fills this builder, and
 * CreateInvestigationNotificationConfigEntity.toNativeEntity() reads the accessors back to rebuild
 * the plain config.
 */
package org.zennoren.plugins.securityapp.investigations.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.graylog2.contentpacks.model.entities.references.ValueReference;

final class AutoValue_CreateInvestigationNotificationConfigEntity extends CreateInvestigationNotificationConfigEntity {

  /**
   * Non-null once built; Builder.create() in the abstract class presets it to the notification
   * type name.
   */
  private final String type;

  /**
   * Unlike in the plain config, none of these references is optional, so a setting must still
   * arrive as a ValueReference object because the builder rejects null.
   */
  private final ValueReference createNewInvestigation;

  private final ValueReference investigationPriority;

  private final ValueReference investigationStatus;

  private final ValueReference investigationAssignedTo;

  private final ValueReference investigationId;

  /**
   * Called only from Builder.build() after its null checks, so the arguments are stored as given.
   */
  private AutoValue_CreateInvestigationNotificationConfigEntity(
      String type,
      ValueReference createNewInvestigation,
      ValueReference investigationPriority,
      ValueReference investigationStatus,
      ValueReference investigationAssignedTo,
      ValueReference investigationId) {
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
  public ValueReference createNewInvestigation() {
    return createNewInvestigation;
  }

  @JsonProperty("investigation_priority")
  @Override
  public ValueReference investigationPriority() {
    return investigationPriority;
  }

  @JsonProperty("investigation_status")
  @Override
  public ValueReference investigationStatus() {
    return investigationStatus;
  }

  @JsonProperty("investigation_assigned_to")
  @Override
  public ValueReference investigationAssignedTo() {
    return investigationAssignedTo;
  }

  @JsonProperty("investigation_id")
  @Override
  public ValueReference investigationId() {
    return investigationId;
  }

  @Override
  public String toString() {
    return "CreateInvestigationNotificationConfigEntity{"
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
    // Accepts any CreateInvestigationNotificationConfigEntity and compares through the other
    // object's accessors; the fields are used without null guards because build() never lets a
    // null through.
    if (o instanceof CreateInvestigationNotificationConfigEntity) {
      CreateInvestigationNotificationConfigEntity that = (CreateInvestigationNotificationConfigEntity) o;
      return this.type.equals(that.type())
          && this.createNewInvestigation.equals(that.createNewInvestigation())
          && this.investigationPriority.equals(that.investigationPriority())
          && this.investigationStatus.equals(that.investigationStatus())
          && this.investigationAssignedTo.equals(that.investigationAssignedTo())
          && this.investigationId.equals(that.investigationId());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same scheme as the plain config: multiply by 1000003, then XOR in each field's hash in
    // declaration order. Example: after type, the running value is 1000003 ^ type.hashCode(),
    // which is multiplied again before createNewInvestigation is mixed in.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.type.hashCode();
    h$ *= 1000003;
    h$ ^= this.createNewInvestigation.hashCode();
    h$ *= 1000003;
    h$ ^= this.investigationPriority.hashCode();
    h$ *= 1000003;
    h$ ^= this.investigationStatus.hashCode();
    h$ *= 1000003;
    h$ ^= this.investigationAssignedTo.hashCode();
    h$ *= 1000003;
    h$ ^= this.investigationId.hashCode();
    return h$;
  }

  @Override
  public CreateInvestigationNotificationConfigEntity.Builder toBuilder() {
    // Copies the current references into a new builder, so that a single one can be replaced
    // before build().
    return new AutoValue_CreateInvestigationNotificationConfigEntity.Builder(this);
  }

  static final class Builder extends CreateInvestigationNotificationConfigEntity.Builder {
    private String type;
    private ValueReference createNewInvestigation;
    private ValueReference investigationPriority;
    private ValueReference investigationStatus;
    private ValueReference investigationAssignedTo;
    private ValueReference investigationId;
    /**
     * Starts with every field null; Builder.create() sets the type right afterwards, but the other
     * five still have to be supplied.
     */
    Builder() {
    }
    /**
     * No flag tracking is needed here, because every field is an object and null alone marks it as
     * unset.
     */
    private Builder(CreateInvestigationNotificationConfigEntity source) {
      this.type = source.type();
      this.createNewInvestigation = source.createNewInvestigation();
      this.investigationPriority = source.investigationPriority();
      this.investigationStatus = source.investigationStatus();
      this.investigationAssignedTo = source.investigationAssignedTo();
      this.investigationId = source.investigationId();
    }
    @Override
    public CreateInvestigationNotificationConfigEntity.Builder type(String type) {
      // Each setter in this builder throws a NullPointerException naming its field, so a missing
      // value is caught at the call rather than at build().
      if (type == null) {
        throw new NullPointerException("Null type");
      }
      this.type = type;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfigEntity.Builder createNewInvestigation(ValueReference createNewInvestigation) {
      if (createNewInvestigation == null) {
        throw new NullPointerException("Null createNewInvestigation");
      }
      this.createNewInvestigation = createNewInvestigation;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfigEntity.Builder investigationPriority(ValueReference investigationPriority) {
      if (investigationPriority == null) {
        throw new NullPointerException("Null investigationPriority");
      }
      this.investigationPriority = investigationPriority;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfigEntity.Builder investigationStatus(ValueReference investigationStatus) {
      if (investigationStatus == null) {
        throw new NullPointerException("Null investigationStatus");
      }
      this.investigationStatus = investigationStatus;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfigEntity.Builder investigationAssignedTo(ValueReference investigationAssignedTo) {
      if (investigationAssignedTo == null) {
        throw new NullPointerException("Null investigationAssignedTo");
      }
      this.investigationAssignedTo = investigationAssignedTo;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfigEntity.Builder investigationId(ValueReference investigationId) {
      if (investigationId == null) {
        throw new NullPointerException("Null investigationId");
      }
      this.investigationId = investigationId;
      return this;
    }
    @Override
    public CreateInvestigationNotificationConfigEntity build() {
      // Checks all six fields and, if any is null, reports every missing one in declaration order.
      // Example: a builder from create() given only createNewInvestigation fails with "Missing
      // required properties: investigationPriority investigationStatus investigationAssignedTo
      // investigationId".
      if (this.type == null
          || this.createNewInvestigation == null
          || this.investigationPriority == null
          || this.investigationStatus == null
          || this.investigationAssignedTo == null
          || this.investigationId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.type == null) {
          missing.append(" type");
        }
        if (this.createNewInvestigation == null) {
          missing.append(" createNewInvestigation");
        }
        if (this.investigationPriority == null) {
          missing.append(" investigationPriority");
        }
        if (this.investigationStatus == null) {
          missing.append(" investigationStatus");
        }
        if (this.investigationAssignedTo == null) {
          missing.append(" investigationAssignedTo");
        }
        if (this.investigationId == null) {
          missing.append(" investigationId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Every argument is known to be non-null here, which equals() and hashCode() rely on.
      return new AutoValue_CreateInvestigationNotificationConfigEntity(
          this.type,
          this.createNewInvestigation,
          this.investigationPriority,
          this.investigationStatus,
          this.investigationAssignedTo,
          this.investigationId);
    }
  }

}
