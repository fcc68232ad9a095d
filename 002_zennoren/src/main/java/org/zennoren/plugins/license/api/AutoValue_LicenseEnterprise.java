package org.zennoren.plugins.license.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.time.Duration;
import java.util.Set;

final class AutoValue_LicenseEnterprise extends LicenseEnterprise {

  private final Set<String> clusterIds;

  private final int numberOfNodes;

  private final boolean requireRemoteCheck;

  private final int allowedRemoteCheckFailures;

  private final long trafficLimit;

  private final Duration trafficCheckRange;

  private final int allowedTrafficViolations;

  private final Duration expirationWarningRange;

  private AutoValue_LicenseEnterprise(
      Set<String> clusterIds,
      int numberOfNodes,
      boolean requireRemoteCheck,
      int allowedRemoteCheckFailures,
      long trafficLimit,
      Duration trafficCheckRange,
      int allowedTrafficViolations,
      Duration expirationWarningRange) {
    this.clusterIds = clusterIds;
    this.numberOfNodes = numberOfNodes;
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

  @JsonProperty("number_of_nodes")
  @Override
  public int numberOfNodes() {
    return numberOfNodes;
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
    return "LicenseEnterprise{"
        + "clusterIds=" + clusterIds + ", "
        + "numberOfNodes=" + numberOfNodes + ", "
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
    if (o instanceof LicenseEnterprise) {
      LicenseEnterprise that = (LicenseEnterprise) o;
      return this.clusterIds.equals(that.clusterIds())
          && this.numberOfNodes == that.numberOfNodes()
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
    h$ ^= numberOfNodes;
    h$ *= 1000003;
    h$ ^= requireRemoteCheck ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= allowedRemoteCheckFailures;
    h$ *= 1000003;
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
  public LicenseEnterprise.Builder toBuilder() {
    return new Builder(this);
  }

  static final class Builder extends LicenseEnterprise.Builder {
    private Set<String> clusterIds;
    private int numberOfNodes;
    private boolean requireRemoteCheck;
    private int allowedRemoteCheckFailures;
    private long trafficLimit;
    private Duration trafficCheckRange;
    private int allowedTrafficViolations;
    private Duration expirationWarningRange;
    private byte set$0;
    Builder() {
    }
    private Builder(LicenseEnterprise source) {
      this.clusterIds = source.clusterIds();
      this.numberOfNodes = source.numberOfNodes();
      this.requireRemoteCheck = source.requireRemoteCheck();
      this.allowedRemoteCheckFailures = source.allowedRemoteCheckFailures();
      this.trafficLimit = source.trafficLimit();
      this.trafficCheckRange = source.trafficCheckRange();
      this.allowedTrafficViolations = source.allowedTrafficViolations();
      this.expirationWarningRange = source.expirationWarningRange();
      set$0 = (byte) 0x1f;
    }
    @Override
    public LicenseEnterprise.Builder clusterIds(Set<String> clusterIds) {
      if (clusterIds == null) {
        throw new NullPointerException("Null clusterIds");
      }
      this.clusterIds = clusterIds;
      return this;
    }
    @Override
    public LicenseEnterprise.Builder numberOfNodes(int numberOfNodes) {
      this.numberOfNodes = numberOfNodes;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public LicenseEnterprise.Builder requireRemoteCheck(boolean requireRemoteCheck) {
      this.requireRemoteCheck = requireRemoteCheck;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public LicenseEnterprise.Builder allowedRemoteCheckFailures(int allowedRemoteCheckFailures) {
      this.allowedRemoteCheckFailures = allowedRemoteCheckFailures;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public LicenseEnterprise.Builder trafficLimit(long trafficLimit) {
      this.trafficLimit = trafficLimit;
      set$0 |= (byte) 8;
      return this;
    }
    @Override
    public LicenseEnterprise.Builder trafficCheckRange(Duration trafficCheckRange) {
      if (trafficCheckRange == null) {
        throw new NullPointerException("Null trafficCheckRange");
      }
      this.trafficCheckRange = trafficCheckRange;
      return this;
    }
    @Override
    public LicenseEnterprise.Builder allowedTrafficViolations(int allowedTrafficViolations) {
      this.allowedTrafficViolations = allowedTrafficViolations;
      set$0 |= (byte) 0x10;
      return this;
    }
    @Override
    public LicenseEnterprise.Builder expirationWarningRange(Duration expirationWarningRange) {
      if (expirationWarningRange == null) {
        throw new NullPointerException("Null expirationWarningRange");
      }
      this.expirationWarningRange = expirationWarningRange;
      return this;
    }
    @Override
    public LicenseEnterprise build() {
      if (set$0 != 0x1f
          || this.clusterIds == null
          || this.trafficCheckRange == null
          || this.expirationWarningRange == null) {
        StringBuilder missing = new StringBuilder();
        if (this.clusterIds == null) {
          missing.append(" clusterIds");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" numberOfNodes");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" requireRemoteCheck");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" allowedRemoteCheckFailures");
        }
        if ((set$0 & 8) == 0) {
          missing.append(" trafficLimit");
        }
        if (this.trafficCheckRange == null) {
          missing.append(" trafficCheckRange");
        }
        if ((set$0 & 0x10) == 0) {
          missing.append(" allowedTrafficViolations");
        }
        if (this.expirationWarningRange == null) {
          missing.append(" expirationWarningRange");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LicenseEnterprise(
          this.clusterIds,
          this.numberOfNodes,
          this.requireRemoteCheck,
          this.allowedRemoteCheckFailures,
          this.trafficLimit,
          this.trafficCheckRange,
          this.allowedTrafficViolations,
          this.expirationWarningRange);
    }
  }

}
