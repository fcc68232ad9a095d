/*
 * Immutable implementation of LicenseReportV1 with seven fields, serialized under snake_case names
 * such as cluster_id and traffic_tampered. The builder rejects null in the setters of the four
 * reference fields. It tracks the three booleans in a bit mask, because a primitive has no null to
 * mark it unset. build checks both kinds of state and names every missing property, and equality
 * and hashing then use all seven fields.
 */
package org.zennoren.plugins.license.report;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_LicenseReportV1 extends LicenseReportV1 {

  private final String nonce;

  private final String clusterId;

  private final String licenseId;

  private final boolean expired;

  private final boolean violation;

  private final boolean trafficTampered;

  private final TrafficHistogram traffic;

  /**
   * Private, so instances come only from Builder.build, which has already checked that each
   * reference argument is non-null.
   */
  private AutoValue_LicenseReportV1(
      String nonce,
      String clusterId,
      String licenseId,
      boolean expired,
      boolean violation,
      boolean trafficTampered,
      TrafficHistogram traffic) {
    this.nonce = nonce;
    this.clusterId = clusterId;
    this.licenseId = licenseId;
    this.expired = expired;
    this.violation = violation;
    this.trafficTampered = trafficTampered;
    this.traffic = traffic;
  }

  @JsonProperty("nonce")
  @Override
  public String nonce() {
    return nonce;
  }

  @JsonProperty("cluster_id")
  @Override
  public String clusterId() {
    return clusterId;
  }

  @JsonProperty("license_id")
  @Override
  public String licenseId() {
    return licenseId;
  }

  @JsonProperty("expired")
  @Override
  public boolean expired() {
    return expired;
  }

  @JsonProperty("violation")
  @Override
  public boolean violation() {
    return violation;
  }

  @JsonProperty("traffic_tampered")
  @Override
  public boolean trafficTampered() {
    return trafficTampered;
  }

  @JsonProperty("traffic")
  @Override
  public TrafficHistogram traffic() {
    return traffic;
  }

  @Override
  public String toString() {
    return "LicenseReportV1{"
        + "nonce=" + nonce + ", "
        + "clusterId=" + clusterId + ", "
        + "licenseId=" + licenseId + ", "
        + "expired=" + expired + ", "
        + "violation=" + violation + ", "
        + "trafficTampered=" + trafficTampered + ", "
        + "traffic=" + traffic
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LicenseReportV1) {
      LicenseReportV1 that = (LicenseReportV1) o;
      // Reference fields are dereferenced without null checks. build guarantees that nonce,
      // clusterId, licenseId and traffic are never null.
      return this.nonce.equals(that.nonce())
          && this.clusterId.equals(that.clusterId())
          && this.licenseId.equals(that.licenseId())
          && this.expired == that.expired()
          && this.violation == that.violation()
          && this.trafficTampered == that.trafficTampered()
          && this.traffic.equals(that.traffic());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and then XOR-ing. Booleans add 1231 or
    // 1237 as Boolean.hashCode does, and traffic adds the TrafficHistogram hash of its dates and
    // maps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= nonce.hashCode();
    h$ *= 1000003;
    h$ ^= clusterId.hashCode();
    h$ *= 1000003;
    h$ ^= licenseId.hashCode();
    h$ *= 1000003;
    h$ ^= expired ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= violation ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= trafficTampered ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= traffic.hashCode();
    return h$;
  }

  static final class Builder extends LicenseReportV1.Builder {
    private String nonce;
    private String clusterId;
    private String licenseId;
    private boolean expired;
    private boolean violation;
    private boolean trafficTampered;
    private TrafficHistogram traffic;
    /**
     * Bits 1, 2 and 4 record expired, violation and trafficTampered, so 7 means all three were
     * set. Reference fields need no bit, because null already means unset.
     */
    private byte set$0;
    Builder() {
    }
    @Override
    public LicenseReportV1.Builder nonce(String nonce) {
      // Throws at the call that passes null, not later at build, so the stack trace points at the
      // caller.
      if (nonce == null) {
        throw new NullPointerException("Null nonce");
      }
      this.nonce = nonce;
      return this;
    }
    @Override
    public LicenseReportV1.Builder clusterId(String clusterId) {
      if (clusterId == null) {
        throw new NullPointerException("Null clusterId");
      }
      this.clusterId = clusterId;
      return this;
    }
    @Override
    public LicenseReportV1.Builder licenseId(String licenseId) {
      if (licenseId == null) {
        throw new NullPointerException("Null licenseId");
      }
      this.licenseId = licenseId;
      return this;
    }
    @Override
    public LicenseReportV1.Builder expired(boolean expired) {
      this.expired = expired;
      // Setting false still marks the field, so build can tell an explicit false from a setter
      // that was never called.
      set$0 |= (byte) 1;
      return this;
    }
    @Override
    public LicenseReportV1.Builder violation(boolean violation) {
      this.violation = violation;
      set$0 |= (byte) 2;
      return this;
    }
    @Override
    public LicenseReportV1.Builder trafficTampered(boolean trafficTampered) {
      this.trafficTampered = trafficTampered;
      set$0 |= (byte) 4;
      return this;
    }
    @Override
    public LicenseReportV1.Builder traffic(TrafficHistogram traffic) {
      if (traffic == null) {
        throw new NullPointerException("Null traffic");
      }
      this.traffic = traffic;
      return this;
    }
    @Override
    public LicenseReportV1 build() {
      // Example: with nonce, both ids and traffic set, plus expired and violation, set$0 is 3.
      // build then throws "Missing required properties: trafficTampered".
      if (set$0 != 7
          || this.nonce == null
          || this.clusterId == null
          || this.licenseId == null
          || this.traffic == null) {
        // Every missing field is appended with a leading space, so one exception names all of them
        // at once.
        StringBuilder missing = new StringBuilder();
        if (this.nonce == null) {
          missing.append(" nonce");
        }
        if (this.clusterId == null) {
          missing.append(" clusterId");
        }
        if (this.licenseId == null) {
          missing.append(" licenseId");
        }
        if ((set$0 & 1) == 0) {
          missing.append(" expired");
        }
        if ((set$0 & 2) == 0) {
          missing.append(" violation");
        }
        if ((set$0 & 4) == 0) {
          missing.append(" trafficTampered");
        }
        if (this.traffic == null) {
          missing.append(" traffic");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LicenseReportV1(
          this.nonce,
          this.clusterId,
          this.licenseId,
          this.expired,
          this.violation,
          this.trafficTampered,
          this.traffic);
    }
  }

}
