/*
 * Concrete immutable implementation of EnterpriseClaimsV2 with seven properties, plus its Builder.
 * Builder setters store values and the object setters reject null at once; build() checks that all
 * seven are present before calling the private constructor, naming every absent one in its
 * exception. toBuilder starts a Builder that is already complete from an existing instance. equals
 * accepts any EnterpriseClaimsV2 and compares through its accessors, and hashCode combines the
 * same seven values in the same order, so equal objects hash equally.
 */
package org.zennoren.plugins.license.api.claims;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Duration;
import java.util.Set;

final class AutoValue_EnterpriseClaimsV2 extends EnterpriseClaimsV2 {

  private final Set<String> clusterIds;

  private final boolean requireRemoteCheck;

  private final int allowedRemoteCheckFailures;

  private final long trafficLimit;

  private final Duration trafficCheckRange;

  private final int allowedTrafficViolations;

  private final Duration expirationWarningRange;

  /**
   * Private, so instances come only from Builder.build(), which has already rejected nulls. This
   * lets equals and hashCode dereference the fields without checks.
   */
  private AutoValue_EnterpriseClaimsV2(
      Set<String> clusterIds,
      boolean requireRemoteCheck,
      int allowedRemoteCheckFailures,
      long trafficLimit,
      Duration trafficCheckRange,
      int allowedTrafficViolations,
      Duration expirationWarningRange) {
    this.clusterIds = clusterIds;
    this.requireRemoteCheck = requireRemoteCheck;
    this.allowedRemoteCheckFailures = allowedRemoteCheckFailures;
    this.trafficLimit = trafficLimit;
    this.trafficCheckRange = trafficCheckRange;
    this.allowedTrafficViolations = allowedTrafficViolations;
    this.expirationWarningRange = expirationWarningRange;
  }

  @JsonProperty("cluster_ids")
  @Override
  public Set<String> clusterIds() {
    return clusterIds;
  }

  @JsonProperty("require_remote_check")
  @Override
  public boolean requireRemoteCheck() {
    return requireRemoteCheck;
  }

  @JsonProperty("allowed_remote_check_failures")
  @Override
  public int allowedRemoteCheckFailures() {
    return allowedRemoteCheckFailures;
  }

  @JsonProperty("traffic_limit")
  @Override
  public long trafficLimit() {
    return trafficLimit;
  }

  @JsonProperty("traffic_check_range")
  @Override
  public Duration trafficCheckRange() {
    return trafficCheckRange;
  }

  @JsonProperty("allowed_traffic_violations")
  @Override
  public int allowedTrafficViolations() {
    return allowedTrafficViolations;
  }

  @JsonProperty("expiration_warning_range")
  @Override
  public Duration expirationWarningRange() {
    return expirationWarningRange;
  }

  @Override
  public String toString() {
    // Lists all seven properties by name, with Durations in their ISO-8601 toString form such as
    // PT24H.
    return "EnterpriseClaimsV2{"
        + "clusterIds=" + clusterIds + ", "
        + "requireRemoteCheck=" + requireRemoteCheck + ", "
        + "allowedRemoteCheckFailures=" + allowedRemoteCheckFailures + ", "
        + "trafficLimit=" + trafficLimit + ", "
        + "trafficCheckRange=" + trafficCheckRange + ", "
        + "allowedTrafficViolations=" + allowedTrafficViolations + ", "
        + "expirationWarningRange=" + expirationWarningRange
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EnterpriseClaimsV2) {
      EnterpriseClaimsV2 that = (EnterpriseClaimsV2) o;
      // Object fields are compared with equals and primitives with ==, so two Duration fields of
      // equal length match even when they are distinct instances.
      return this.clusterIds.equals(that.clusterIds())
          && this.requireRemoteCheck == that.requireRemoteCheck()
          && this.allowedRemoteCheckFailures == that.allowedRemoteCheckFailures()
          && this.trafficLimit == that.trafficLimit()
          && this.trafficCheckRange.equals(that.trafficCheckRange())
          && this.allowedTrafficViolations == that.allowedTrafficViolations()
          && this.expirationWarningRange.equals(that.expirationWarningRange());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= clusterIds.hashCode();
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    h$ ^= requireRemoteCheck ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= allowedRemoteCheckFailures;
    h$ *= 1000003;
    // Folds the high 32 bits of the long into the low 32, as Long.hashCode does. For example, a
    // trafficLimit of 2^32 + 5 contributes 1 ^ 5 = 4.
    h$ ^= (int) ((trafficLimit >>> 32) ^ trafficLimit);
    h$ *= 1000003;
    h$ ^= trafficCheckRange.hashCode();
    h$ *= 1000003;
    h$ ^= allowedTrafficViolations;
    h$ *= 1000003;
    h$ ^= expirationWarningRange.hashCode();
    return h$;
  }

  @Override
  public EnterpriseClaimsV2.Builder toBuilder() {
    return new AutoValue_EnterpriseClaimsV2.Builder(this);
  }

  static final class Builder extends EnterpriseClaimsV2.Builder {
    private Set<String> clusterIds;
    private boolean requireRemoteCheck;
    private int allowedRemoteCheckFailures;
    private long trafficLimit;
    private Duration trafficCheckRange;
    private int allowedTrafficViolations;
    private Duration expirationWarningRange;
    /**
     * Bit mask of which primitive properties were set: 1 is requireRemoteCheck, 2
     * allowedRemoteCheckFailures, 4 trafficLimit and 8 allowedTrafficViolations, so all four
     * together give 15. The three object properties need no bit because null already marks them
     * unset.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(EnterpriseClaimsV2 source) {
      this.clusterIds = source.clusterIds();
      this.requireRemoteCheck = source.requireRemoteCheck();
      this.allowedRemoteCheckFailures = source.allowedRemoteCheckFailures();
      this.trafficLimit = source.trafficLimit();
      this.trafficCheckRange = source.trafficCheckRange();
      this.allowedTrafficViolations = source.allowedTrafficViolations();
      this.expirationWarningRange = source.expirationWarningRange();
      // A copied instance already has every primitive, so all four bits are set together.
      set$0 = (byte) 15;
    }
    @Override
    public EnterpriseClaimsV2.Builder clusterIds(Set<String> clusterIds) {
      // A null is refused here in the setter rather than later in build(), so the stack trace
      // points at the caller that passed it.
      if (clusterIds == null) {
        throw new NullPointerException("Null clusterIds");
      }
      this.clusterIds = clusterIds;
      return this;
    }
    @Override
    public EnterpriseClaimsV2.Builder requireRemoteCheck(boolean requireRemoteCheck) {
      this.requireRemoteCheck = requireRemoteCheck;
      // OR-ing the bit keeps the earlier bits. Calling the setter twice overwrites the value but
      // leaves the mask unchanged.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public EnterpriseClaimsV2.Builder allowedRemoteCheckFailures(int allowedRemoteCheckFailures) {
      this.allowedRemoteCheckFailures = allowedRemoteCheckFailures;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public EnterpriseClaimsV2.Builder trafficLimit(long trafficLimit) {
      this.trafficLimit = trafficLimit;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public EnterpriseClaimsV2.Builder trafficCheckRange(Duration trafficCheckRange) {
      // Same early null rejection as clusterIds. The Duration's length is not checked, so zero or
      // negative ranges are accepted.
      if (trafficCheckRange == null) {
        throw new NullPointerException("Null trafficCheckRange");
      }
      this.trafficCheckRange = trafficCheckRange;
      return this;
    }
    @Override
    public EnterpriseClaimsV2.Builder allowedTrafficViolations(int allowedTrafficViolations) {
      this.allowedTrafficViolations = allowedTrafficViolations;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    public EnterpriseClaimsV2.Builder expirationWarningRange(Duration expirationWarningRange) {
      if (expirationWarningRange == null) {
        throw new NullPointerException("Null expirationWarningRange");
      }
      this.expirationWarningRange = expirationWarningRange;
      return this;
    }
    @Override
    public EnterpriseClaimsV2 build() {
      // Checks the mask and the three object fields together; the message is assembled field by
      // field only when something is absent.
      if (set$0 != 15
          || this.clusterIds == null
          || this.trafficCheckRange == null
          || this.expirationWarningRange == null) {
        StringBuilder missing = new StringBuilder();
        if (this.clusterIds == null) {
          missing.append(" clusterIds");
        }
        // Example: a Builder given clusterIds, trafficLimit and both Durations has set$0 = 4, so
        // bits 1, 2 and 8 are clear. The exception then reads "Missing required properties:
        // requireRemoteCheck allowedRemoteCheckFailures allowedTrafficViolations".
        if ((set$0 & 1) == 0) {
          missing.append(" requireRemoteCheck");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" allowedRemoteCheckFailures");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" trafficLimit");
        }
        if (this.trafficCheckRange == null) {
          missing.append(" trafficCheckRange");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" allowedTrafficViolations");
        }
        if (this.expirationWarningRange == null) {
          missing.append(" expirationWarningRange");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EnterpriseClaimsV2(
          this.clusterIds,
          this.requireRemoteCheck,
          this.allowedRemoteCheckFailures,
          this.trafficLimit,
          this.trafficCheckRange,
          this.allowedTrafficViolations,
          this.expirationWarningRange);
    }
  }

}
