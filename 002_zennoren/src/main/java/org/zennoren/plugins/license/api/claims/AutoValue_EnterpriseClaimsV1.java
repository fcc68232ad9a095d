/*
 * Concrete immutable implementation of EnterpriseClaimsV1 and its Builder. The Builder collects
 * clusterIds and numberOfNodes, and build() checks that both were supplied before calling the
 * private constructor; toBuilder seeds a Builder from an existing instance. equals accepts any
 * EnterpriseClaimsV1 and compares through its accessors, and hashCode mixes the same two values,
 * so the two stay consistent.
 */
package org.zennoren.plugins.license.api.claims;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

final class AutoValue_EnterpriseClaimsV1 extends EnterpriseClaimsV1 {

  private final Set<String> clusterIds;

  private final int numberOfNodes;

  private AutoValue_EnterpriseClaimsV1(
      Set<String> clusterIds,
      int numberOfNodes) {
    this.clusterIds = clusterIds;
    this.numberOfNodes = numberOfNodes;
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

  @Override
  public String toString() {
    return "EnterpriseClaimsV1{"
        + "clusterIds=" + clusterIds + ", "
        + "numberOfNodes=" + numberOfNodes
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EnterpriseClaimsV1) {
      EnterpriseClaimsV1 that = (EnterpriseClaimsV1) o;
      return this.clusterIds.equals(that.clusterIds())
          && this.numberOfNodes == that.numberOfNodes();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Each step multiplies by 1000003 and then XORs in the next property, so the order of the
    // fields affects the result.
    h$ *= 1000003;
    h$ ^= clusterIds.hashCode();
    h$ *= 1000003;
    h$ ^= numberOfNodes;
    return h$;
  }

  @Override
  public EnterpriseClaimsV1.Builder toBuilder() {
    return new AutoValue_EnterpriseClaimsV1.Builder(this);
  }

  static final class Builder extends EnterpriseClaimsV1.Builder {
    private Set<String> clusterIds;
    private int numberOfNodes;
    /**
     * Bit 1 records that numberOfNodes was set, because an int field has no null to mark it
     * absent; clusterIds is tracked by its null check instead.
     */
    private byte set$0;
    Builder() {
    }
    private Builder(EnterpriseClaimsV1 source) {
      this.clusterIds = source.clusterIds();
      this.numberOfNodes = source.numberOfNodes();
      // A copied instance already has both values, so the bit is set outright.
      set$0 = (byte) 1;
    }
    @Override
    public EnterpriseClaimsV1.Builder clusterIds(Set<String> clusterIds) {
      if (clusterIds == null) {
        throw new NullPointerException("Null clusterIds");
      }
      this.clusterIds = clusterIds;
      return this;
    }
    @Override
    public EnterpriseClaimsV1.Builder numberOfNodes(int numberOfNodes) {
      this.numberOfNodes = numberOfNodes;
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public EnterpriseClaimsV1 build() {
      // Reports every missing property in one message. For example, a Builder given only
      // clusterIds throws "Missing required properties: numberOfNodes".
      if (set$0 != 1
          || this.clusterIds == null) {
        StringBuilder missing = new StringBuilder();
        if (this.clusterIds == null) {
          missing.append(" clusterIds");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" numberOfNodes");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EnterpriseClaimsV1(
          this.clusterIds,
          this.numberOfNodes);
    }
  }

}
