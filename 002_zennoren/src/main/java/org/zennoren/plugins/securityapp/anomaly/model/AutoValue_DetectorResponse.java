/*
 * Implements DetectorResponse as an immutable value pairing an AnomalyDetector with an id, a
 * version, an optional primary term and a sequence number. These are named in JSON as "_id",
 * "_version", "_primary_term" and "_seq_no", with the detector under "anomaly_detector". The
 * nested Builder requires id, version, sequenceNumber and anomalyDetector: its setters throw
 * NullPointerException on null, and build() throws IllegalStateException naming each one never
 * set. primaryTerm is the only optional property, and the only one equals and hashCode treat as
 * possibly null.
 */
package org.zennoren.plugins.securityapp.anomaly.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import javax.annotation.Nullable;

final class AutoValue_DetectorResponse extends DetectorResponse {

  private final String id;

  /**
   * version, primaryTerm and sequenceNumber are boxed Integers, so each is limited to the int
   * range, at most 2147483647.
   */
  private final Integer version;

  @Nullable
  private final Integer primaryTerm;

  private final Integer sequenceNumber;

  private final AnomalyDetector anomalyDetector;

  private AutoValue_DetectorResponse(
      String id,
      Integer version,
      @Nullable Integer primaryTerm,
      Integer sequenceNumber,
      AnomalyDetector anomalyDetector) {
    this.id = id;
    this.version = version;
    this.primaryTerm = primaryTerm;
    this.sequenceNumber = sequenceNumber;
    this.anomalyDetector = anomalyDetector;
  }

  @JsonProperty("_id")
  @Override
  public String id() {
    return id;
  }

  @JsonProperty("_version")
  @Override
  public Integer version() {
    return version;
  }

  @JsonProperty("_primary_term")
  @Nullable
  @Override
  public Integer primaryTerm() {
    return primaryTerm;
  }

  @JsonProperty("_seq_no")
  @Override
  public Integer sequenceNumber() {
    return sequenceNumber;
  }

  @JsonProperty("anomaly_detector")
  @Override
  public AnomalyDetector anomalyDetector() {
    return anomalyDetector;
  }

  @Override
  public String toString() {
    // Embeds the detector's own toString, so the output grows with the detector's content.
    return "DetectorResponse{"
        + "id=" + id + ", "
        + "version=" + version + ", "
        + "primaryTerm=" + primaryTerm + ", "
        + "sequenceNumber=" + sequenceNumber + ", "
        + "anomalyDetector=" + anomalyDetector
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DetectorResponse) {
      DetectorResponse that = (DetectorResponse) o;
      // Equality reaches into the nested AnomalyDetector through its own equals. Two responses
      // with the same id and version still differ if their detectors differ.
      return this.id.equals(that.id())
          && this.version.equals(that.version())
          && (this.primaryTerm == null ? that.primaryTerm() == null : this.primaryTerm.equals(that.primaryTerm()))
          && this.sequenceNumber.equals(that.sequenceNumber())
          && this.anomalyDetector.equals(that.anomalyDetector());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the five fields in declaration order, each step multiplying by 1000003 and XOR-ing the
    // next hash. primaryTerm contributes 0 when null.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= id.hashCode();
    h$ *= 1000003;
    h$ ^= version.hashCode();
    h$ *= 1000003;
    h$ ^= (primaryTerm == null) ? 0 : primaryTerm.hashCode();
    h$ *= 1000003;
    h$ ^= sequenceNumber.hashCode();
    h$ *= 1000003;
    h$ ^= anomalyDetector.hashCode();
    return h$;
  }

  static final class Builder extends DetectorResponse.Builder {
    private String id;
    private Integer version;
    private Integer primaryTerm;
    private Integer sequenceNumber;
    private AnomalyDetector anomalyDetector;
    Builder() {
    }
    @Override
    public DetectorResponse.Builder id(String id) {
      if (id == null) {
        throw new NullPointerException("Null id");
      }
      this.id = id;
      return this;
    }
    @Override
    public DetectorResponse.Builder version(Integer version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    /**
     * Accepts null, which resets a primary term set earlier on this builder; build() does not
     * check this property.
     */
    @Override
    public DetectorResponse.Builder primaryTerm(Integer primaryTerm) {
      this.primaryTerm = primaryTerm;
      return this;
    }
    @Override
    public DetectorResponse.Builder sequenceNumber(Integer sequenceNumber) {
      if (sequenceNumber == null) {
        throw new NullPointerException("Null sequenceNumber");
      }
      this.sequenceNumber = sequenceNumber;
      return this;
    }
    @Override
    public DetectorResponse.Builder anomalyDetector(AnomalyDetector anomalyDetector) {
      if (anomalyDetector == null) {
        throw new NullPointerException("Null anomalyDetector");
      }
      this.anomalyDetector = anomalyDetector;
      return this;
    }
    @Override
    public DetectorResponse build() {
      // Checks run in declaration order. A builder with only id set fails with "Missing required
      // properties: version sequenceNumber anomalyDetector".
      if (this.id == null
          || this.version == null
          || this.sequenceNumber == null
          || this.anomalyDetector == null) {
        StringBuilder missing = new StringBuilder();
        if (this.id == null) {
          missing.append(" id");
        }
        if (this.version == null) {
          missing.append(" version");
        }
        if (this.sequenceNumber == null) {
          missing.append(" sequenceNumber");
        }
        if (this.anomalyDetector == null) {
          missing.append(" anomalyDetector");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DetectorResponse(
          this.id,
          this.version,
          this.primaryTerm,
          this.sequenceNumber,
          this.anomalyDetector);
    }
  }

}
