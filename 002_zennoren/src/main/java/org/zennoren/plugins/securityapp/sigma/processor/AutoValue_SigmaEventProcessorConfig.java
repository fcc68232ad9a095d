package org.zennoren.plugins.securityapp.sigma.processor;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Set;
import javax.annotation.processing.Generated;

@Generated("com.google.auto.value.processor.AutoValueProcessor")
final class AutoValue_SigmaEventProcessorConfig extends SigmaEventProcessorConfig {

  private final String sigmaRuleId;

  private final Set<String> streams;

  private final long executeEveryMs;

  private final long searchWithinMs;

  private AutoValue_SigmaEventProcessorConfig(
      String sigmaRuleId,
      Set<String> streams,
      long executeEveryMs,
      long searchWithinMs) {
    this.sigmaRuleId = sigmaRuleId;
    this.streams = streams;
    this.executeEveryMs = executeEveryMs;
    this.searchWithinMs = searchWithinMs;
  }

  @JsonProperty("sigma_rule_id")
  @Override
  public String sigmaRuleId() {
    return sigmaRuleId;
  }

  @JsonProperty("streams")
  @Override
  public Set<String> streams() {
    return streams;
  }

  @JsonProperty("execute_every_ms")
  @Override
  public long executeEveryMs() {
    return executeEveryMs;
  }

  @JsonProperty("search_within_ms")
  @Override
  public long searchWithinMs() {
    return searchWithinMs;
  }

  @Override
  public String toString() {
    return "SigmaEventProcessorConfig{"
        + "sigmaRuleId=" + sigmaRuleId + ", "
        + "streams=" + streams + ", "
        + "executeEveryMs=" + executeEveryMs + ", "
        + "searchWithinMs=" + searchWithinMs
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SigmaEventProcessorConfig) {
      SigmaEventProcessorConfig that = (SigmaEventProcessorConfig) o;
      return this.sigmaRuleId.equals(that.sigmaRuleId())
          && this.streams.equals(that.streams())
          && this.executeEveryMs == that.executeEveryMs()
          && this.searchWithinMs == that.searchWithinMs();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= sigmaRuleId.hashCode();
    h$ *= 1000003;
    h$ ^= streams.hashCode();
    h$ *= 1000003;
    h$ ^= (int) ((executeEveryMs >>> 32) ^ executeEveryMs);
    h$ *= 1000003;
    h$ ^= (int) ((searchWithinMs >>> 32) ^ searchWithinMs);
    return h$;
  }

  static final class Builder extends SigmaEventProcessorConfig.Builder {
    private String sigmaRuleId;
    private Set<String> streams;
    private long executeEveryMs;
    private long searchWithinMs;
    private byte set$0;
    Builder() {
    }
    @Override
    public SigmaEventProcessorConfig.Builder sigmaRuleId(String sigmaRuleId) {
      if (sigmaRuleId == null) {
        throw new NullPointerException("Null sigmaRuleId");
      }
      this.sigmaRuleId = sigmaRuleId;
      return this;
    }
    @Override
    public SigmaEventProcessorConfig.Builder streams(Set<String> streams) {
      if (streams == null) {
        throw new NullPointerException("Null streams");
      }
      this.streams = streams;
      return this;
    }
    @Override
    public SigmaEventProcessorConfig.Builder executeEveryMs(long executeEveryMs) {
      this.executeEveryMs = executeEveryMs;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public SigmaEventProcessorConfig.Builder searchWithinMs(long searchWithinMs) {
      this.searchWithinMs = searchWithinMs;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public SigmaEventProcessorConfig build() {
      if (set$0 != 3
          || this.sigmaRuleId == null
          || this.streams == null) {
        StringBuilder missing = new StringBuilder();
        if (this.sigmaRuleId == null) {
          missing.append(" sigmaRuleId");
        }
        if (this.streams == null) {
          missing.append(" streams");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" executeEveryMs");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" searchWithinMs");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SigmaEventProcessorConfig(
          this.sigmaRuleId,
          this.streams,
          this.executeEveryMs,
          this.searchWithinMs);
    }
  }

}
