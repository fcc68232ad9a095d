package org.zennoren.plugins.securityapp.sigma.rest;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;
import java.util.Set;
import javax.annotation.Nullable;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_RuleRequestResponse extends RuleRequestResponse {

  @Nullable
  private final String id;

  private final ImmutableSet<String> streams;

  private final ImmutableSet<String> notifications;

  private final long searchWithinMs;

  private final long executeEveryMs;

  private final String ruleSource;

  private AutoValue_RuleRequestResponse(
      @Nullable String id,
      ImmutableSet<String> streams,
      ImmutableSet<String> notifications,
      long searchWithinMs,
      long executeEveryMs,
      String ruleSource) {
    this.id = id;
    this.streams = streams;
    this.notifications = notifications;
    this.searchWithinMs = searchWithinMs;
    this.executeEveryMs = executeEveryMs;
    this.ruleSource = ruleSource;
  }

  @JsonProperty("id")
  @Nullable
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

  @JsonProperty("source")
  @Override
  public String ruleSource() {
    return ruleSource;
  }

  @Override
  public String toString() {
    return "RuleRequestResponse{"
        + "id=" + id + ", "
        + "streams=" + streams + ", "
        + "notifications=" + notifications + ", "
        + "searchWithinMs=" + searchWithinMs + ", "
        + "executeEveryMs=" + executeEveryMs + ", "
        + "ruleSource=" + ruleSource
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RuleRequestResponse) {
      RuleRequestResponse that = (RuleRequestResponse) o;
      return (this.id == null ? that.id() == null : this.id.equals(that.id()))
          && this.streams.equals(that.streams())
          && this.notifications.equals(that.notifications())
          && this.searchWithinMs == that.searchWithinMs()
          && this.executeEveryMs == that.executeEveryMs()
          && this.ruleSource.equals(that.ruleSource());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (id == null) ? 0 : id.hashCode();
    h$ *= 1000003;
    h$ ^= streams.hashCode();
    h$ *= 1000003;
    h$ ^= notifications.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((searchWithinMs >>> 32) ^ searchWithinMs);
    h$ *= 1000003;
    h$ ^= (int) ((executeEveryMs >>> 32) ^ executeEveryMs);
    h$ *= 1000003;
    h$ ^= ruleSource.hashCode();
    return h$;
  }

  @Override
  public RuleRequestResponse.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends RuleRequestResponse.Builder {
    private String id;
    private ImmutableSet<String> streams;
    private ImmutableSet<String> notifications;
    private long searchWithinMs;
    private long executeEveryMs;
    private String ruleSource;
    private byte set$0;
    Builder() {
    }
    private Builder(RuleRequestResponse source) {
      this.id = source.id();
      this.streams = source.streams();
      this.notifications = source.notifications();
      this.searchWithinMs = source.searchWithinMs();
      this.executeEveryMs = source.executeEveryMs();
      this.ruleSource = source.ruleSource();
      set$0 = (byte) 3;
    }
    @Override
    public RuleRequestResponse.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public RuleRequestResponse.Builder streams(Set<String> streams) {
      this.streams = ImmutableSet.copyOf(streams);
      return this;
    }
    @Override
    public RuleRequestResponse.Builder notifications(Set<String> notifications) {
      this.notifications = ImmutableSet.copyOf(notifications);
      return this;
    }
    @Override
    public RuleRequestResponse.Builder searchWithinMs(long searchWithinMs) {
      this.searchWithinMs = searchWithinMs;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public RuleRequestResponse.Builder executeEveryMs(long executeEveryMs) {
      this.executeEveryMs = executeEveryMs;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public RuleRequestResponse.Builder ruleSource(String ruleSource) {
      if (ruleSource == null) {
        throw new NullPointerException("Null ruleSource");
      }
      this.ruleSource = ruleSource;
      return this;
    }
    @Override
    public RuleRequestResponse build() {
      if (set$0 != 3
          || this.streams == null
          || this.notifications == null
          || this.ruleSource == null) {
        StringBuilder missing = new StringBuilder();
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
        if (this.ruleSource == null) {
          missing.append(" ruleSource");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RuleRequestResponse(
          this.id,
          this.streams,
          this.notifications,
          this.searchWithinMs,
          this.executeEveryMs,
          this.ruleSource);
    }
  }

}
