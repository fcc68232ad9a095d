package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;
import java.util.Set;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_RuleImportRequest_RuleConfiguration extends RuleImportRequest.RuleConfiguration {

  private final String id;

  private final ImmutableSet<String> streams;

  private final ImmutableSet<String> notifications;

  private final long searchWithinMs;

  private final long executeEveryMs;

  private AutoValue_RuleImportRequest_RuleConfiguration(
      String id,
      ImmutableSet<String> streams,
      ImmutableSet<String> notifications,
      long searchWithinMs,
      long executeEveryMs) {
    this.id = id;
    this.streams = streams;
    this.notifications = notifications;
    this.searchWithinMs = searchWithinMs;
    this.executeEveryMs = executeEveryMs;
  }

  @JsonProperty("id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("streams")
  @Override
  public ImmutableSet<String> streams() {
    return streams;
  }

  @JsonProperty("notifications")
  @Override
  public ImmutableSet<String> notifications() {
    return notifications;
  }

  @JsonProperty("search_within_ms")
  @Override
  public long searchWithinMs() {
    return searchWithinMs;
  }

  @JsonProperty("execute_every_ms")
  @Override
  public long executeEveryMs() {
    return executeEveryMs;
  }

  @Override
  public String toString() {
    return "RuleConfiguration{"
        + "id=" + id + ", "
        + "streams=" + streams + ", "
        + "notifications=" + notifications + ", "
        + "searchWithinMs=" + searchWithinMs + ", "
        + "executeEveryMs=" + executeEveryMs
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RuleImportRequest.RuleConfiguration) {
      RuleImportRequest.RuleConfiguration that = (RuleImportRequest.RuleConfiguration) o;
      return this.id.equals(that.id())
          && this.streams.equals(that.streams())
          && this.notifications.equals(that.notifications())
          && this.searchWithinMs == that.searchWithinMs()
          && this.executeEveryMs == that.executeEveryMs();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= streams.hashCode();
    h$ *= 1000003;
    h$ ^= notifications.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((searchWithinMs >>> 32) ^ searchWithinMs);
    h$ *= 1000003;
    h$ ^= (int) ((executeEveryMs >>> 32) ^ executeEveryMs);
    return h$;
  }

  static final class Builder extends RuleImportRequest.RuleConfiguration.Builder {
    private String id;
    private ImmutableSet<String> streams;
    private ImmutableSet<String> notifications;
    private long searchWithinMs;
    private long executeEveryMs;
    private byte set$0;
    Builder() {
    }
    @Override
    public RuleImportRequest.RuleConfiguration.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public RuleImportRequest.RuleConfiguration.Builder streams(Set<String> streams) {
      this.streams = ImmutableSet.copyOf(streams);
      return this;
    }
    @Override
    public RuleImportRequest.RuleConfiguration.Builder notifications(Set<String> notifications) {
      this.notifications = ImmutableSet.copyOf(notifications);
      return this;
    }
    @Override
    public RuleImportRequest.RuleConfiguration.Builder searchWithinMs(long searchWithinMs) {
      this.searchWithinMs = searchWithinMs;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public RuleImportRequest.RuleConfiguration.Builder executeEveryMs(long executeEveryMs) {
      this.executeEveryMs = executeEveryMs;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public RuleImportRequest.RuleConfiguration build() {
      if (set$0 != 3
          || this.id == null
          || this.streams == null
          || this.notifications == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.streams == null) {
          missing.append(" streams");
        }
        if (this.notifications == null) {
          missing.append(" notifications");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" searchWithinMs");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" executeEveryMs");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RuleImportRequest_RuleConfiguration(
          this.id,
          this.streams,
          this.notifications,
          this.searchWithinMs,
          this.executeEveryMs);
    }
  }

}
