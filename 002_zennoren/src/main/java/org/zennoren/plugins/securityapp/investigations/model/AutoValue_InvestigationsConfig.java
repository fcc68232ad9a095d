package org.zennoren.plugins.securityapp.investigations.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_InvestigationsConfig extends InvestigationsConfig {

  private final boolean enableAssignmentNotifications;

  @Nullable
  private final String defaultPriorityId;

  @Nullable
  private final String defaultStatusId;

  private AutoValue_InvestigationsConfig(
      boolean enableAssignmentNotifications,
      @Nullable String defaultPriorityId,
      @Nullable String defaultStatusId) {
    this.enableAssignmentNotifications = enableAssignmentNotifications;
    this.defaultPriorityId = defaultPriorityId;
    this.defaultStatusId = defaultStatusId;
  }

  @JsonProperty("enable_assignment_notifications")
  @Override
  public boolean enableAssignmentNotifications() {
    return enableAssignmentNotifications;
  }

  @JsonProperty("default_priority_id")
  @Nullable
  @Override
  public String defaultPriorityId() {
    return defaultPriorityId;
  }

  @JsonProperty("default_status_id")
  @Nullable
  @Override
  public String defaultStatusId() {
    return defaultStatusId;
  }

  @Override
  public String toString() {
    return "InvestigationsConfig{"
        + "enableAssignmentNotifications=" + enableAssignmentNotifications + ", "
        + "defaultPriorityId=" + defaultPriorityId + ", "
        + "defaultStatusId=" + defaultStatusId
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof InvestigationsConfig) {
      InvestigationsConfig that = (InvestigationsConfig) o;
      return this.enableAssignmentNotifications == that.enableAssignmentNotifications()
          && (this.defaultPriorityId == null ? that.defaultPriorityId() == null : this.defaultPriorityId.equals(that.defaultPriorityId()))
          && (this.defaultStatusId == null ? that.defaultStatusId() == null : this.defaultStatusId.equals(that.defaultStatusId()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= enableAssignmentNotifications ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (defaultPriorityId == null) ? 0 : defaultPriorityId.hashCode();
    h$ *= 1000003;
    h$ ^= (defaultStatusId == null) ? 0 : defaultStatusId.hashCode();
    return h$;
  }

  @Override
  public InvestigationsConfig.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends InvestigationsConfig.Builder {
    private boolean enableAssignmentNotifications;
    private String defaultPriorityId;
    private String defaultStatusId;
    private byte set$0;
    Builder() {
    }
    private Builder(InvestigationsConfig source) {
      this.enableAssignmentNotifications = source.enableAssignmentNotifications();
      this.defaultPriorityId = source.defaultPriorityId();
      this.defaultStatusId = source.defaultStatusId();
      set$0 = (byte) 1;
    }
    @Override
    public InvestigationsConfig.Builder enableAssignmentNotifications(boolean enableAssignmentNotifications) {
      this.enableAssignmentNotifications = enableAssignmentNotifications;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public InvestigationsConfig.Builder defaultPriorityId(String defaultPriorityId) {
      this.defaultPriorityId = defaultPriorityId;
      return this;
    }
    @Override
    public InvestigationsConfig.Builder defaultStatusId(String defaultStatusId) {
      this.defaultStatusId = defaultStatusId;
      return this;
    }
    @Override
    public InvestigationsConfig build() {
      if (set$0 != 1) {
        String missing = " enableAssignmentNotifications";
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_InvestigationsConfig(
          this.enableAssignmentNotifications,
          this.defaultPriorityId,
          this.defaultStatusId);
    }
  }

}
